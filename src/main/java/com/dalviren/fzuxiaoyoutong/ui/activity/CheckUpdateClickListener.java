/*
 * Starts an update check from the About screen each time the view is clicked.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

import com.dalviren.fzuxiaoyoutong.update.CheckUpdate;

/**
 * 检查更新：已是最新版本时也告知用户
 */
class CheckUpdateClickListener implements View.OnClickListener {
    private final AboutActivity activity;

    CheckUpdateClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A fresh CheckUpdate is built on every click, with the application context, the activity
        // itself and the flag true.
        new CheckUpdate(activity.getApplicationContext(), activity, true).checkUpdate();
    }
}
