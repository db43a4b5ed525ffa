/*
 * Asks the update endpoint for the latest version and compares its versionName with the installed
 * one. It stores hasNew and forceUpdate in the user_info preferences and, when a newer version
 * exists, shows a dialog that opens the download url. The request goes through
 * HttpUtil.getRequestWithokHttp, so what holds the body's status and only 0 counts as success.
 * showLatest decides whether failures and an up-to-date result are shown as toasts.
 */
package com.dalviren.fzuxiaoyoutong.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import es.dmoral.toasty.Toasty;

/**
 * 检查更新：取服务器上的最新版本，记录 hasNew / forceUpdate，有新版本时提示用户。
 * showLatest 为 true 时（手动检查），已是最新版本也告知用户。
 */
public class CheckUpdate {
    private Context context;
    private Activity activity;
    private boolean showLatest;

    public CheckUpdate(Context context, Activity activity, boolean showLatest) {
        this.context = context;
        this.activity = activity;
        this.showLatest = showLatest;
    }

    public void checkUpdate() {
        HttpUtil.getRequestWithokHttp(URLStr.UpdateApp, handler);
    }

    /**
     * The handler is created along with the object and binds to the constructing thread's Looper,
     * so CheckUpdate must be built on a thread that has one, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                if (showLatest) Toasty.normal(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject data = new JSONObject(msg.obj.toString()).getJSONObject("data");
                String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                boolean hasNew = compare(data.getString("versionName"), current) > 0;
                // Both flags are rewritten on every successful check, so a stored forceUpdate is
                // cleared once no newer version is reported. force is never true unless hasNew is.
                boolean force = hasNew && data.optBoolean("forceUpdate", false);
                SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
                editor.putBoolean("hasNew", hasNew);
                editor.putBoolean("forceUpdate", force);
                editor.apply();
                if (hasNew) {
                    showDialog(data, force);
                } else if (showLatest) {
                    Toasty.normal(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    private void showDialog(final JSONObject data, boolean force) throws JSONException {
        // The reply arrives later, and the activity may be closing by then; in that case no dialog
        // is built.
        if (activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + data.getString("versionName"))
                .setMessage(data.optString("description"))
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url"))));
                    }
                });
        // A forced update gets no dismiss button and cannot be cancelled, which leaves only the
        // update button.
        if (!force) builder.setNegativeButton("以后再说", null);
        builder.show();
    }

    /**
     * 按点分的数字逐段比较版本号
     */
    static int compare(String a, String b) {
        // Missing segments count as 0, and segments compare as integers. "1.10" against "1.9"
        // gives 1 because 10 > 9, and "1.2" against "1.2.0" gives 0. A segment that is not a
        // number makes Integer.parseInt throw NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }
}
