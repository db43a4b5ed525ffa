package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 选图弹窗关闭：恢复窗口透明度
 */
class PopupDismissListener2 implements PopupWindow.OnDismissListener {
    private final EnterpriseNewActivityActivity activity;

    PopupDismissListener2(EnterpriseNewActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
    }
}
