/*
 * A popup dismiss listener that sets the host window's alpha back to 1f (fully opaque), whatever
 * value it held while the popup was open. The changed attributes are written back with
 * setAttributes so the window applies them.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 底部弹出框关闭后恢复窗口亮度
 */
class WindowAlphaRestoreListener implements PopupWindow.OnDismissListener {
    private final Activity activity;

    WindowAlphaRestoreListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
    }
}
