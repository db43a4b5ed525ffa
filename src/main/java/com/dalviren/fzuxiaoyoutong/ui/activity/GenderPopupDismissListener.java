/*
 * Restores the window's brightness when the gender bottom sheet closes, using
 * WindowAlphaRestoreListener.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.app.Activity;

/**
 * 选择性别的底部框关闭后恢复窗口亮度
 */
class GenderPopupDismissListener extends WindowAlphaRestoreListener {
    GenderPopupDismissListener(Activity activity) {
        super(activity);
    }
}
