/*
 * Exercises the card screens for different stub-server users: the two pages of the management
 * pager, the certification path for a level-zero user, the one-card application dialog, and the
 * alumni card pager with its save and share sheet. Each test first logs in through AppTest, which
 * waits until an access token is stored, and only then starts the screen under test. The helpers
 * read one page of a ViewPager by asking its adapter for the fragment at an index. They also join
 * the adapter's page titles into one space-separated string so a whole tab strip can be compared
 * at once.
 */
package com.dalviren.fzuxiaoyoutong;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.activity.CardManageActivity;
import com.dalviren.fzuxiaoyoutong.activity.OneCardSolutionApplyActivity;
import com.dalviren.fzuxiaoyoutong.fragment.ApplyCardSuccessFragment;
import com.dalviren.fzuxiaoyoutong.ui.activity.AlumniCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardsTest extends AppTest {
    /**
     * Gets the Fragment at index through the adapter's instantiateItem and returns its root view,
     * so assertions can look inside one page without swiping the pager.
     */
    private static View page(FragmentActivity activity, int id, int index) {
        ViewPager pager = activity.findViewById(id);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return page.getView();
    }

    /**
     * Appends every title followed by a space and trims the final space, so pages titled A and B
     * give "A B". A null title would show up as "null", because StringBuilder appends it that way.
     */
    private static String titles(ViewPager pager) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            s.append(pager.getAdapter().getPageTitle(i)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void cardManageShowsMailPanelAndOneCardTimeline() {
        // This account is not the level-zero one used below, so its alumni page shows the mail
        // panel rather than the certificate entry.
        login("13800000001", "abc123456");
        CardManageActivity activity = start(CardManageActivity.class);
        assertEquals("校友卡 一卡通", titles(activity.findViewById(R.id.card_manage_slidingtab_pager)));
        assertTrue(shadowOf(activity).getOptionsMenu() != null);

        View alumni = page(activity, R.id.card_manage_slidingtab_pager, 0);
        assertEquals(View.VISIBLE, alumni.findViewById(R.id.alumni_card_mail_card_ll).getVisibility());
        assertEquals(View.INVISIBLE, alumni.findViewById(R.id.alumni_card_to_certificate_ll).getVisibility());

        // Page 1 is the one-card page. getChildAt(0) works only because setup has already laid out
        // the rows.
        RecyclerView timeline = page(activity, R.id.card_manage_slidingtab_pager, 1).findViewById(R.id.one_card_solution_rv);
        assertEquals(4, timeline.getAdapter().getItemCount());
        assertEquals("已提交审核", ((TextView) timeline.getChildAt(0).findViewById(R.id.one_card_solution_item_title)).getText());
    }

    @Test
    public void levelZeroIsSentToCertificationAndHasNoAlumniCard() {
        // 13800000000 is the level-zero account, so both pages swap the panels the other way
        // round.
        login("13800000000", "abc123456");
        CardManageActivity manage = start(CardManageActivity.class);
        View alumni = page(manage, R.id.card_manage_slidingtab_pager, 0);
        assertEquals(View.VISIBLE, alumni.findViewById(R.id.alumni_card_to_certificate_ll).getVisibility());
        assertEquals(View.INVISIBLE, alumni.findViewById(R.id.alumni_card_mail_card_ll).getVisibility());

        // The activity is started directly rather than from the manage screen. For this user it
        // shows the toast and finishes during setup, so isFinishing is already true when checked.
        AlumniCardActivity cards = start(AlumniCardActivity.class);
        assertEquals("您暂未认证校友身份", ShadowToast.getTextOfLatestToast());
        assertTrue(cards.isFinishing());
    }

    @Test
    public void levelZeroOneCardPageOffersTheCertificateEntry() {
        login("13800000000", "abc123456");
        View oneCard = page(start(CardManageActivity.class), R.id.card_manage_slidingtab_pager, 1);
        assertEquals(View.VISIBLE, oneCard.findViewById(R.id.one_card_solution_to_certificate_card_ll).getVisibility());
        assertEquals(View.INVISIBLE, oneCard.findViewById(R.id.one_card_solution__mail_card_ll).getVisibility());
    }

    @Test
    public void applyingForAOneCardShowsTheSuccessDialog() {
        login("13800000001", "abc123456");
        OneCardSolutionApplyActivity activity = start(OneCardSolutionApplyActivity.class);
        // No waitFor follows, so the dialog fragment tagged apply_success must be added and
        // showing by the time the looper idle inside click returns.
        click(activity, R.id.one_card_solution_apply__button);
        ApplyCardSuccessFragment dialog = (ApplyCardSuccessFragment) activity.getSupportFragmentManager().findFragmentByTag("apply_success");
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void alumniCardsOnePagePerIdentitySavedAndShared() throws Exception {
        // A device's layout: Pictures under the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // This account has two identities plus a physical card, which gives the three page titles
        // checked below.
        login("13800000003", "abc123456");
        AlumniCardActivity activity = start(AlumniCardActivity.class);
        ViewPager pager = activity.findViewById(R.id.alumni_card_pager);
        // The adapter is set only after the card data comes back, so the titles can be read only
        // once it exists.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("本科 硕士 校友实体卡", titles(pager));

        // Page 1 is the second identity, whose name, student number and grade fill the card
        // fields.
        View card = page(activity, R.id.alumni_card_pager, 1);
        assertEquals("林晓婷", ((TextView) card.findViewById(R.id.alumni_card_page_name)).getText().toString());
        assertEquals("M061010023", ((TextView) card.findViewById(R.id.alumni_card_page_stunum)).getText().toString());
        assertEquals("2010", ((TextView) card.findViewById(R.id.alumni_card_page_grade)).getText().toString());

        // A long press on the card opens a popup sheet. Choosing tv_album saves the card image,
        // shows a toast and dismisses the sheet.
        assertTrue(card.findViewById(R.id.alumni_card_page_card).performLongClick());
        PopupWindow sheet = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // This is the class's own View overload of click, which does not idle the looper. The
        // toast and the dismissal therefore have to happen inside the click itself.
        click(sheet.getContentView(), R.id.tv_album);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        // The sheet is fetched again because the second long press opens a new popup. Here
        // tv_camera shares the card: it starts a chooser for result that wraps an ACTION_SEND
        // intent.
        assertTrue(card.findViewById(R.id.alumni_card_page_card).performLongClick());
        sheet = shadowOf(activity.getApplication()).getLatestPopupWindow();
        click(sheet.getContentView(), R.id.tv_camera);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Returning RESULT_OK to the chooser request is what produces the share-success toast.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Asserts only that a click listener ran. Unlike AppTest.click, it takes any root view, such
     * as a popup's content, and does not idle the looper.
     */
    private void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }
}
