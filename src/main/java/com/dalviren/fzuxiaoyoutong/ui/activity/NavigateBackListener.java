/*
 * Handles the back button of the profile settings screen: it finishes at once when nothing differs
 * from the loaded profile, and otherwise asks whether to discard the changes.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

import com.dalviren.fzuxiaoyoutong.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 设置页的返回键：有未保存的修改时先询问是否放弃
 */
class NavigateBackListener implements View.OnClickListener {
    private final MineSettingActivity activity;

    NavigateBackListener(MineSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The visibility switch is turned into the same "1"/"0" form as the stored visibleFlag so
        // the two can be compared.
        String visibleFlag = activity.visibleSwitch.isChecked() ? "1" : "0";
        // Picker changes are recorded in modified, while text fields are compared after trimming;
        // " Li " against a stored "Li" counts as unchanged. The stored strings must not be null.
        boolean changed = activity.modified
                || !activity.displayName.equals(activity.nameEdit.getText().toString().trim())
                || !activity.qq.equals(activity.qqEdit.getText().toString().trim())
                || !activity.weixin.equals(activity.wechatEdit.getText().toString().trim())
                || !activity.email.equals(activity.emailEdit.getText().toString().trim())
                || !activity.visibleFlag.equals(visibleFlag);
        if (!changed) {
            activity.finish();
            return;
        }
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.getProgressHelper().setBarColor(R.color.red);
        sweetAlertDialog.setContentText("是否放弃对信息的修改？");
        // The cancel-side button, labelled as discarding, finishes the screen without saving.
        sweetAlertDialog.setCancelButton("  放弃  ", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                activity.finish();
            }
        });
        // The confirm-side button, labelled as continuing to edit, only closes the dialog and
        // keeps the screen.
        sweetAlertDialog.setConfirmButton("继续编辑", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });
        // Cancelable, so tapping outside or pressing back also keeps the user editing.
        sweetAlertDialog.setCancelable(true);
        sweetAlertDialog.show();
    }
}
