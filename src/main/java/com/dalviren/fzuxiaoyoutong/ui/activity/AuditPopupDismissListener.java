/*
 * Dismiss listener that runs the inherited onDismiss first and then finishes the
 * EnterpriseActivityPreviewActivity, so closing the popup also closes the preview.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

/**
 * 提交审核的提示关闭：恢复窗口透明度，关闭预览页
 */
class AuditPopupDismissListener extends WindowAlphaRestoreListener {
    private final EnterpriseActivityPreviewActivity activity;

    AuditPopupDismissListener(EnterpriseActivityPreviewActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        activity.finish();
    }
}
