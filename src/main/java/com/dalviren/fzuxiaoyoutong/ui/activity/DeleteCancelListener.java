/*
 * Handles the cancel button of the delete-confirmation dialog: it only closes the dialog and sends
 * no request.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 取消删除资讯
 */
class DeleteCancelListener implements SweetAlertDialog.OnSweetClickListener {
    private final EnterpriseNewActivityActivity activity;

    DeleteCancelListener(EnterpriseNewActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        // The item is left in place and the editing screen stays open.
        sweetAlertDialog.cancel();
    }
}
