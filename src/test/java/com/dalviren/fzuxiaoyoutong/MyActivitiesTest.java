/*
 * Drives the my-activities screen and the mine tab of the main screen through Robolectric against
 * a stub server. Data is set up with server calls before login, and the screens are then read
 * back. Helpers reach one pager page's list and open one row's map sheet. Rows are read by asking
 * an adapter for a view rather than waiting for layout. Server failures are switched on by adding
 * a method and path to server.failing, and they are removed in a finally block so later tests see
 * a working server.
 */
package com.dalviren.fzuxiaoyoutong;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.andview.refreshview.XRefreshView;
import com.dalviren.fzuxiaoyoutong.activity.FeedBackActivity;
import com.dalviren.fzuxiaoyoutong.activity.FirstLevelCertificationActivity;
import com.dalviren.fzuxiaoyoutong.activity.LoginActivity;
import com.dalviren.fzuxiaoyoutong.activity.MainActivity;
import com.dalviren.fzuxiaoyoutong.activity.MyActivityActivity;
import com.dalviren.fzuxiaoyoutong.activity.NavigationActivity;
import com.dalviren.fzuxiaoyoutong.adapter.MyActivityFragmentViewPagerAdater;
import com.dalviren.fzuxiaoyoutong.ui.activity.AboutActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.MineSettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyActivitiesTest extends ActivitiesBase {

    /**
     * Goes through the pager adapter's item for page i and that item's view, so it can be read
     * only once the page has a view; callers first wait for the list's adapter to be set.
     */
    private ListView tab(MyActivityActivity my, int i) {
        ViewPager pager = my.findViewById(R.id.my_activity_pager);
        return ((MyActivityFragmentViewPagerAdater) pager.getAdapter()).getItem(i).getView().findViewById(R.id.my_activity_lv);
    }

    /**
     * Clicks the row's follow control and returns the popup the shadow application saw last; the
     * test calls this again before each choice rather than reusing one sheet.
     */
    private PopupWindow mapSheet(View row) {
        row.findViewById(R.id.myactivity_fellowme).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void myActivitiesTabsNavigateAndRefreshOnReturn() throws Exception {
        int id = create("我的活动", 2, 3, 4, 0);
        signUp(id, ALUMNUS, 1);
        call("POST", "/users/activities/" + id + "/collect", ALUMNUS, new JSONObject());
        login(ALUMNUS, "abc123456");
        MyActivityActivity my = start(MyActivityActivity.class);
        // With the default user level the pager holds two pages; the last lines show that a level
        // of 3 in prefs gives three.
        assertEquals(2, ((ViewPager) my.findViewById(R.id.my_activity_pager)).getAdapter().getCount());
        waitFor(() -> tab(my, 0).getAdapter() != null);
        // Row 0 is built straight from the adapter with the list as parent, which works even if
        // the list has not laid out its children.
        View row = tab(my, 0).getAdapter().getView(0, null, tab(my, 0));
        assertEquals("我的活动", text(row, R.id.myactivity_body_info_title));

        // the map sheet: an app that is not installed, one that is, and the built-in route page
        mapSheet(row).getContentView().findViewById(R.id.baidumap_layout).performClick();
        // With no package of that name installed, the choice ends in this toast.
        assertEquals("您未安装百度地图", ShadowToast.getTextOfLatestToast());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Registering a PackageInfo with the shadow package manager is enough for the app to treat
        // the map as installed.
        shadowOf(context().getPackageManager()).installPackage(baidu);
        mapSheet(row).getContentView().findViewById(R.id.baidumap_layout).performClick();
        // The regex splits on "latlng:", a comma, "|name:" and "&", so a data string with
        // latlng:26.06,119.19|name:<place>&... gives the latitude at index 1, the longitude at 2
        // and the place name at 3; whatever precedes latlng: lands at index 0.
        String[] to = nextStarted().getDataString().split("latlng:|,|\\|name:|&");
        assertEquals(26.06, Double.parseDouble(to[1]), 1e-5);
        assertEquals(119.19, Double.parseDouble(to[2]), 1e-5);
        assertEquals("福州大学旗山校区", to[3]);
        mapSheet(row).getContentView().findViewById(R.id.othermap_layout).performClick();
        // The built-in route page is started with the intent the sheet produced; the asserted URL
        // puts longitude 119.19 in epointx and latitude 26.06 in epointy, the reverse of the
        // latlng order above.
        NavigationActivity nav = start(NavigationActivity.class, nextStarted());
        assertTrue(shadowOf((WebView) nav.findViewById(R.id.navigation_map)).getLastLoadedUrl().contains(
                "eword=" + Uri.encode("福州大学旗山校区") + "&epointx=119.19&epointy=26.06"));

        // a row opens the detail; a changed sign-up reloads the tab
        row.performClick();
        Intent toDetail = nextStarted();
        // The detail screen gets the activity id as an int extra named "url", with -1 as the
        // default when it is absent.
        assertEquals(id, toDetail.getIntExtra("url", -1));
        // Cancelling the sign-up on the server before returning is what makes a reload of tab 0
        // visible.
        call("DELETE", "/users/activities/" + id + "/sign_up", ALUMNUS, null);
        // Delivers an OK result with hasSigned set to true, as if the detail screen had returned.
        shadowOf(my).receiveResult(toDetail, Activity.RESULT_OK, new Intent().putExtra("hasSigned", true));
        // Either an empty list or a first row with another title shows that tab 0 was fetched
        // again after the cancelled sign-up.
        waitFor(() -> tab(my, 0).getAdapter().getCount() == 0 || !"我的活动".equals(
                text(tab(my, 0).getAdapter().getView(0, null, tab(my, 0)), R.id.myactivity_body_info_title)));

        ((ViewPager) my.findViewById(R.id.my_activity_pager)).setCurrentItem(1);
        waitFor(() -> tab(my, 1).getAdapter() != null);
        // The second page's rows use a different title view id from the first page's rows.
        assertEquals("我的活动", text(tab(my, 1).getAdapter().getView(0, null, tab(my, 1)), R.id.activity_body_info_title));

        prefs().edit().putInt("level", 3).apply();
        // The level is written before a new screen starts, and that new screen's pager has three
        // pages.
        assertEquals(3, ((ViewPager) start(MyActivityActivity.class).findViewById(R.id.my_activity_pager)).getAdapter().getCount());
    }

    @Test
    public void aRefreshTheServerFailsEndsAndMayLoadMoreAgain() throws Exception {
        signUp(create("刷新活动", 2, 3, 4, 0), ALUMNUS, 1);
        login(ALUMNUS, "abc123456");
        MyActivityActivity my = start(MyActivityActivity.class);
        waitFor(() -> tab(my, 0).getAdapter() != null);
        XRefreshView refresh = my.findViewById(R.id.my_activity_refresh);
        // Only the sign-up list request fails, matched by its /v1 path.
        server.failing.add("GET /v1/users/activities/sign_up");
        try {
            refresh.startRefresh();
            // A failed refresh ends with a generic error toast.
            assertEquals("未知错误", waitForToast());
        } finally {
            server.failing.remove("GET /v1/users/activities/sign_up");
        }
        // After the failed refresh, loading more is still enabled.
        assertTrue(refresh.getPullLoadEnable());
    }

    @Test
    public void mineTabShowsTheUserOpensItsScreensAndLogsOut() {
        login(ALUMNUS, "abc123456");
        MainActivity main = openTab("我的");
        assertEquals("陈思远", text(main, R.id.mine_name));
        assertEquals("2016年毕业", text(main, R.id.mine_introduce));
        // Each pair is a clickable entry on the mine tab and the activity class its click must
        // start, in click order.
        Object[][] entries = {{R.id.mine_layout_1, MineSettingActivity.class}, {R.id.mine_layout_1_1, MyActivityActivity.class},
                {R.id.mine_layout_3_1, FirstLevelCertificationActivity.class}, {R.id.mine_layout_share, FeedBackActivity.class},
                {R.id.mine_layout_3_4, AboutActivity.class}};
        // Started intents are kept so results can later be returned for a specific request: index
        // 0 is settings and index 2 is certification.
        Intent[] started = new Intent[entries.length];
        for (int i = 0; i < entries.length; i++) {
            click(main, (Integer) entries[i][0]);
            started[i] = nextStarted();
            assertEquals(((Class<?>) entries[i][1]).getName(), started[i].getComponent().getClassName());
        }
        // With an empty real name and a nickname in prefs, returning from settings shows the
        // nickname in the name field.
        prefs().edit().putString("realname", "").putString("nickName", "远方").apply();
        shadowOf(main).receiveResult(started[0], Activity.RESULT_OK, null);
        assertEquals("远方", text(main, R.id.mine_name));
        // The certification result carries name and graduation extras, and the name field then
        // shows the returned name.
        shadowOf(main).receiveResult(started[2], Activity.RESULT_OK, new Intent().putExtra("name", "陈思远").putExtra("graduation", "2016年毕业"));
        assertEquals("陈思远", text(main, R.id.mine_name));

        click(main, R.id.mine_login_out);
        // Logging out empties the shared prefs, opens the login screen and finishes the main
        // screen.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
