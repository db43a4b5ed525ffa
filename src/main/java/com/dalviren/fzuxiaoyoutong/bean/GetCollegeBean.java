/*
 * Loads a tree of colleges and their majors from the server. The constructor starts an HttpUtil
 * request that replies to the internal handler. On message 0, the handler parses the "data" array
 * and adds each college to options1Items and its "majorList" to options2Items at the same index.
 * It then sends the caller's handler a message with what 666. Both getters return empty lists
 * until that message arrives.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCollegeBean {
    private Handler handlers;
    private ArrayList<MajorBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<MajorBean>> options2Items = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 0 is handled. Any other code is ignored, and the caller's handler is never
            // notified.
            switch (msg.what) {
                case 0:
                    try {
                        // msg.obj must print as a JSON object holding "data". A missing key or bad
                        // JSON throws JSONException, which is only printed. In that case the
                        // caller never gets 666, and colleges added before the failure stay in the
                        // lists.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            options1Items.add(new MajorBean(jsonObject1.getString("name"), jsonObject1.getString("code")));

                            JSONArray jsonArray1 = jsonObject1.getJSONArray("majorList");
                            ArrayList<MajorBean> majors = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                                majors.add(new MajorBean(jsonObject2.getString("name"), jsonObject2.getString("code")));
                            }
                            // Keeps the two lists aligned by index: the majors of
                            // options1Items.get(1) are options2Items.get(1).
                            options2Items.add(majors);

                        }
                        // Success signal to the caller: what 666, with a text message in obj.
                        Message message = new Message();
                        message.what = 666;
                        message.obj = "专业数据加载成功";
                        handlers.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    public ArrayList<MajorBean> getOptions1Items() {
        return options1Items;
    }

    public ArrayList<ArrayList<MajorBean>> getOptions2Items() {
        return options2Items;
    }

    /**
     * handlers is stored before the request starts, so it is already set when the reply reaches
     * handleMessage.
     */
    public GetCollegeBean(Handler handlers) {
        this.handlers = handlers;
        HttpUtil.getRequestWithokHttp(URLStr.getMajorInfo, handler);
    }
}
