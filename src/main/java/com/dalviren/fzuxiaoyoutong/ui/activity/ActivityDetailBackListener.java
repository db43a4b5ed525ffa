/*
 * Click listener that finishes the ActivityDetailPreviewActivity it was given.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

class ActivityDetailBackListener implements View.OnClickListener {
    private final ActivityDetailPreviewActivity activity;

    ActivityDetailBackListener(ActivityDetailPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
