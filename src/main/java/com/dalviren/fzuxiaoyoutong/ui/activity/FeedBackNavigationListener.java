/*
 * Closes the feedback screen when the toolbar navigation is clicked.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

/**
 * 意见反馈页的返回键
 */
class FeedBackNavigationListener implements View.OnClickListener {
    private final FeedBackActivity activity;

    FeedBackNavigationListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
