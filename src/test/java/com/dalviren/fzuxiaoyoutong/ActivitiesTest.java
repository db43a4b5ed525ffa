/*
 * Robolectric tests of the activity features against the stub server. They cover the list tab with
 * paging, refresh and banner; row formatting; the detail screen and its apply-button states; the
 * sign-up form and sign-up list; the originator's edit, sheet download and delete; and share
 * links. Data is set up as the seeded accounts through ActivitiesBase's API helpers. The screens
 * are then driven through views, touch events and faked activity results.
 */
package com.dalviren.fzuxiaoyoutong;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.andview.refreshview.XRefreshView;
import com.dalviren.fzuxiaoyoutong.activity.ActivityDetailActivity;
import com.dalviren.fzuxiaoyoutong.activity.ContactDetailActivity;
import com.dalviren.fzuxiaoyoutong.activity.FirstLevelCertificationActivity;
import com.dalviren.fzuxiaoyoutong.activity.IntentParseActivity;
import com.dalviren.fzuxiaoyoutong.activity.LoginActivity;
import com.dalviren.fzuxiaoyoutong.activity.MainActivity;
import com.dalviren.fzuxiaoyoutong.activity.SignActivity;
import com.dalviren.fzuxiaoyoutong.activity.SignUpListActivity;
import com.dalviren.fzuxiaoyoutong.adapter.HomeActivityAdapter;
import com.dalviren.fzuxiaoyoutong.bean.HomeActivity;
import com.dalviren.fzuxiaoyoutong.bean.SignUpPeopleDetailInfoBean;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.service.DownloadActivityListService;
import com.dalviren.fzuxiaoyoutong.ui.activity.ActivityProtocolActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.InitiateNewActivity;
import com.umeng.socialize.ShareAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivitiesTest extends ActivitiesBase {
    @Test
    public void activityListRefreshesLoadsMoreAndOpensRowsAndTheBanner() throws Exception {
        // Seven new activities plus those already on the server give more than one page. The total
        // comes from a single 1000-row page, and top from the top=true query.
        for (int i = 0; i < 7; i++) create("列表活动" + i, 1, 2, 3, 0);
        int total = call("GET", "/activities?page=1&pageSize=1000", ORG, null).getJSONArray("data").length();
        JSONArray top = call("GET", "/activities?top=true", ORG, null).getJSONArray("data");
        login(ORG, "abc123456");
        MainActivity main = openTab("活动");
        ListView list = main.findViewById(R.id.home_activity_lv);
        // The first page holds 10 rows, and the last activity created, 列表活动6, heads it with zero
        // sign-ups.
        waitFor(() -> list.getAdapter().getCount() == 10);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("列表活动6", text(row, R.id.activity_body_info_title));
        assertEquals("林晓婷", text(row, R.id.name));
        assertEquals("福州大学旗山校区", text(row, R.id.activity_body_info_location));
        assertEquals("0", text(row, R.id.signedUpNum));

        XRefreshView refresh = main.findViewById(R.id.home_activity_SwipeRefreshLayout);
        // Each pull-up must add rows, and the loop ends once the adapter holds every activity. A
        // refresh then goes back to the first 10.
        while (list.getAdapter().getCount() < total) {
            int before = list.getAdapter().getCount();
            pullUpAtTheEnd(list, refresh);
            waitFor(() -> list.getAdapter().getCount() > before);
        }
        assertEquals(total, list.getAdapter().getCount());
        refresh.startRefresh();
        waitFor(() -> list.getAdapter().getCount() == 10);

        // the add button (level 3) and a row open their screens; the row's count comes back
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_initial_activity).getVisibility());
        click(main, R.id.activity_initial_activity);
        assertEquals(InitiateNewActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A row opens the detail with its position and isModify false. A faked result carrying
        // signedNum 5 for position 0 must update that row's count.
        list.getAdapter().getView(0, null, list).performClick();
        Intent toDetail = nextStarted();
        assertEquals(0, toDetail.getIntExtra("position", -1));
        assertFalse(toDetail.getBooleanExtra("isModify", true));
        shadowOf(main).receiveResult(toDetail, Activity.RESULT_OK, new Intent().putExtra("position", 0).putExtra("signedNum", 5));
        assertEquals("5", text(list.getAdapter().getView(0, null, list), R.id.signedUpNum));

        // the banner of the top activities opens the one tapped
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.activity_banner)).getChildAt(0);
        // The banner's ViewPager is the first child of activity_banner. The test waits until both
        // its adapter and its laid-out pages match the top list.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == top.length() && pages.getChildCount() == top.length());
        // Ids are compared as sets, so the pages may come in any order.
        Set<Integer> opened = new HashSet<>(), expected = new HashSet<>();
        for (int i = 0; i < top.length(); i++) {
            expected.add(top.getJSONObject(i).getInt("activityId"));
            pages.getChildAt(i).performClick();
            opened.add(nextStarted().getIntExtra("url", -1));
        }
        assertEquals(expected, opened);
    }

    @Test
    public void aLoadMoreTheServerFailsEndsWithAMessage() throws Exception {
        for (int i = 0; i < 7; i++) create("列表活动" + i, 1, 2, 3, 0);
        login(ALUMNUS, "abc123456");
        MainActivity main = openTab("活动");
        ListView list = main.findViewById(R.id.home_activity_lv);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Marking this route as failing makes the stub server fail the next page request. finally
        // removes it so later tests are unaffected.
        server.failing.add("GET /v1/activities");
        try {
            pullUpAtTheEnd(list, main.findViewById(R.id.home_activity_SwipeRefreshLayout));
            assertEquals("网络错误", waitForToast());
        } finally {
            server.failing.remove("GET /v1/activities");
        }
        // After the failure the main looper is run in 1.2-second steps until the list's
        // translationY is back to 0. The list must still hold the first 10 rows.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
            return list.getTranslationY() == 0f;
        });
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void leavingWhileMoreActivitiesLoadDoesNotCrash() throws Exception {
        for (int i = 0; i < 7; i++) create("列表活动" + i, 1, 2, 3, 0);
        login(ALUMNUS, "abc123456");
        // A controller is kept so the activity can be destroyed while the load-more request may
        // still be pending.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((RadioGroup) main.findViewById(R.id.main_tabs)).check(1);
        ListView list = main.findViewById(R.id.home_activity_lv);
        waitFor(() -> list.getAdapter().getCount() == 10);
        pullUpAtTheEnd(list, main.findViewById(R.id.home_activity_SwipeRefreshLayout));
        // The sleep lets the request run before the activity is destroyed. Running the main looper
        // afterwards delivers any late reply, and the test passes if nothing throws.
        Thread.sleep(1000);
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls the list to its end and drags a finger up on the refresh view. */
    private static void pullUpAtTheEnd(ListView list, View refresh) {
        // Selecting the last row scrolls the list to its end, and 100 ms of looper time lets it
        // lay out before the drag.
        list.setSelection(list.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All four events share one timestamp. The finger goes down at the center, moves up 40 px
        // and then 400 px, and lifts.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    @Test
    public void rowShowsTheDateRangeAndReleaseTimeOrEnded() {
        List<HomeActivity> list = new ArrayList<>();
        for (String[] t : new String[][]{{"2019-05-20 09:00", "2019-05-20 18:00", "97"}, {"2019-05-20 09:00", "2019-05-21 18:00", "101"}}) {
            HomeActivity a = new HomeActivity();
            a.setStartTime(t[0]);
            a.setEndTime(t[1]);
            a.setActivityStatus(Integer.parseInt(t[2]));
            // The release time is three hours ago, with seconds, matching TimeUtil.diffTime's hour
            // case: 180 minutes / 60 gives "3小时前".
            a.setReleaseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() - 3 * 3600000)));
            a.setHeadImgUrl("男");
            a.setCoverImgUrl("");
            list.add(a);
        }
        // The first row ends on the day it starts and shows one date. The second spans two days
        // and, with its status value, shows "已结束" in place of the release time.
        HomeActivityAdapter adapter = new HomeActivityAdapter(context(), list, null);
        View sameDay = adapter.getView(0, null, null), twoDays = adapter.getView(1, null, null);
        assertEquals("2019年05月20日", text(sameDay, R.id.activity_body_info_time));
        assertEquals("3小时前", text(sameDay, R.id.laterTime));
        assertEquals("2019年05月20日至2019年05月21日", text(twoDays, R.id.activity_body_info_time));
        assertEquals("已结束", text(twoDays, R.id.laterTime));
    }

    @Test
    public void detailShowsTheActivityCollectsSharesAndReturnsWhatChanged() throws Exception {
        // Sign-up closes in 2 days and the activity runs from day 3 to day 3.2 with a limit of 30.
        // ORG's own sign-up makes the count 1.
        int id = create("详情活动", 2, 3, 3.2, 30);
        signUp(id, ORG, 1);
        // The deadline text is read back from the server so the expected label uses its exact
        // format.
        String close = call("GET", "/activities/" + id, ORG, null).getJSONObject("data").getString("signUpCloseTime");
        login(ALUMNUS, "abc123456");
        ActivityDetailActivity d = detail(id, false);
        assertEquals("详情活动", text(d, R.id.activity_detail_title));
        assertEquals("林晓婷", text(d, R.id.activity_detail_header_name));
        assertEquals(ORG, text(d, R.id.activity_detail_phone_number));
        // The activity was created moments ago, so its release time reads "刚刚".
        assertEquals("刚刚", text(d, R.id.activity_detail_time));
        assertEquals("报名截止:" + close, text(d, R.id.activity_detail_deadline));
        assertEquals("1人已报名(报名人数限制:30)", text(d, R.id.activity_detail_person_number));
        assertEquals("已报名(1)", text(d, R.id.activity_detail_entered));
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.signed_listview)).getAdapter().getItemCount());
        assertEquals("我要报名", text(d, R.id.apply_btn));

        // a picture opens the full-screen preview
        ViewPager pictures = (ViewPager) ((ViewGroup) d.findViewById(R.id.activity_detail_picture)).getChildAt(0);
        waitFor(() -> pictures.getChildCount() > 0);
        pictures.getChildAt(0).performClick();
        assertEquals("cc.shinichi.library.ImagePreviewActivity", nextStarted().getComponent().getClassName());

        click(d, R.id.activity_detail_bottom_t1);
        waitFor(() -> "已收藏".equals(text(d, R.id.activity_detail_bottom_t1)));

        // Sharing is given the storage permission first; the shared link carries the activity id.
        shadowOf(d.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(d, R.id.activity_detail_bottom_t2);
        assertEquals("https://alumni.example/share?id=" + id, ShareAction.lastShare.getMedia().toUrl());
        assertEquals("分享成功", waitForToast());

        // Back press returns what changed: collected, not signed, not modified, plus the position
        // passed in and the sign-up count.
        d.onBackPressed();
        Intent result = shadowOf(d).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertTrue(result.getBooleanExtra("hasCollected", false));
        assertFalse(result.getBooleanExtra("hasSigned", true));
        assertFalse(result.getBooleanExtra("hasModified", true));
        assertEquals(2, result.getIntExtra("position", -1));
        assertEquals(1, result.getIntExtra("signedNum", -1));
    }

    @Test
    public void applyButtonFollowsTheActivityStatus() throws Exception {
        // Offsets in days are close, start and end. "full" has a limit of 1 taken by ORG, "closed"
        // has its deadline passed, "underway" has started, "ended" is entirely in the past, and
        // "signed" has ALUMNUS's sign-up.
        int open = create("报名中", 2, 3, 4, 0), full = create("已满", 2, 3, 4, 1), closed = create("已截止", -0.1, 3, 4, 0),
                underway = create("进行中", -1, -0.1, 1, 0), ended = create("已结束", -3, -2, -1, 0), signed = create("已报名", 2, 3, 4, 0);
        signUp(full, ORG, 1);
        signUp(signed, ALUMNUS, 1);
        login(ALUMNUS, "abc123456");
        Object[][] cases = {{open, "我要报名", true}, {full, "人数已满", false}, {closed, "报名已截止", false},
                {underway, "报名已截止", false}, {ended, "活动已结束", false}, {signed, "取消报名", true}};
        for (Object[] c : cases) {
            ActivityDetailActivity d = detail((Integer) c[0], false);
            assertEquals(c[1], text(d, R.id.apply_btn));
            assertEquals(c[2], d.findViewById(R.id.apply_btn).isClickable());
        }
        // In manage mode an open activity shows "修改" and the delete button, while an ended one
        // still shows "活动已结束".
        ActivityDetailActivity manage = detail(open, true);
        assertEquals("修改", text(manage, R.id.apply_btn));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.hide_activity_btn).getVisibility());
        assertEquals("活动已结束", text(detail(ended, true), R.id.apply_btn));
    }

    @Test
    public void signUpChecksTheFormAndCancellingAsksFirst() throws Exception {
        int id = create("报名活动", 2, 3, 4, 0);
        login(ALUMNUS, "abc123456");
        ActivityDetailActivity d = detail(id, false);
        click(d, R.id.apply_btn);
        Intent toSign = nextStarted();
        assertEquals("报名活动", toSign.getStringExtra("title"));
        SignActivity sign = start(SignActivity.class, toSign);
        // The form is prefilled with ALUMNUS's real name.
        assertEquals("陈思远", text(sign, R.id.sign_layout_join_2));
        // Each row holds the name, phone and expected toast; the checks run in this order, and the
        // agreement box is checked last.
        String[][] steps = {{"", ALUMNUS, "别着急，名字还没填呢"}, {"陈思远", "", "别着急，联系方式还没填呢"},
                {"陈思远", "1380000", "联系方式长度是不是有问题呢"}, {"陈思远", ALUMNUS, "请勾选同意活动协议"}};
        for (String[] step : steps) {
            type(sign, R.id.sign_layout_join_2, step[0]);
            type(sign, R.id.sign_layout_phone_2, step[1]);
            click(sign, R.id.signup_btn);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        click(sign, R.id.activity_protocol_view);
        ActivityProtocolActivity protocol = start(ActivityProtocolActivity.class, nextStarted());
        // The protocol screen loads URLStr.protocolUrl, and fetching that URL from the stub server
        // must return the protocol text.
        String page = shadowOf((WebView) protocol.findViewById(R.id.protocol_webview)).getLastLoadedUrl();
        assertEquals(URLStr.protocolUrl, page);
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(page).build()).execute().body().string().contains("活动协议"));

        ((CheckBox) sign.findViewById(R.id.sign_is_checked)).setChecked(true);
        // The name is changed before submitting, so the sheet check below shows that the form's
        // name, not the profile's, reaches the server.
        type(sign, R.id.sign_layout_join_2, "陈小远");
        click(sign, R.id.signup_btn);
        waitFor(sign::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // the sheet lists the name given on the form
        Request sheet = new Request.Builder().url(server.base() + "/activities/" + id + "/signup/excel")
                .header("Authorization", server.store().login(server.store().account(ORG))).build();
        assertTrue(new OkHttpClient().newCall(sheet).execute().body().string().contains("<td>陈小远</td><td>" + ALUMNUS + "</td>"));
        // Passing the sign form's result code back to the detail makes it reload: the button turns
        // to cancel and the count to one.
        shadowOf(d).receiveResult(toSign, shadowOf(sign).getResultCode(), null);
        waitFor(() -> "取消报名".equals(text(d, R.id.apply_btn)));
        assertEquals("1人", text(d, R.id.sign_people_number));

        // Cancelling asks for confirmation first; after the confirm, the button returns to "我要报名".
        click(d, R.id.apply_btn);
        assertEquals("确认取消活动报名？", confirm());
        waitFor(() -> "我要报名".equals(text(d, R.id.apply_btn)));
        assertEquals("取消报名成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutLoginOrCertificationTheUserIsSentOn() throws Exception {
        int id = create("认证活动", 2, 3, 4, 0);
        // With nobody logged in, collecting asks to log in, and confirming opens login with
        // isActivity set.
        ActivityDetailActivity d = detail(id, false);
        click(d, R.id.activity_detail_bottom_t1);
        assertEquals("您尚未登录,是否立即前往登录页面", confirm());
        Intent toLogin = nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(toLogin.getBooleanExtra("isActivity", false));

        // NEW_USER is level 0, so applying asks for certification instead.
        login(NEW_USER, "abc123456");
        d = detail(id, false);
        click(d, R.id.apply_btn);
        assertEquals("您尚未认证成功,是否立即跳转至认证页面", confirm());
        assertEquals(FirstLevelCertificationActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the server answers 21 to a level-0 sign-up
        SignActivity sign = start(SignActivity.class, new Intent(context(), SignActivity.class).putExtra("activityId", id));
        type(sign, R.id.sign_layout_join_2, "海边的风");
        ((CheckBox) sign.findViewById(R.id.sign_is_checked)).setChecked(true);
        click(sign, R.id.signup_btn);
        // The refusal shows a toast and then a dialog that also leads to certification.
        assertEquals("亲等级好像不够呢，快去认证吧", waitForToast());
        assertEquals("是否立即跳转至认证页面", confirm());
        assertEquals(FirstLevelCertificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signUpListShowsContactCardsOnlyAfterTheDeadlineAndWhenVisible() throws Exception {
        // The third sign-up hides its contact card with visual 0. closeSignUp moves the deadline
        // back so the list is past the deadline.
        int id = create("名单活动", 1, 3, 4, 0), empty = create("无人活动", 1, 3, 4, 0);
        signUp(id, ALUMNUS, 1);
        signUp(id, ORG, 1);
        signUp(id, "13800000009", 0);
        closeSignUp(id);
        // An activity without sign-ups only shows a toast instead of opening the list.
        click(detail(empty, false), R.id.sign_people_number);
        assertEquals("暂无人报名", ShadowToast.getTextOfLatestToast());

        click(detail(id, false), R.id.sign_people_number);
        Intent toList = nextStarted();
        assertTrue(toList.getBooleanExtra(SignUpListActivity.IS_DEADLINE, false));
        SignUpListActivity list = start(SignUpListActivity.class, toList);
        assertEquals("报名人数：3", text(list, R.id.sign_people_number));
        RecyclerView rows = list.findViewById(R.id.sign_up_list_rl);
        // Rows follow sign-up order: ALUMNUS, ORG, then the hidden user.
        waitFor(() -> rows.getChildCount() == 3);
        rows.getChildAt(2).performClick();
        assertEquals("不好意思~~该用户设置信息不可见", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(0).performClick();
        Intent card = waitForStarted();
        assertEquals(ContactDetailActivity.class.getName(), card.getComponent().getClassName());
        SignUpPeopleDetailInfoBean person = (SignUpPeopleDetailInfoBean) card.getSerializableExtra(ContactDetailActivity.DATA);
        assertEquals("陈思远", person.getName());
        // ALUMNUS's work joins the company, job and start date; ORG's is the organisation name
        // alone.
        assertEquals("厦门某软件有限公司 (工程师 2016年07月01日)", person.getWork());
        rows.getChildAt(1).performClick();
        person = (SignUpPeopleDetailInfoBean) waitForStarted().getSerializableExtra(ContactDetailActivity.DATA);
        assertEquals("福州校友会", person.getWork());

        // The same list opened with IS_DEADLINE false refuses to open the card.
        SignUpListActivity open = start(SignUpListActivity.class, new Intent(toList).putExtra(SignUpListActivity.IS_DEADLINE, false));
        RecyclerView openRows = open.findViewById(R.id.sign_up_list_rl);
        waitFor(() -> openRows.getChildCount() == 3);
        openRows.getChildAt(0).performClick();
        assertEquals("活动报名截止后才可查看个人信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void originatorDownloadsTheSheetEditsAndDeletes() throws Exception {
        // ALUMNUS signs up and sign-up is closed before ORG opens the detail in manage mode.
        int id = create("管理活动", 1, 3, 4, 0);
        signUp(id, ALUMNUS, 1);
        closeSignUp(id);
        login(ORG, "abc123456");
        ActivityDetailActivity d = detail(id, true);
        click(d, R.id.apply_btn);
        Intent edit = nextStarted();
        assertEquals(InitiateNewActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the whole detail response as a JSON string in "data".
        assertEquals("管理活动", new JSONObject(edit.getStringExtra("data")).getJSONObject("data").getString("title"));

        // A service built by Robolectric is registered so the detail screen's bindService connects
        // to it and the download runs within the test.
        DownloadActivityListService service = Robolectric.buildService(DownloadActivityListService.class).create().get();
        shadowOf(d.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), DownloadActivityListService.class), service.onBind(null));
        click(d, R.id.activity_detail_preview_print_button);
        // The sheet is saved under the app's external Downloads dir as title_id.xls and holds
        // ALUMNUS's name and phone as table cells.
        File sheet = new File(context().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "管理活动_" + id + ".xls");
        assertEquals("报名表已保存至" + sheet.getAbsolutePath(), waitForToast());
        assertTrue(new String(Files.readAllBytes(sheet.toPath()), StandardCharsets.UTF_8).contains("<td>陈思远</td><td>" + ALUMNUS + "</td>"));

        click(d, R.id.hide_activity_btn);
        assertEquals("确定删除该活动", confirm());
        waitFor(d::isFinishing);
        assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("hasModified", false));
        // After deletion the server answers 404 for the activity.
        assertEquals(404, call("GET", "/activities/" + id, ORG, null).getInt("status"));
    }

    @Test
    public void aLinkWithAnIdOpensTheDetailOverMain() {
        // A share link with a numeric id starts the main screen and the detail with that id on top
        // of it.
        start(IntentParseActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://alumni.example/share?id=3")));
        // the latest started comes first: the detail over its parent
        Intent detail = nextStarted();
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("url", -1));

        // A non-numeric id makes the parse screen finish without starting anything.
        IntentParseActivity bad = start(IntentParseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://alumni.example/share?id=abc")));
        assertTrue(bad.isFinishing());
        assertNull(nextStarted());
    }
}
