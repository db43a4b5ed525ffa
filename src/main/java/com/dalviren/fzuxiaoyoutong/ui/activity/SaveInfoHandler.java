/*
 * Drives a two-step profile save through one handler. A reply with data.url is an avatar upload,
 * which leads to modifyInfo with the image id. A later status 0 saves the form to the user_info
 * preferences, refreshes the user info and closes the screen.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.dalviren.fzuxiaoyoutong.activity.ActivityCollector;
import com.dalviren.fzuxiaoyoutong.util.StoreInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

import es.dmoral.toasty.Toasty;

/**
 * 保存个人信息的结果：先收到头像上传的结果（data 带 url），用图片 id 提交信息；
 * 再收到信息修改的结果，成功则更新 user_info 并返回
 */
class SaveInfoHandler extends Handler {
    private final MineSettingActivity activity;
    /**
     * Keeps the uploaded avatar url between the upload reply and the later save reply; an empty
     * string means no new avatar in this session.
     */
    private String newHeadImgUrl = "";

    SaveInfoHandler(MineSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any what other than 1 is treated as a timeout: the dialog closes and no save happens.
        if (msg.what != 1) {
            activity.progressDialog.cancel();
            Toasty.normal(activity, "连接超时,请稍候重试").show();
            return;
        }
        try {
            JSONObject body = new JSONObject((String) msg.obj);
            // getInt throws when status is missing, which goes to the catch below.
            int status = body.getInt("status");
            JSONObject data = body.optJSONObject("data");
            // 403 is checked before the url branch, so an expired session logs out even if data
            // has a url.
            if (status == 403) {
                activity.progressDialog.cancel();
                Toasty.normal(activity, "登录已过期，请重新登录").show();
                ActivityCollector.logout(activity.getApplicationContext());
            } else if (data != null && data.has("url")) {
                //头像上传成功，然后提交修改信息
                newHeadImgUrl = data.getString("url");
                activity.modifyInfo(data.getInt("id"));
            } else if (status == 0) {
                activity.progressDialog.cancel();
                Toasty.normal(activity, "修改成功").show();
                saveInfo();
                // The server copy is fetched again with the access token after the local fields
                // are written.
                new StoreInfoUtil(activity).getInfo(activity.accessToken);
                // RESULT_OK tells the opening screen that the profile changed.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                activity.progressDialog.cancel();
                Toasty.normal(activity, "修改失败，请稍后重试").show();
            }
        } catch (JSONException e) {
            activity.progressDialog.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Copies the form's current values into the activity's preferences so other screens see them
     * without a new fetch.
     */
    private void saveInfo() {
        SharedPreferences.Editor editor = activity.prefs.edit();
        String region = activity.regionText.getText().toString().trim();
        // The placeholder texts "无" and "请选择" are not stored, so an unset region leaves the saved
        // address unchanged.
        if (!"无".equals(region) && !"请选择".equals(region)) {
            editor.putString("address", region);
        }
        editor.putString("gender", activity.sexText.getText().toString().trim());
        // The phone is stored untrimmed, unlike the other fields.
        editor.putString("phone", activity.phoneText.getText().toString());
        editor.putString("qq", activity.qqEdit.getText().toString().trim());
        editor.putString("weixin", activity.wechatEdit.getText().toString().trim());
        editor.putString("email", activity.emailEdit.getText().toString().trim());
        editor.putString("isvisual", activity.visibleSwitch.isChecked() ? "1" : "0");
        // The nickname is written only when the stored level is 0, or missing, which reads as 0.
        if (activity.prefs.getInt("level", 0) == 0) {
            editor.putString("nickName", activity.nameEdit.getText().toString().trim());
        }
        // The old avatar url is kept unless an upload in this session gave a new one.
        if (!"".equals(newHeadImgUrl)) {
            editor.putString("headPicUrl", newHeadImgUrl);
        }
        // apply writes in the background, so the finish() that follows does not wait for the disk
        // write.
        editor.apply();
    }
}
