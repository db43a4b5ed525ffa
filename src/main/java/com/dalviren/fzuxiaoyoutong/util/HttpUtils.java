/*
 * Adapts HttpUtil.post and HttpUtil.get for handlers that read their result from a Bundle. Each
 * call wraps the caller's handler in a relay Handler on the same Looper. The relay turns the
 * 1-or-0 reply into a new message whose Bundle holds the body, or the -999 error object, under
 * "result".
 */
package com.dalviren.fzuxiaoyoutong.util;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * HttpUtil 的另一种回调方式：响应体放在消息 Bundle 的 "result" 中送回；
 * 连不上服务器时 result 为 {"error":-999}。
 */
public class HttpUtils {
    public static void sendJson(String json, String url, Handler handler) {
        HttpUtil.post(json, url, result(handler), "");
    }

    public static void sendJsonWithToken(String json, String url, Handler handler, String token) {
        HttpUtil.post(json, url, result(handler), token);
    }

    public static void requestWithToken(String url, String token, Handler handler) {
        HttpUtil.get(url, token, result(handler));
    }

    public static void sendParams(Map<String, String> params, String url, Handler handler, String token, int type) {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        // The encoded query, for example name=a%20b&id=3, does not start with "{", so
        // HttpUtil.post sends it with the form content type.
        HttpUtil.post(form.build().getEncodedQuery(), url, result(handler), token);
    }

    private static Handler result(final Handler handler) {
        return new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The relayed message keeps what and arg1 at 0, so the Bundle is the only place
                // the outcome appears.
                Message message = handler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("result", msg.what == 1 ? (String) msg.obj : "{\"error\":-999}");
                message.setData(data);
                handler.sendMessage(message);
            }
        };
    }
}
