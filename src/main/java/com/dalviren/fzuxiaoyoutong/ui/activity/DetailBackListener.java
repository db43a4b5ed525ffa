/*
 * Closes the enterprise detail screen when the back view is clicked.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

/**
 * 企业详情页返回
 */
class DetailBackListener implements View.OnClickListener {
    private final EnterpriseDetailActivity activity;

    DetailBackListener(EnterpriseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
