/*
 * SweetAlert button listener that only cancels the dialog it belongs to, leaving the preview
 * screen open.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 放弃提交资讯审核
 */
class CancelListener implements SweetAlertDialog.OnSweetClickListener {
    private final EnterpriseActivityPreviewActivity activity;

    CancelListener(EnterpriseActivityPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.cancel();
    }
}
