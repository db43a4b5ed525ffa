/*
 * Restores the window's brightness when the avatar-source bottom sheet closes, using
 * WindowAlphaRestoreListener.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.app.Activity;

/**
 * 选择头像的底部框关闭后恢复窗口亮度
 */
class PhotoPopupDismissListener extends WindowAlphaRestoreListener {
    PhotoPopupDismissListener(Activity activity) {
        super(activity);
    }
}
