/*
 * Runs the About screen's cache clearing on a background thread each time the view is clicked.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

/**
 * 清除缓存：在后台线程中清除，完成后由 ClearCacheHandler 显示结果
 */
class ClearCacheClickListener implements View.OnClickListener {
    private final AboutActivity activity;

    ClearCacheClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ClearCacheTask is an inner class of AboutActivity, so it is created through the activity
        // instance; every click starts a new thread.
        new Thread(activity.new ClearCacheTask()).start();
    }
}
