/*
 * Handles a dialog button on the activity preview screen by closing the dialog and doing nothing
 * else.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

class DialogCancelListener implements SweetAlertDialog.OnSweetClickListener {

    DialogCancelListener(ActivityDetailPreviewActivity activity) {
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        // Cancel only closes the dialog.
        sweetAlertDialog.cancel();
    }
}
