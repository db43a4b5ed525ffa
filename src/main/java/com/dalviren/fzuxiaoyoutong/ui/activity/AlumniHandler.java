/*
 * Turns the user-info response into alumni cards: each entry in data.identities becomes one
 * AlumniCardBean, appended to the activity's alumniCards. initViews is called on every path, so
 * the page is built even after a failure.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.dalviren.fzuxiaoyoutong.bean.AlumniCardBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import es.dmoral.toasty.Toasty;

/**
 * 个人信息（/users/info）返回后，每个已认证的身份生成一张校友卡，再展示卡片；
 * 请求失败时提示，只展示校友实体卡
 */
class AlumniHandler extends Handler {
    private final AlumniCardActivity activity;

    AlumniHandler(AlumniCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            Toasty.normal(activity, "网络错误，请稍后重试").show();
            activity.initViews();
            return;
        }
        try {
            JSONObject body = new JSONObject((String) msg.obj);
            // A non-zero status shows the server's message and adds no cards.
            if (body.getInt("status") != 0) {
                Toasty.normal(activity, body.getString("message")).show();
            } else {
                JSONObject data = body.getJSONObject("data");
                JSONArray identities = data.getJSONArray("identities");
                for (int i = 0; i < identities.length(); i++) {
                    JSONObject identity = identities.getJSONObject(i);
                    // Name, head URL and gender come from data and repeat on every card; the other
                    // fields come from each identity. A JSONException partway through keeps the
                    // cards already added.
                    activity.alumniCards.add(new AlumniCardBean(data.getString("realName"), identity.getString("academy"),
                            identity.getString("studentId"), data.getString("headPicUrl"), identity.getString("yearOfAttendance"),
                            data.getString("gender"), identity.getString("identityauth")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.initViews();
    }
}
