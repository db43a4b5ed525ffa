/*
 * Receives the cache-cleared message and refreshes the size text shown on the About screen.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.dalviren.fzuxiaoyoutong.framework.CacheManager;

import es.dmoral.toasty.Toasty;

/**
 * 缓存清除完成（what 0）后显示新的缓存大小
 */
class ClearCacheHandler extends Handler {
    private final AboutActivity activity;

    ClearCacheHandler(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        if (msg.what == 0) {
            // The size is measured again after clearing rather than assumed to be zero.
            activity.clearCacheView.setText(CacheManager.getCacheSize(activity));
            Toasty.normal(activity, "缓存已清除").show();
        }
    }
}
