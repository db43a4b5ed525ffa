/*
 * Handles upload and submit responses for the preview activity, reading and writing its fields
 * directly. Only what 1 with valid JSON counts as a response; anything else dismisses the progress
 * dialog and shows a timeout message. An image upload result stores the id and then calls
 * updateActivity or createActivity again, depending on isModified. Other responses close the
 * progress dialog and then either finish with RESULT_OK, log out on 403, or show the server's
 * message.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.activity.ActivityCollector;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预览页的网络结果：图片上传结果（arg1 为 1 是封面，0 是其他图片）记下图片 id 后再尝试提交；
 * 发布/修改结果成功时返回 RESULT_OK
 */
class ActivityDetailHandler extends Handler {
    private final ActivityDetailPreviewActivity activity;

    ActivityDetailHandler(ActivityDetailPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        JSONObject body = null;
        try {
            if (msg.what == 1) {
                body = new JSONObject((String) msg.obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (body == null) {
            activity.progressDialog.dismiss();
            Toasty.normal(activity.getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // A missing status counts as 500, which falls through to the message branch.
        int status = body.optInt("status", 500);
        JSONObject data = body.optJSONObject("data");
        // 上传图片的结果带有图片的 url
        if (status == 0 && data != null && data.has("url")) {
            if (msg.arg1 == 1) {
                // optInt returns 0 when "id" is missing.
                activity.coverImageId = data.optInt("id");
            } else {
                activity.imageIds.add(data.optInt("id"));
            }
            // The progress dialog stays open here. A later response that ends the chain dismisses
            // it.
            if (activity.isModified) {
                activity.updateActivity();
            } else {
                activity.createActivity();
            }
            return;
        }
        activity.progressDialog.dismiss();
        if (status == 0) {
            Toasty.normal(activity.getApplicationContext(), activity.isModified ? "修改成功" : "发布成功", Toast.LENGTH_SHORT).show();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (status == 403) {
            Toasty.normal(activity.getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_SHORT).show();
            ActivityCollector.logout(activity.getApplicationContext());
        } else {
            Toasty.normal(activity.getApplicationContext(), body.optString("message", "未知错误"), Toast.LENGTH_SHORT).show();
        }
    }
}
