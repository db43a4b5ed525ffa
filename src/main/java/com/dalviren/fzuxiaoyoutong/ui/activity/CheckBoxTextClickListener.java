/*
 * Lets a tap on the label text toggle the SMS-notify checkbox, but only while the activity's
 * smsTimes count is above zero.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

/**
 * 点击"短信通知参与者"文字：还有剩余次数时切换勾选
 */
class CheckBoxTextClickListener implements View.OnClickListener {
    private final ActivityDetailPreviewActivity activity;

    CheckBoxTextClickListener(ActivityDetailPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // At zero or below, the tap does nothing and the box keeps its current state.
        if (activity.smsTimes > 0) {
            activity.smsCheckBox.toggle();
        }
    }
}
