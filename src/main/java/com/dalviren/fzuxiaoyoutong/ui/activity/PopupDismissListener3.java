package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 分享框关闭后恢复窗口亮度
 */
class PopupDismissListener3 implements PopupWindow.OnDismissListener {
    private final AlumniCardActivity activity;

    PopupDismissListener3(AlumniCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
    }
}
