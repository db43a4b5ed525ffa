/*
 * Wraps one ProgressDialog built for the given activity with a fixed loading message; show,
 * dismiss and setCancelable pass straight through to it.
 */
package com.dalviren.fzuxiaoyoutong.widget.loading;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载提示：show() 在界面上显示"正在加载..."，数据到了以后 dismiss() 收起
 */
public class LoadingHelper {
    private ProgressDialog dialog;

    public LoadingHelper(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("正在加载...");
    }

    public void show() {
        dialog.show();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
