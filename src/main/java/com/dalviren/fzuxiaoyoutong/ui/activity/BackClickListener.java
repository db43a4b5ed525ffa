/*
 * Click listener that finishes whichever Activity it was built with, so any screen can reuse it.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.app.Activity;
import android.view.View;

/**
 * 返回键：关闭当前界面
 */
class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
