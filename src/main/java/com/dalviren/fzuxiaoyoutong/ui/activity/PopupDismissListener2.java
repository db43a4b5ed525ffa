package com.dalviren.fzuxiaoyoutong.ui.activity;

/**
 * 选图弹窗关闭：恢复窗口透明度
 */
class PopupDismissListener2 extends WindowAlphaRestoreListener {
    PopupDismissListener2(EnterpriseNewActivityActivity activity) {
        super(activity);
    }
}
