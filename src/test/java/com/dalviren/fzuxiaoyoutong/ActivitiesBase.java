/*
 * Shared setup for the activity tests: helpers that create, sign up for and close activities by
 * calling the stub server's API directly. They also open the detail screen and main tabs, read
 * view text and confirm dialogs. Each API call logs in through the server's store to get a token,
 * so tests can set up data as any seeded phone without going through the UI.
 */
package com.dalviren.fzuxiaoyoutong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.activity.ActivityDetailActivity;
import com.dalviren.fzuxiaoyoutong.activity.MainActivity;

import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/**
 * Helpers of the activity tests: activities made through the stub server's API, the detail screen,
 * the main tabs and the confirm dialogs.
 */
@Config(qualifiers = "h1000dp")
abstract class ActivitiesBase extends AppTest {
    /**
     * Seeded accounts: ORG can publish activities and sees the add button (level 3), ALUMNUS is
     * level 1 and NEW_USER is level 0.
     */
    static final String ORG = "13800000003", ALUMNUS = "13800000001", NEW_USER = "13800000000";

    /** A call to the stub server's API as the account with this phone. */
    JSONObject call(String method, String path, String phone, JSONObject body) throws Exception {
        // Each call logs in again through the store for a fresh token. A null body builds a
        // request without a body, as OkHttp requires for GET.
        String token = server.store().login(server.store().account(phone));
        RequestBody rb = body == null ? null : RequestBody.create(MediaType.parse("application/json"), body.toString());
        Request request = new Request.Builder().url(server.base() + path).header("Authorization", token).method(method, rb).build();
        // try-with-resources closes the response after its body has been read.
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /**
     * Formats now plus a number of days, to the minute; at(-0.1) is 0.1 × 86400000 = 8640000 ms,
     * which is 144 minutes ago.
     */
    static String at(double days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + (long) (days * 86400000)));
    }

    /** A new activity of ORG's: sign-up closes, it starts and it ends in that many days. */
    int create(String title, double close, double start, double end, int limit) throws Exception {
        // The cover is a one-byte PNG added to the store so the activity refers to an existing
        // coverImageId.
        JSONObject a = new JSONObject().put("title", title).put("content", "活动内容，至少十个字的说明。").put("type", 0)
                .put("peopleLimit", limit).put("address", "福州大学旗山校区").put("startTime", at(start)).put("endTime", at(end))
                .put("signUpCloseTime", at(close)).put("longitude", 119.19).put("latitude", 26.06)
                .put("coverImageId", server.store().addFile("c.png", "image/png", new byte[1]).id);
        return call("POST", "/activities", ORG, a).getJSONObject("data").getInt("activityId");
    }

    void signUp(int id, String phone, int visual) throws Exception {
        JSONObject in = new JSONObject().put("phone", phone).put("qq", "12345").put("weixin", "wx").put("remark", "").put("visual", visual);
        // A visual value of 0 makes that person's card show as not visible in the sign-up list
        // test.
        assertEquals(0, call("POST", "/users/activities/" + id + "/sign_up", phone, in).getInt("status"));
    }

    void closeSignUp(int id) throws Exception {
        // Moves the sign-up deadline 0.1 day into the past so the screens treat sign-up as closed.
        call("PUT", "/activities/" + id, ORG, new JSONObject().put("signUpCloseTime", at(-0.1)));
    }

    ActivityDetailActivity detail(int id, boolean manage) {
        // The id goes in the "url" extra; position 2 comes back in the detail's result intent.
        Intent intent = new Intent(context(), ActivityDetailActivity.class).putExtra("url", id).putExtra("position", 2).putExtra("isModify", manage);
        ActivityDetailActivity d = start(ActivityDetailActivity.class, intent);
        // Waits for the scroll view to become visible, which marks the detail as loaded.
        waitFor(() -> d.findViewById(R.id.activity_detail_sl).getVisibility() == View.VISIBLE);
        return d;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    Intent waitForStarted() {
        // A one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Confirms the latest SweetAlertDialog and returns its text. */
    static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is read before the confirm click, which may close the dialog.
        String content = text(dialog.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text);
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return content;
    }

    MainActivity openTab(String title) {
        MainActivity main = start(MainActivity.class);
        RadioGroup tabs = main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((RadioButton) tabs.getChildAt(i)).getText().toString())) tabs.getChildAt(i).performClick();
        }
        waitFor(() -> true);
        return main;
    }
}
