/*
 * Wraps one shared OkHttpClient for GET, POST, PUT, PATCH, DELETE, form and multipart image
 * requests. Every call is asynchronous, and its outcome is posted to the caller's Handler by send,
 * so results run on that Handler's thread with the caller's type in arg1. statusCall puts a status
 * code in what, bodyCallback puts 1 or 0, and uploadFile uses 200 or -999.
 */
package com.dalviren.fzuxiaoyoutong.util;

import android.os.Handler;
import android.os.Message;

import com.dalviren.fzuxiaoyoutong.macro.URLStr;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求工具。
 * The forms used by activity/, fragment/, adapter/ and bean/ deliver msg.what = the body's "status"
 * (-999 when there is no answer) and msg.obj = the body. The forms used by ui/activity deliver
 * msg.what = 1 with the body in msg.obj, or 0 with "" when the server cannot be reached; uploads
 * hand the caller's type back in msg.arg1. The token goes in the Authorization header as is.
 */
public class HttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * One client serves all requests, so its connection pool and threads are reused. Connections
     * time out after 10 seconds and reads after 20.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public static void sendRequestWithokHttp(String json, String url, Handler handler) {
        // With an empty token, builder adds no Authorization header.
        sendRequestWithokHttp(json, url, handler, "");
    }

    public static void sendRequestWithokHttp(String json, String url, Handler handler, String token) {
        statusCall(builder(url, token).post(RequestBody.create(JSON, json)), handler, 0);
    }

    public static void getRequestWithokHttp(String url, Handler handler) {
        getRequestWithokHttp(url, "", handler);
    }

    public static void getRequestWithokHttp(String url, String token, Handler handler) {
        statusCall(builder(url, token).get(), handler, 0);
    }

    public static void deleteRequestWithokHttp(String url, Handler handler, String token) {
        statusCall(builder(url, token).delete(), handler, 0);
    }

    public static void patchRequestWithokHttp(String json, String url, Handler handler, String token) {
        statusCall(builder(url, token).patch(RequestBody.create(JSON, json)), handler, 0);
    }

    /**
     * Each map entry becomes a URL-encoded form field. type comes back in arg1, so one handler can
     * tell several form requests apart.
     */
    public static void formRequestWithokHttp(Map<String, String> params, String url, Handler handler, String token, int type) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        statusCall(builder(url, token).post(form.build()), handler, type);
    }

    /**
     * 上传图片：结果以 what=200 送回，obj 为响应体，状态在响应体内
     */
    public static void uploadFile(String filePath, Handler handler, String token, int type) {
        // Any HTTP response, even an error code, is delivered as what 200; only a failed call
        // gives -999.
        client.newCall(upload(filePath, token)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                send(handler, -999, type, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                send(handler, 200, type, response.body().string());
            }
        });
    }

    public static void get(String url, Handler handler) {
        get(url, "", handler);
    }

    public static void get(String url, String token, Handler handler) {
        bodyCall(builder(url, token).get(), handler, 0);
    }

    public static void getWithToken(String url, String token, Handler handler) {
        get(url, token, handler);
    }

    /**
     * body 以 "{" 开头按 JSON 发送，否则按表单文本发送
     */
    public static void post(String body, String url, Handler handler, String token) {
        // Example: a body of {"a":1} is sent as JSON, while a=1&b=2, and also an array such as
        // [1], go out with the form content type.
        bodyCall(builder(url, token).post(RequestBody.create(body.startsWith("{") ? JSON : FORM, body)), handler, 0);
    }

    public static void put(String body, String url, Handler handler, String token) {
        bodyCall(builder(url, token).put(RequestBody.create(body.startsWith("{") ? JSON : FORM, body)), handler, 0);
    }

    public static void putJson(String json, String url, Handler handler, String token) {
        // putJson, postJson, putStatement, postRecord and sendJson only forward to put or post, so
        // their bodies are typed by the same first-character rule.
        put(json, url, handler, token);
    }

    public static void postJson(String json, String url, Handler handler, String token) {
        post(json, url, handler, token);
    }

    public static void putStatement(String json, String url, Handler handler, String token) {
        put(json, url, handler, token);
    }

    public static void postRecord(String json, String url, Handler handler, String token) {
        post(json, url, handler, token);
    }

    public static void sendJson(String json, String url, Handler handler, String token) {
        post(json, url, handler, token);
    }

    /**
     * 上传图片，type 随结果放在 msg.arg1 中送回
     */
    public static void uploadImage(String path, Handler handler, String token, int type) {
        // Sends the same multipart request as uploadFile, but the reply follows the bodyCallback
        // form: what 1 with the body, or 0 with an empty string.
        client.newCall(upload(path, token)).enqueue(bodyCallback(handler, type));
    }

    private static Request upload(String filePath, String token) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        return builder(URLStr.uploadImage, token).post(body).build();
    }

    private static Request.Builder builder(String url, String token) {
        Request.Builder builder = new Request.Builder().url(url);
        // The header is skipped for a null or empty token; any other token is sent verbatim.
        if (token != null && !"".equals(token)) builder.header("Authorization", token);
        return builder;
    }

    private static void statusCall(Request.Builder request, final Handler handler, final int type) {
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                send(handler, -999, type, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read here both to parse the status and
                // to pass on as obj.
                String body = response.body().string();
                int status;
                try {
                    status = new JSONObject(body).getInt("status");
                } catch (Exception e) {
                    // When the body is not JSON or has no integer status, the HTTP code stands in.
                    // For example, a 404 page gives what 404, and a 200 with an unreadable body
                    // gives 500.
                    status = response.code() == 200 ? 500 : response.code();
                }
                send(handler, status, type, body);
            }
        });
    }

    private static void bodyCall(Request.Builder request, Handler handler, int type) {
        client.newCall(request.build()).enqueue(bodyCallback(handler, type));
    }

    private static Callback bodyCallback(final Handler handler, final int type) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // what 0 with an empty body marks a failed call. what 1 covers any HTTP response,
                // including error codes, so callers judge success from the body.
                send(handler, 0, type, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                send(handler, 1, type, response.body().string());
            }
        };
    }

    private static void send(Handler handler, int what, int type, String body) {
        // obtainMessage sets what and obj; arg1 carries type, which is 0 for every request that
        // takes no type.
        Message message = handler.obtainMessage(what, body);
        message.arg1 = type;
        handler.sendMessage(message);
    }
}
