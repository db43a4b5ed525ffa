/*
 * Closes the news editing screen when the toolbar navigation is clicked.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

/**
 * 资讯编辑页返回
 */
class NavigationClickListener implements View.OnClickListener {
    private final EnterpriseNewActivityActivity activity;

    NavigationClickListener(EnterpriseNewActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
