/*
 * Closes the news preview screen when the back view is clicked.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

/**
 * 资讯预览页返回
 */
class PreviewBackListener implements View.OnClickListener {
    private final EnterpriseActivityPreviewActivity activity;

    PreviewBackListener(EnterpriseActivityPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
