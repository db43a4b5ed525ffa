/*
 * Bound service that downloads a file with OkHttp. startDownload sends a GET with the token as the
 * Authorization header and enqueues it. The callback runs on an OkHttp worker thread and writes
 * the body to a file in the app's download directory. Messages go through a main-thread handler
 * because toasts must be shown on the main thread.
 */
package com.dalviren.fzuxiaoyoutong.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import es.dmoral.toasty.Toasty;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 下载活动报名表：绑定后由 DownloadBinder.startDownload 下载，存入本应用的下载目录，
 * 结果以提示告诉用户。服务器以 JSON 答复时（如登录过期）提示其 message
 */
public class DownloadActivityListService extends Service {
    /**
     * Returned from every onBind, so all clients share one binder.
     */
    private final DownloadBinder binder = new DownloadBinder();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper so tell can be called from OkHttp's threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public class DownloadBinder extends Binder {
        public void startDownload(String url, String token, final String fileName) {
            Request request = new Request.Builder().url(url).header("Authorization", token).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    tell("下载失败,请稍候重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A missing header defaults to "", which fails the JSON check, so the body is
                    // saved as a file.
                    String type = response.header("Content-Type", "");
                    if (type.startsWith("application/json")) {
                        try {
                            // Any exception, such as a body that is not JSON or has no "message",
                            // falls back to the generic failure text.
                            tell(new JSONObject(response.body().string()).getString("message"));
                        } catch (Exception e) {
                            tell("下载失败,请稍候重试");
                        }
                        return;
                    }
                    // Reusing a fileName overwrites the earlier file, because FileOutputStream
                    // truncates it.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                    try (OutputStream out = new FileOutputStream(file)) {
                        // bytes() holds the whole body in memory before writing. An IOException
                        // here leaves onResponse without showing any message.
                        out.write(response.body().bytes());
                    }
                    tell("报名表已保存至" + file.getAbsolutePath());
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void tell(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toasty.normal(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
