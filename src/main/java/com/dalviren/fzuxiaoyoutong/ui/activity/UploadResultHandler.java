/*
 * Drives the two-step submission of an activity preview. Each image upload reply stores the
 * returned id and raises pendingUploadCount. Once the count reaches picPaths.size(), the handler
 * starts the create or modify request, and that request's reply ends the flow. The step is read
 * only by comparing the count with the path count.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import es.dmoral.toasty.Toasty;

/**
 * 资讯提交审核：先收图片上传结果（arg1 为 1 是封面），图片都有 id 后提交，再收提交结果
 */
class UploadResultHandler extends Handler {
    private final EnterpriseActivityPreviewActivity activity;

    UploadResultHandler(EnterpriseActivityPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // what 0 means the server could not be reached, in either step; the progress dialog is
        // closed and nothing is counted.
        if (msg.what == 0) {
            activity.progressDialog.cancel();
            Toasty.normal(activity.getApplicationContext(), "无法连接至服务器", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject body = new JSONObject((String) msg.obj);
            // Example: with three paths, replies arriving at counts 0, 1 and 2 are uploads. The
            // third success makes the count 3 and sends the submission, whose reply then goes to
            // the else branch. With no paths, every message is read as the submission reply.
            if (activity.pendingUploadCount < activity.picPaths.size()) {
                // 图片上传结果
                if (body.getInt("status") != 0) {
                    activity.progressDialog.cancel();
                    Toasty.normal(activity.getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                String id = body.getJSONObject("data").getString("id");
                // Ids are kept in the order replies arrive, not in the order of picPaths.
                if (msg.arg1 == 1) {
                    activity.topImageId = id;
                } else {
                    activity.imageIds.add(id);
                }
                // The count only rises after a successful upload. A failed upload returns first,
                // so the submission is not sent.
                activity.pendingUploadCount++;
                if (activity.pendingUploadCount == activity.picPaths.size()) {
                    if (activity.isModify) {
                        activity.modifyActivity();
                    } else {
                        activity.createActivity();
                    }
                }
            } else {
                // 提交结果
                activity.progressDialog.cancel();
                // Upload replies are judged by "status" 0, but the submission reply by "code" 200.
                if (body.getInt("code") == 200) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.showAuditPopup();
                } else {
                    Toasty.normal(activity.getApplicationContext(), body.getString("info"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
