/*
 * A click listener that only calls InitiateNewActivity.showTypeDialog, so the dialog's content and
 * its result handling live in that activity.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

/**
 * 活动类型：弹出举办方选择
 */
class TypeClickListener implements View.OnClickListener {
    private final InitiateNewActivity activity;

    TypeClickListener(InitiateNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showTypeDialog();
    }
}
