/*
 * Drives MainActivity's bottom tabs after a login. The tests cover the alumni-association contact
 * list (pinyin sticky headers, index bar jump, search filter and pull-to-refresh), a row and its
 * detail screen, the redirect of an uncertified user, and the shop tab. openTab logs in, starts
 * MainActivity and clicks the radio button whose text matches the title. openList then waits until
 * the adapter holds 15 associations and at least one row is laid out. Gestures are built as
 * MotionEvents and dispatched straight to a view.
 */
package com.dalviren.fzuxiaoyoutong;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.activity.ContactDetailActivity;
import com.dalviren.fzuxiaoyoutong.activity.FirstLevelCertificationActivity;
import com.dalviren.fzuxiaoyoutong.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qdx.indexbarlayout.IndexLayout;
import qdx.stickyheaderdecoration.NormalDecoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// tall enough for the first rows of the list
@Config(qualifiers = "h1000dp")
public class ContactsTest extends AppTest {

    /**
     * Defaults to 13800000001, the account that is not sent to certification.
     */
    private MainActivity openTab(String title) {
        return openTab("13800000001", title);
    }

    private MainActivity openTab(String phone, String title) {
        login(phone, "abc123456");
        MainActivity main = start(MainActivity.class);
        RadioGroup tabs = main.findViewById(R.id.main_tabs);
        // Clicks every radio button whose text equals the title. If none matches, the default tab
        // stays selected.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            if (title.equals(tab.getText().toString())) tab.performClick();
        }
        // Even with a condition that is already true, waitFor idles the main looper once, which
        // runs the work posted by the tab switch.
        waitFor(() -> true);
        return main;
    }

    private RecyclerView openList() {
        MainActivity main = openTab("通讯录");
        RecyclerView list = main.findViewById(R.id.alumni_association_contact_rv);
        // 15 is the number of associations the stub server returns. Also requiring a child view
        // makes sure rows are laid out before tests call getChildAt.
        waitFor(() -> list.getAdapter().getItemCount() == 15 && list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The header of each row, as the sticky headers show it. */
    private static List<String> headers(RecyclerView list) {
        // Assumes the sticky-header decoration is the first one added to the list. It asks for the
        // header name at every adapter position, not only at the visible ones.
        NormalDecoration headers = (NormalDecoration) list.getItemDecorationAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(headers.getHeaderName(i));
        return out;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime, and the meta state is 0. The event
        // goes directly to the view, not through the window.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void associationsByPinyinWithIndexSearchAndPullToRefresh() {
        RecyclerView list = openList();
        // pinyin order with the city lexicon: 长乐 CHANGLE, 长沙 CHANGSHA, 重庆 CHONGQING, 厦门 XIAMEN
        assertEquals(Arrays.asList("#", "B", "C", "C", "C", "F", "G", "H", "N", "P", "Q", "S", "S", "W", "X"), headers(list));
        // Position 0 falls under "#", so names starting with a digit sort first. Position 3 is the
        // second of the three C rows, which is 长沙 in the order above.
        assertEquals("85级校友联谊会", text(list.getChildAt(0), R.id.alumni_association_contact_name));
        assertEquals("长沙校友会", text(list.getChildAt(3), R.id.alumni_association_contact_name));

        // the index bar jumps to the last letter
        View bar = ((IndexLayout) list.getParent()).getIndexBar();
        // The headers hold twelve distinct letters (#, B, C, F, G, H, N, P, Q, S, W, X). If each
        // letter gets an equal share of the bar, 11.5/12 of its height is the middle of the
        // twelfth slot, which selects X.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 11.5f / 12);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * 11.5f / 12);
        waitFor(() -> true);
        // X is the last header, so after the jump the last row, position 14, must be visible.
        assertEquals(14, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());

        TextView search = list.getRootView().findViewById(R.id.search_view);
        // The query is padded with spaces yet still leaves four matching rows, under F, G, H and
        // Q.
        search.setText(" 州 ");
        waitFor(() -> true);
        assertEquals(Arrays.asList("F", "G", "H", "Q"), headers(list));

        // a pull far enough down loads the list again, which clears the search
        View refresh = list.getRootView().findViewById(R.id.alumni_association_contact_index_refresh);
        // A down at y=10 is followed by ten moves in 40-pixel steps from 40 to 400, making a
        // 390-pixel pull before the up.
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 10);
        for (int y = 40; y <= 400; y += 40) touch(refresh, MotionEvent.ACTION_MOVE, 100, y);
        touch(refresh, MotionEvent.ACTION_UP, 100, 400);
        // The reload brings back all 15 rows, and the empty search box shows the filter was
        // cleared.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void rowShowsNullsAsBlankAndOpensTheAssociation() {
        RecyclerView list = openList();
        // Row 2 is 长乐, the first C row. Its QQ line joins three group numbers with slashes and is
        // cut short with an ellipsis.
        View changle = list.getChildAt(2);
        assertEquals("官方qq群号:523456789/623456789/72345...", text(changle, R.id.alumni_association_contact_qq));
        // Rows 3 and 4 lack an address and a QQ number, so only the label is shown with nothing
        // after it.
        assertEquals("地址:", text(list.getChildAt(3), R.id.alumni_association_contact_addr));
        assertEquals("官方qq群号:", text(list.getChildAt(4), R.id.alumni_association_contact_qq));

        // Under Robolectric the row click only records the started intent. The detail activity is
        // then started by hand with that intent.
        changle.performClick();
        Intent intent = nextStarted();
        ContactDetailActivity detail = start(ContactDetailActivity.class, intent);
        assertEquals("校友会详情", ((TextView) detail.findViewById(R.id.contact_title_text)).getText().toString());
        assertEquals("长乐校友会", ((TextView) detail.findViewById(R.id.contact_name_text)).getText().toString());
        // The detail screen shows the same three numbers one per line instead of slash-separated.
        assertEquals("523456789\n623456789\n723456789",
                ((TextView) detail.findViewById(R.id.contact_school_qq_text)).getText().toString());
        // This association has no contact-person block, so that section is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.contact_person_ll).getVisibility());
    }

    @Test
    public void uncertifiedUserIsSentToCertification() {
        // The level-zero account opening 通讯录 is sent to first-level certification instead of
        // seeing the list.
        openTab("13800000000", "通讯录");
        assertEquals(FirstLevelCertificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shopTabShowsItsBannerAndList() {
        // isShown requires the view and all its ancestors to be visible, so this shows the shop
        // page really became the visible tab.
        MainActivity main = openTab("商城");
        assertTrue(main.findViewById(R.id.shop_banner).isShown());
        assertTrue(main.findViewById(R.id.shop_recycler).isShown());
    }
}
