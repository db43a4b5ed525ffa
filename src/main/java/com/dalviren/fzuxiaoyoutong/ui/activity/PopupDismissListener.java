package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 提交审核的提示关闭：恢复窗口透明度，关闭预览页
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
    private final EnterpriseActivityPreviewActivity activity;

    PopupDismissListener(EnterpriseActivityPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
        activity.finish();
    }
}
