/*
 * Shows a fixed contact dialog on the About screen when the view is tapped.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 联系我们：显示校友总会的联系方式
 */
class CommunicateClickListener implements View.OnClickListener {
    private final AboutActivity activity;

    CommunicateClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The title and contact text are written into the code, so changing the contact details
        // means editing this string.
        new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("联系我们")
                .setContentText("校友总会办公室\n电话：0591-00000000\n邮箱：alumni@example.com")
                .show();
    }
}
