/*
 * Tests the news feed on the main screen: one list per news type on a pager, ten rows a page, more
 * rows on a pull up at the bottom, a reload on a pull down, a banner of top items, and detail
 * pages opened in a WebView. Each test clears the static AllNewsData store, logs in, starts the
 * main screen and polls until rows arrive. Rows are read by asking a list's adapter for a view and
 * collecting its TextView texts in tree order. Pulls are sent as raw touch events. Tests that
 * change the stub server's news swap in new JSON with NewsApi.load and put the seed back in a
 * finally block.
 */
package com.dalviren.fzuxiaoyoutong;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.dalviren.fzuxiaoyoutong.activity.MainActivity;
import com.dalviren.fzuxiaoyoutong.activity.NewsDetailActivity;
import com.dalviren.fzuxiaoyoutong.bean.AllNewsData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.NewsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTest {
    /**
     * Set by startMain, or by a test that builds the screen itself; every helper reads its views
     * from it.
     */
    private MainActivity main;

    @Before
    public void clearNewsAndLogIn() {
        // AllNewsData keeps its contents in static state across tests, so it is emptied before
        // each one.
        AllNewsData.clear();
        login("13800000001", "abc123456");
    }

    private void startMain() {
        main = start(MainActivity.class);
        while (nextStarted() != null) ;
    }

    private ListView list(int tab) {
        ViewPager pager = main.findViewById(R.id.news_pager);
        return ((com.dalviren.fzuxiaoyoutong.adapter.NewsFragmentViewPagerAdapter) pager.getAdapter())
                .getItem(tab).getView().findViewById(R.id.news_list);
    }

    private int rows(int tab) {
        ListView lv = list(tab);
        // Returns 0 until the list has an adapter, so polling can begin before the first page
        // arrives.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /** The texts of the row at position in the tab's list, as shown. */
    private List<String> row(int tab, int position) {
        ListView lv = list(tab);
        return texts(lv.getAdapter().getView(position, null, lv), new ArrayList<>());
    }

    /**
     * Walks the view tree depth first, adding a view's text before its children's, with children
     * in index order; in a news row, index 0 is the title, 1 the sender and 2 the date.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private void tapTab(int tab) {
        ViewGroup strip = main.findViewById(R.id.news_screen_strip);
        // The strip's first child holds one view per tab, in tab order; performClick returns true
        // only when a click listener ran, so a tab without a listener fails here.
        assertTrue(((ViewGroup) strip.getChildAt(0)).getChildAt(tab).performClick());
    }

    /** A finger drag on the refresh view by dy pixels; then waits until the content has slid back. */
    private void pull(int dy) {
        View refresh = main.findViewById(R.id.home_layout);
        View content = main.findViewById(R.id.home_content_layout);
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All events share timestamp t and the center of the refresh view.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag first moves 40 pixels in the direction of dy before reaching the full distance:
        // for dy = -400, it goes to y - 40 and then to y - 400.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * 40, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        // The content must have been shifted by the drag; if not, the refresh view did not take
        // the gesture.
        assertNotEquals(0f, content.getTranslationY(), 0f);
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Each poll moves the main looper clock on by 1200 milliseconds so the slide-back and any
        // load it started can finish; polling ends once the content is back at zero.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
            return content.getTranslationY() == 0f;
        });
    }

    private void scrollToEnd() {
        View scroll = main.findViewById(R.id.home_content_layout);
        // Scrolls the content far down; the tests do this before every pull up that should load
        // more.
        scroll.scrollTo(0, 100000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newsRowsLoadMoreRefreshAndOpen() {
        startMain();
        waitFor(() -> rows(0) == 10);
        assertTrue(list(0).getHeight() > 0);
        assertEquals("校友总会章程修订说明", row(0, 0).get(0));
        scrollToEnd();
        pull(-400);
        // The second page holds two items, so a pull up at the bottom gives 10 + 2 = 12 rows.
        assertEquals(12, rows(0));
        main.findViewById(R.id.home_content_layout).scrollTo(0, 0);
        pull(400);
        // A pull down from the top replaces the list with the first page again, giving 10 rows.
        assertEquals(10, rows(0));

        ListView lv = list(0);
        lv.getAdapter().getView(1, null, lv).performClick();
        Intent intent = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 opens the detail page of its item, built from the stub server's origin.
        assertEquals(server.store().origin + "/news/pages/11", intent.getStringExtra("url"));
        NewsDetailActivity detail = start(NewsDetailActivity.class, intent);
        // The detail screen loads exactly the URL it was given.
        assertEquals(intent.getStringExtra("url"),
                shadowOf((WebView) detail.findViewById(R.id.news_detail_web)).getLastLoadedUrl());
    }

    @Test
    public void aRefreshTheServerFailsEndsWithAMessage() {
        startMain();
        waitFor(() -> rows(0) == 10);
        server.failing.add("GET /v1/news");
        try {
            pull(400);
        } finally {
            server.failing.remove("GET /v1/news");
        }
        // A failed reload shows the timeout toast and leaves the ten rows in place.
        assertEquals("连接超时,请刷新重试", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows(0));
    }

    @Test
    public void leavingWhileARefreshFailsDoesNotCrash() throws Exception {
        // The controller is kept so the screen can be paused, stopped and destroyed while a
        // request is under way.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor(() -> rows(0) == 10);
        int toasts = ShadowToast.shownToastCount();
        server.failing.add("GET /v1/news");
        try {
            ((XRefreshView) main.findViewById(R.id.home_layout)).startRefresh();
            // Real time passes here while the screen is still alive; the screen is then torn down
            // before the main looper runs what was posted.
            Thread.sleep(1000);
            controller.pause().stop().destroy();
            // Runs any work posted to the main thread after destroy.
            ShadowLooper.idleMainLooper();
        } finally {
            server.failing.remove("GET /v1/news");
        }
        // No toast appeared after the screen was gone.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void rowShowsFirstSenderAndChineseDate() {
        startMain();
        waitFor(() -> rows(0) == 10);
        // senders "校友总会,办公室", "计算机学院、数学学院", "机械学院，校友会", "校友总会 秘书处"
        String[][] shown = {{"校友总会", "2019年04月12日"}, {"计算机学院", "2019年04月11日"},
                {"机械学院", "2019年04月10日"}, {"校友总会", "2019年04月09日"}};
        // Each expected sender is the text before the first separator of the stored name, whether
        // that is an ASCII comma, an enumeration comma, a full-width comma or a space; each date
        // is in year-month-day form with Chinese units.
        for (int i = 0; i < shown.length; i++) {
            List<String> texts = row(0, i);
            assertEquals(shown[i][0], texts.get(1));
            assertEquals(shown[i][1], texts.get(2));
        }
    }

    @Test
    public void eachTabShowsItsTypeNewestFirst() {
        startMain();
        waitFor(() -> rows(0) > 0);
        // typeIds 2, 1, 3, 4, 5, 6, 7
        String[] newest = {"校友总会章程修订说明", "校庆期间校园开放安排公告", "校友在国际竞赛中获奖", "校友捐资设立奖学金",
                "校友会2018年大事记", "上海校友会举行年会", "校庆纪念品开始预订"};
        // Tab 0 is already showing after start, so only later tabs are tapped; each tab's first
        // row must carry its type's newest title.
        for (int tab = 0; tab < newest.length; tab++) {
            if (tab > 0) tapTab(tab);
            // Copied into an effectively final local so the lambda can read it.
            int t = tab;
            waitFor(() -> rows(t) > 0);
            assertEquals(newest[tab], row(tab, 0).get(0));
        }
    }

    @Test
    public void anEmptyPageIsAskedForAgain() throws Exception {
        startMain();
        waitFor(() -> rows(0) > 0);
        tapTab(6);
        // Tab 6 starts with two rows.
        waitFor(() -> rows(6) == 2);
        scrollToEnd();
        pull(-400);
        // The next page of that type is empty, so the count stays at two.
        assertEquals(2, rows(6));
        String seed = NewsApi.json(server);
        JSONObject changed = new JSONObject(seed);
        // nine older items: page 2 (ten a page) of the type now holds the oldest one
        for (int i = 1; i <= 9; i++) {
            // Ids run from 901 to 909 and dates from 2018-01-01 to 2018-01-09, so 旧闻1 is the
            // oldest of the 2 + 9 = 11 items of type 7.
            changed.getJSONArray("news").put(new JSONObject().put("id", 900 + i).put("typeId", 7).put("title", "旧闻" + i)
                    .put("sendDate", "2018-01-0" + i + " 09:00:00").put("sendName", "校友总会").put("cover", ""));
        }
        NewsApi.load(server, changed.toString());
        try {
            scrollToEnd();
            pull(-400);
        } finally {
            NewsApi.load(server, seed);
        }
        // The page that came back empty before is asked for again: two rows plus the single item
        // on page 2 make three, the last being 旧闻1.
        assertEquals(3, rows(6));
        assertEquals("旧闻1", row(6, 2).get(0));
    }

    private ViewPager bannerPager() {
        // The banner's first child is its ViewPager.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.news_banner)).getChildAt(0);
    }

    @Test
    public void bannerShowsTopNewsAndOpensOne() {
        startMain();
        waitFor(() -> bannerPager().getAdapter() != null);
        // The banner starts with three pages, and one of them shows the title checked next.
        assertEquals(3, bannerPager().getAdapter().getCount());
        assertTrue(texts(main.findViewById(R.id.news_banner), new ArrayList<>()).contains("校友在国际竞赛中获奖"));
        bannerPager().getChildAt(0).performClick();
        // Clicking the first banner page opens the detail URL of item 16.
        assertEquals(server.store().origin + "/news/pages/16", nextStarted().getStringExtra("url"));
    }

    @Test
    public void aRefreshWithoutTopNewsShowsTheDefaultCoverWhichOpensNothing() throws Exception {
        startMain();
        waitFor(() -> bannerPager().getAdapter() != null && bannerPager().getAdapter().getCount() == 3);
        String seed = NewsApi.json(server);
        JSONArray news = new JSONObject(seed).getJSONArray("news");
        // Clears the top flag on every item so the reload finds no top news.
        for (int i = 0; i < news.length(); i++) news.getJSONObject(i).put("top", false);
        // Only the news array is kept in the swapped JSON.
        NewsApi.load(server, new JSONObject().put("news", news).toString());
        try {
            pull(400);
            // With no top news, the banner falls back to a single page.
            waitFor(() -> bannerPager().getAdapter().getCount() == 1);
        } finally {
            NewsApi.load(server, seed);
        }
        bannerPager().getChildAt(0).performClick();
        // The default cover starts no screen when clicked.
        assertNull(nextStarted());
    }
}
