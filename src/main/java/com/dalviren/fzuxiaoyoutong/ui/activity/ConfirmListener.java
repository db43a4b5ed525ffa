/*
 * Handles the confirm button of the submit dialog on the preview screen: it closes the dialog,
 * then asks the activity to submit for audit.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 确定提交资讯审核
 */
class ConfirmListener implements SweetAlertDialog.OnSweetClickListener {
    private final EnterpriseActivityPreviewActivity activity;

    ConfirmListener(EnterpriseActivityPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        // The dialog is cancelled first, so it is already gone when submitAudit starts.
        sweetAlertDialog.cancel();
        activity.submitAudit();
    }
}
