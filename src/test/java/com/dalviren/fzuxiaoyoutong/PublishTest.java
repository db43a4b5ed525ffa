/*
 * Exercises publishing and editing an activity through the real screens under Robolectric, then
 * checks the outcome by querying the shared server over HTTP. The publish test carries one Intent
 * from the form into MapActivity and back, fills the form, adds camera photos and submits from
 * ActivityDetailPreviewActivity. The edit test opens the form with an existing activity's detail
 * JSON and submits a change with an SMS notice. The third test taps preview again and again to
 * walk the form's checks in order. detail finds an activity by title and stored maps a picture url
 * back to its upload name, so assertions compare server data with the files the app picked.
 */
package com.dalviren.fzuxiaoyoutong;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.bean.AndroidtoJs;
import com.dalviren.fzuxiaoyoutong.ui.activity.ActivityDetailPreviewActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.InitiateNewActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.MapActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishTest extends AppTest {
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Test
    public void publishPicksThePlaceUploadsCoverFirstAndClosesTheForm() throws Exception {
        // This account must be allowed to publish: the server's create handler rejects users below
        // level 3, so the "发布成功" toast checked below depends on it.
        login("13800000003", "abc123456");
        InitiateNewActivity form = start(InitiateNewActivity.class);
        click(form, R.id.initiate_new_activity_type);
        // Picks the type from the popup; the server detail read at the end expects type 2 for this
        // row.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.baidumap_layout).performClick();
        type(form, R.id.initiate_new_activity_theme, "校友羽毛球友谊赛");

        // the place: MapActivity locates, loads map.html, the page picks through the bridge "test"
        click(form, R.id.initiate_new_activity_location);
        // The captured Intent is used twice: to start MapActivity, and later as the request that
        // the map's result answers.
        Intent mapIntent = nextStarted();
        // Granted before MapActivity starts, because mapPage waits for the screen to locate and
        // only then load map.html.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        MapActivity map = start(MapActivity.class, mapIntent);
        ShadowWebView page = mapPage(map);
        // After onPageFinished the page's last load is a javascript: call that reloads the picker
        // with the located fix, here 26.06,119.2 with coordtype=3.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:reload('https://apis.map.qq.com/tools/locpicker?"));
        // The fix closes the URL. The next line starts a second MapActivity from the same Intent
        // and counts the "coord=" pieces minus one, so "...coord=a,b')" splits in two and gives 1,
        // showing older coordinates are not appended again; the bridge call after it sets the
        // place as the page's script would.
        assertTrue(page.getLastLoadedUrl().endsWith("&coordtype=3&coord=26.06,119.2')"));
        // a second visit carries the new fix alone
        assertEquals(1, mapPage(start(MapActivity.class, mapIntent)).getLastLoadedUrl().split("coord=").length - 1);
        ((AndroidtoJs) page.getJavascriptInterface("test")).setLocation("体育馆", "福州大学旗山校区", 26.06, 119.2);
        click(map, R.id.activity_map_ok);
        // Hands the map's result Intent to the form as onActivityResult; the field then shows the
        // address followed by the place name.
        shadowOf(form).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("福州大学旗山校区体育馆", text(form, R.id.initiate_new_activity_location));

        // Days from now: start in 3 days, end 0.2 days (4.8 hours) after that, deadline in 2 days,
        // so the deadline comes before the start and the start before the end, as the form's
        // checks require.
        type(form, R.id.initiate_new_activity_starttime, later(3));
        type(form, R.id.initiate_new_activity_endtime, later(3.2));
        type(form, R.id.initiate_new_activity_deadline, later(2));
        type(form, R.id.initiate_new_activity_limit1, "20");
        type(form, R.id.initiate_new_activity_detail, "欢迎各位校友报名参加，自带球拍，现场提供饮用水。");
        // The first photo becomes the cover and the second the first other picture, as the last
        // assertions check; addPhoto sleeps so the two compressed copies get different names.
        addPhoto(form);
        addPhoto(form);

        click(form, R.id.preview_btn);
        Intent previewIntent = nextStarted();
        // The local paths, read before the preview starts, are what the uploaded names are
        // compared against.
        ArrayList<String> pictures = previewIntent.getStringArrayListExtra("picPath");
        ActivityDetailPreviewActivity preview = start(ActivityDetailPreviewActivity.class, previewIntent);
        assertEquals("校友羽毛球友谊赛", text(preview, R.id.activity_detail_preview_title));
        // No sign-ups yet, and the limit of 20 typed above.
        assertEquals("0人已报名(人数限制20人)", text(preview, R.id.activity_detail_preview_person_number));
        // a device whose locale writes decimal commas
        Locale device = Locale.getDefault();
        // German writes decimals with a comma; the submission runs under it and the latitude is
        // read back as 26.06, so the request's numbers must not depend on the default locale.
        Locale.setDefault(Locale.GERMANY);
        click(preview, R.id.my_actvityapply_btn);
        // Polls until the preview finishes; its result code and toast are only checked after that.
        waitFor(preview::isFinishing);
        Locale.setDefault(device);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Looked up by title rather than id, since the new id depends on how many activities the
        // server already holds.
        JSONObject data = detail("校友羽毛球友谊赛").getJSONObject("data");
        assertEquals(2, data.getInt("type"));
        assertEquals(26.06, data.getDouble("latitude"), 1e-9);
        // The first picked file is stored as the cover and the second under otherPicUrls, so the
        // cover is the first upload.
        assertEquals(fileName(pictures.get(0)), stored(data.getString("coverImgUrl")));
        assertEquals(fileName(pictures.get(1)), stored(data.getJSONArray("otherPicUrls").getString(0)));
        // Returns the preview's OK to the form, which then finishes.
        shadowOf(form).receiveResult(previewIntent, Activity.RESULT_OK, null);
        assertTrue(form.isFinishing());
    }

    @Test
    public void modifyKeepsOldPicturesUploadsOnlyNewOnesAndSendsTheNotice() throws Exception {
        login("13800000003", "abc123456");
        // This account must be the activity's originator, since the server lets only the
        // originator modify; the save below depends on it.
        JSONObject before = detail("校友摄影作品展");
        int oldPicture = before.getJSONObject("data").getJSONArray("otherPicIds").getInt(0);
        // The whole detail body, status and data, goes in as the "data" extra, and the form fills
        // its fields from it.
        InitiateNewActivity form = start(InitiateNewActivity.class,
                new Intent(context(), InitiateNewActivity.class).putExtra("data", before.toString()));
        assertEquals("校友摄影作品展", text(form, R.id.initiate_new_activity_theme));
        addPhoto(form);
        click(form, R.id.preview_btn);
        Intent previewIntent = nextStarted();
        // One id per picture, in picPath's order: the kept other picture has its server id, the
        // photo added here has 0 (its path is the third entry, read below), and the first entry is
        // -1.
        assertEquals(Arrays.asList(-1, oldPicture, 0), previewIntent.getIntegerArrayListExtra("idPath"));

        ActivityDetailPreviewActivity preview = start(ActivityDetailPreviewActivity.class, previewIntent);
        assertEquals("确认修改", text(preview, R.id.my_actvityapply_btn));
        click(preview, R.id.my_actvityapply_btn);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the notices left; this activity starts with 3, and the server takes one
        // only when the request asks for a notice and some are left, so 3 becomes the 2 checked at
        // the end.
        assertEquals("短信通知参与者\n(剩余次数:3)", ((TextView) dialog.findViewById(R.id.dialog_check_init)).getText().toString());
        // Ticks the notice option before confirming.
        dialog.findViewById(R.id.dialog_check_init).performClick();
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        dialog.findViewById(R.id.confirm_button).performClick();
        waitFor(preview::isFinishing);
        Locale.setDefault(device);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        JSONObject after = detail("校友摄影作品展").getJSONObject("data");
        // An unchanged cover url and first picture id show the old pictures were kept, not
        // uploaded again; only the new photo is stored, at index 1.
        assertEquals(before.getJSONObject("data").getString("coverImgUrl"), after.getString("coverImgUrl"));
        assertEquals(oldPicture, after.getJSONArray("otherPicIds").getInt(0));
        String newPicture = previewIntent.getStringArrayListExtra("picPath").get(2);
        assertEquals(fileName(newPicture), stored(after.getJSONArray("otherPicUrls").getString(1)));
        assertEquals(2, after.getInt("smsTimes"));
    }

    @Test
    public void previewChecksTheFormInTheCodesOrder() throws Exception {
        login("13800000003", "abc123456");
        InitiateNewActivity form = start(InitiateNewActivity.class);
        // a gallery pick whose provider gives no file path adds no picture
        RecyclerView pictures = form.findViewById(R.id.initial_addpic);
        int shown = pictures.getAdapter().getItemCount();
        shadowOf(form).callOnActivityResult(InitiateNewActivity.REQUEST_GALLERY, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        assertEquals(shown, pictures.getAdapter().getItemCount());
        // one from Downloads, named by its path
        File download = new File(form.getExternalCacheDir(), "download.png");
        Files.write(download.toPath(), PNG);
        shadowOf(form).callOnActivityResult(InitiateNewActivity.REQUEST_GALLERY, Activity.RESULT_OK,
                new Intent().setData(downloadsDocument(download)));
        assertEquals(shown + 1, pictures.getAdapter().getItemCount());
        // Kept in one string so the last row can set the deadline to exactly the start.
        String start = later(2);
        // Each row is a field id, the text to type (null types nothing) and the toast expected
        // after tapping preview, and each fixes what the previous toast named. "读书" has 2
        // characters and fails the minimum of 3; the end at 1.5 days before the start at 2 days is
        // only reported in the last row, because the deadline at 2.5 days is checked against the
        // start first.
        Object[][] steps = {
                {0, null, "别着急，活动类型还没选择呢"},
                {R.id.initiate_new_activity_type, "个人举办", "别着急，活动标题还没填写呢"},
                {R.id.initiate_new_activity_theme, "读书", "标题字数不得低于3个"},
                {R.id.initiate_new_activity_theme, "读书会", "别着急，活动地点还没选择呢"},
                {R.id.initiate_new_activity_location, "图书馆", "别着急，活动开始时间还没选择呢"},
                {R.id.initiate_new_activity_starttime, start, "别着急，活动结束时间还没选择呢"},
                {R.id.initiate_new_activity_endtime, later(1.5), "别着急，活动报名截至时间还没选择呢"},
                {R.id.initiate_new_activity_deadline, later(2.5), "别着急，活动内容还没填写呢"},
                {R.id.initiate_new_activity_detail, "一起读书", "活动内容字数不得低于10个"},
                {R.id.initiate_new_activity_detail, "每月一次，一起读书，交流心得。", "报名截止时间不得晚于活动开始时间"},
                // a deadline equal to the start is allowed
                {R.id.initiate_new_activity_deadline, start, "活动起始时间不得晚于活动结束时间"},
        };
        for (Object[] step : steps) {
            // The first row types nothing, so only preview is tapped.
            if (step[1] != null) type(form, (Integer) step[0], (String) step[1]);
            click(form, R.id.preview_btn);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // times in order (an end equal to the start is allowed) but the deadline has passed
        String past = later(-1);
        type(form, R.id.initiate_new_activity_deadline, later(-2));
        type(form, R.id.initiate_new_activity_starttime, past);
        type(form, R.id.initiate_new_activity_endtime, past);
        click(form, R.id.preview_btn);
        assertEquals("报名截止时间不得晚于当前时间", ShadowToast.getTextOfLatestToast());
        // 0.5, 1 and 1.5 days ahead pass every check, so preview opens
        // ActivityDetailPreviewActivity.
        type(form, R.id.initiate_new_activity_deadline, later(0.5));
        type(form, R.id.initiate_new_activity_starttime, later(1));
        type(form, R.id.initiate_new_activity_endtime, later(1.5));
        click(form, R.id.preview_btn);
        assertEquals(ActivityDetailPreviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Waits for the map screen to locate and load map.html, and finishes loading the page. */
    private ShadowWebView mapPage(MapActivity map) {
        WebView webView = map.findViewById(R.id.map_selectview);
        ShadowWebView page = shadowOf(webView);
        // The screen locates before loading map.html, which happens asynchronously, so the test
        // polls for that URL.
        waitFor(() -> "file:///android_asset/map.html".equals(page.getLastLoadedUrl()));
        // ShadowWebView runs no page, so the test calls onPageFinished itself; that call makes the
        // activity load the javascript: reload URL the caller reads.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        return page;
    }

    /** A photo taken by the camera: the app reads output.jpg in the external cache. */
    private void addPhoto(InitiateNewActivity form) throws Exception {
        Thread.sleep(5); // the compressed copy is named by the millisecond
        // Rewritten before each photo; the camera result carries no Intent and the app reads this
        // fixed file.
        try (FileOutputStream out = new FileOutputStream(new File(form.getExternalCacheDir(), "output.jpg"))) {
            out.write(PNG);
        }
        shadowOf(form).callOnActivityResult(InitiateNewActivity.REQUEST_CAMERA, Activity.RESULT_OK, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Days become milliseconds, formatted to the minute: 1.5 days adds 129,600,000 ms.
     * Locale.CHINA with a numeric pattern keeps the text the same whatever default locale a test
     * sets.
     */
    private static String later(double days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + (long) (days * 24 * 3600 * 1000)));
    }

    private static String fileName(String path) {
        return new File(path).getName();
    }

    /** The uploaded name of the file the server serves at this url. */
    private String stored(String url) {
        // The last path segment is the file id, so a url ending in /12 reads file 12 from the
        // server's store.
        return server.store().file(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1))).name;
    }

    /** The server's detail body of the activity with this title. */
    private JSONObject detail(String title) throws Exception {
        // Tries ids 1, 2, 3 and on with no bound; a missing id returns a nonzero status and fails
        // the assertion, naming the title, so the loop stops there. Each GET also counts as a view
        // on the server, and no login goes with it.
        for (int id = 1; ; id++) {
            Request request = new Request.Builder().url(server.base() + "/activities/" + id).build();
            JSONObject body = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
            assertEquals("no activity " + title, 0, body.getInt("status"));
            if (title.equals(body.getJSONObject("data").getString("title"))) return body;
        }
    }
}
