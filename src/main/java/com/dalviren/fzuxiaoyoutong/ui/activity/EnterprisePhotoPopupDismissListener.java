/*
 * Restores the window's transparency when the image-source popup in the news editor closes, using
 * the shared WindowAlphaRestoreListener behaviour.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

/**
 * 选图弹窗关闭：恢复窗口透明度
 */
class EnterprisePhotoPopupDismissListener extends WindowAlphaRestoreListener {
    EnterprisePhotoPopupDismissListener(EnterpriseNewActivityActivity activity) {
        super(activity);
    }
}
