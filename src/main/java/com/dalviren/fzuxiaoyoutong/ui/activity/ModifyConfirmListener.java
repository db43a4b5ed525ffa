/*
 * Starts saving an edited activity: it stores the SMS choice, sorts each picture into an existing
 * server id or a pending upload, and calls updateActivity directly only when nothing has to be
 * uploaded.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import java.util.ArrayList;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 确认修改：记下是否短信通知参与者，原有图片沿用其 id（封面 id 为 -1 表示不变），只上传新加的图片，
 * 没有新图片时直接提交修改
 */
class ModifyConfirmListener implements SweetAlertDialog.OnSweetClickListener {
    private final ActivityDetailPreviewActivity activity;

    ModifyConfirmListener(ActivityDetailPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        // The checkbox state is read now, when the user confirms.
        activity.isNotice = activity.smsCheckBox.isChecked();
        activity.progressDialog.setMessage("正在提交修改...");
        activity.progressDialog.show();
        // imageIds is rebuilt on every confirm, so ids from an earlier attempt are not kept.
        activity.imageIds = new ArrayList<>();
        boolean uploading = false;
        // Requires picIds to have an entry for every index of picPaths.
        for (int i = 0; i < activity.picPaths.size(); i++) {
            int id = activity.picIds.get(i);
            // A non-zero id means the image is already on the server. Index 0 is the cover and the
            // rest go into imageIds; for ids [5,0,9], the cover id is 5, 9 goes into imageIds and
            // index 1 is uploaded.
            if (id != 0) {
                if (i == 0) {
                    activity.coverImageId = id;
                } else {
                    activity.imageIds.add(id);
                }
            } else {
                uploading = true;
                // The last argument marks the upload as the cover (1) when i is 0, and as an
                // ordinary image (0) otherwise.
                HttpUtil.uploadImage(activity.picPaths.get(i), activity.handler, activity.accessToken, i == 0 ? 1 : 0);
            }
        }
        // When any upload started, updateActivity is not called from here.
        if (!uploading) {
            activity.updateActivity();
        }
    }
}
