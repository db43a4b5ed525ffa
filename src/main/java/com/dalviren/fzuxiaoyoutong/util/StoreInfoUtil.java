/*
 * Fetches the signed-in user's profile with an access token and writes it to the user_info
 * preferences. getInfo starts the request and passes the handler as the callback. When a message's
 * what is 0, the handler takes the data object from the reply and hands it to storeInfo, which
 * writes everything through a single editor.
 */
package com.dalviren.fzuxiaoyoutong.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.dalviren.fzuxiaoyoutong.macro.URLStr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用 token 取服务器上的个人信息（/users/info），存进 user_info，键与登录时相同
 */
public class StoreInfoUtil {
    private static final String[] KEYS = {"gender", "nickName", "yearOfGraduation", "studentId", "headPicUrl",
            "address", "academy", "phone", "yearOfAttendance", "major", "email", "qq", "weixin", "uid",
            "workapartment", "job", "workdate", "workplace", "workvisual", "identityauth", "isvisual"};
    private Context context;

    public StoreInfoUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public void getInfo(String accessToken) {
        HttpUtil.getRequestWithokHttp(URLStr.getInfoByToken, accessToken, handler);
    }

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that creates
     * this object, so handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    storeInfo(new JSONObject(msg.obj.toString()).getJSONObject("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 将用户数据保存：等级、真实姓名（存为 realname）和 KEYS 中的各项
     */
    public void storeInfo(JSONObject jsonObject) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        // If a field is missing, the JSONException stops the writes at that field, but apply still
        // saves what was put before it. For example, without "qq" the earlier KEYS entries are
        // saved and the later ones keep their old values.
        try {
            editor.putInt("level", jsonObject.getInt("level"));
            editor.putString("realname", jsonObject.getString("realName"));
            for (String key : KEYS) {
                editor.putString(key, MyTextUtil.dealNullText(jsonObject.getString(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.apply();
    }
}
