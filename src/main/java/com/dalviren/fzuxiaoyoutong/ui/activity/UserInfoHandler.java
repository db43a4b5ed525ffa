/*
 * Handles the /users/info reply for the settings screen. On success, the data object goes to
 * StoreInfoUtil, one AlumniCardBean is appended for each entry of identities, and initView runs.
 * On a network error, initView runs at once, so the screen shows what is already stored. A 403
 * status logs the user out and skips initView.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.dalviren.fzuxiaoyoutong.activity.ActivityCollector;
import com.dalviren.fzuxiaoyoutong.bean.AlumniCardBean;
import com.dalviren.fzuxiaoyoutong.util.StoreInfoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import es.dmoral.toasty.Toasty;

/**
 * 个人信息（/users/info）返回后存入 user_info，每个已认证的身份一条学籍信息，再显示设置页；
 * 请求失败时按已存的信息显示
 */
class UserInfoHandler extends Handler {
    private final MineSettingActivity activity;

    UserInfoHandler(MineSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            Toasty.normal(activity, "网络错误，请稍后重试").show();
            activity.initView();
            return;
        }
        try {
            JSONObject body = new JSONObject((String) msg.obj);
            if (body.getInt("status") == 403) {
                Toasty.normal(activity, "登录已过期,请重新登录").show();
                ActivityCollector.logout(activity.getApplicationContext());
                return;
            }
            JSONObject data = body.getJSONObject("data");
            new StoreInfoUtil(activity).storeInfo(data);
            JSONArray identities = data.getJSONArray("identities");
            // A card is appended for every identity, whatever its identityauth value. The cards go
            // into the list the activity already holds; that list is not cleared here.
            for (int i = 0; i < identities.length(); i++) {
                JSONObject identity = identities.getJSONObject(i);
                activity.alumniCards.add(new AlumniCardBean(identity.getString("studentId"), identity.getString("academy"),
                        identity.getString("major"), identity.getString("yearOfAttendance"), identity.getString("identityauth")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This also runs after a JSON error, with the data already stored and any cards added
        // before the failing field.
        activity.initView();
    }
}
