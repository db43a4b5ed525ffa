/*
 * Handles confirmation of a delete: it closes the dialog, then sends an HTTP DELETE for the
 * current item with the user's access token.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 确认删除资讯，结果交给 DeleteResultHandler
 */
class DeleteConfirmListener implements SweetAlertDialog.OnSweetClickListener {
    private final EnterpriseNewActivityActivity activity;

    DeleteConfirmListener(EnterpriseNewActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.cancel();
        // The URL is the alumniActivity base with activityId appended. The reply arrives on
        // activity.uiHandler, so whatever that handler does decides the screen's reaction.
        HttpUtil.deleteRequestWithokHttp(URLStr.alumniActivity + activity.activityId, activity.uiHandler, activity.accessToken);
    }
}
