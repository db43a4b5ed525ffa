/*
 * Loads a two-level major list for picker options. The constructor keeps the caller's handler and
 * then starts a request to URLStr.getMajorInfo, passing in the internal handler. When that handler
 * gets a message with what 0, it parses the JSON text. It fills options1Items with one entry per
 * "data" item and puts that item's "majorList" into options2Items at the same position. It then
 * sends what 666 to the caller's handler.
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

public class GetMajorBean {

    private ArrayList<MajorBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<MajorBean>> options2Items = new ArrayList<>();
    /**
     * The caller's handler, told with what 666 once parsing finishes; it is assigned before the
     * request so it is already set when the reply arrives.
     */
    private Handler handlers;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String result1 = msg.obj.toString();

                    // On a JSONException the stack trace is printed and no 666 message is sent;
                    // entries parsed before the failure remain in the lists.
                    try {

                        JSONObject jsonObject = new JSONObject(result1);

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject data = jsonArray.getJSONObject(i);

                            options1Items.add(new MajorBean(data.getString("name"),data.getString("code")));
                            JSONArray tmp = data.getJSONArray("majorList");
                            ArrayList<MajorBean> majors = new ArrayList<>();
                            for (int j=0;j<tmp.length();j++){
                                JSONObject tmpData = tmp.getJSONObject(j);
                                majors.add(new MajorBean(tmpData.getString("name"),tmpData.getString("code")));
                            }
                            options2Items.add(majors);
                        }

                        Message message = new Message();
                        message.what = 666;
                        message.obj = "专业数据加载成功";
                        handlers.sendMessage(message);

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Both getters return the live lists, which stay empty until the 666 message has been sent.
     */
    public ArrayList<MajorBean> getOptions1Items() {
        return options1Items;
    }

    public ArrayList<ArrayList<MajorBean>> getOptions2Items() {
        return options2Items;
    }

    public GetMajorBean(Handler handlers) {
        this.handlers = handlers;
        HttpUtil.getRequestWithokHttp(URLStr.getMajorInfo,handler);
    }
}
