/*
 * Exercises the manager's audit screens against the stub server, logged in before each test as the
 * seeded manager account. Tests start the list and detail activities, wait for their data, press
 * accept or reject, and answer the reason dialog, which they find by its fragment tag. Results are
 * checked both in the activity (finishing, result code, result position) and on the server through
 * direct HTTP calls that bypass the app. The list test also checks the shared AuditLab lists
 * behind the two tabs; a detail result shrinks them by one row.
 */
package com.dalviren.fzuxiaoyoutong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.bean.AuditLab;
import com.dalviren.fzuxiaoyoutong.bean.AuditPersonBean;
import com.dalviren.fzuxiaoyoutong.module.audit.ReasonDialogFragment;
import com.dalviren.fzuxiaoyoutong.ui.activity.EnterpriseAuditInfoActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.EnterpriseDetailActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.ManageEnterpriseDetailActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.ManagePersonDetailActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.ManagerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManagerTest extends AppTest {

    @Before
    public void logInAsManager() {
        // Every test starts as the manager; a test that needs another role logs in again on top of
        // this session.
        login("13800000009", "admin123");
    }

    private RecyclerView list(ManagerActivity manager, int tab) {
        // Tab 0 holds person requests and tab 1 enterprise requests; the fragment returned by
        // getItem must already have its view created for the lookup to succeed.
        ViewPager pager = manager.findViewById(R.id.card_manage_slidingtab_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.audit_list);
    }

    /** The reason dialog shown under the tag. */
    private Dialog dialog(AppCompatActivity activity, String tag) {
        // Idles the main looper first so the transaction that shows the dialog fragment has run
        // and its tag can be found.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ReasonDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Types the reason into the dialog, confirms it and waits for the answer's toast. */
    private String confirm(Dialog dialog, String reason) {
        ((EditText) dialog.findViewById(R.id.reason_edit)).setText(reason);
        // performClick returns true only when a click listener is attached, so this also checks
        // the confirm button is wired.
        assertTrue(dialog.findViewById(R.id.reason_confirm).performClick());
        return waitForToast();
    }

    /**
     * The tests tell the accept, reject and unmatched-accept dialogs apart by this hint.
     */
    private static String hint(Dialog dialog) {
        return ((EditText) dialog.findViewById(R.id.reason_edit)).getHint().toString();
    }

    /** The server's answer to a GET, or to a POST of the JSON body. */
    private static JSONObject call(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A null body makes this a GET; otherwise enabling output turns it into a POST, sent with
        // no Content-Type header.
        if (json != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(json.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The whole body is read with the \A delimiter and parsed as one JSON object, so an
            // answer that is not JSON throws.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    @Test
    public void auditListsOpenTheDetailAndDropTheAuditedRow() {
        ManagerActivity manager = start(ManagerActivity.class);
        // Both tabs fill from AuditLab; waiting until both lists are non-empty keeps the count
        // checks from seeing an empty list.
        waitFor(() -> !AuditLab.get().personDataList.isEmpty() && !AuditLab.get().enterpriseDataList.isEmpty());
        RecyclerView persons = list(manager, 0);
        int rows = persons.getAdapter().getItemCount();
        assertEquals(AuditLab.get().personDataList.size(), rows);
        assertEquals(AuditLab.get().enterpriseDataList.size(), list(manager, 1).getAdapter().getItemCount());
        AuditPersonBean first = (AuditPersonBean) AuditLab.get().personDataList.get(0);
        // Rows follow AuditLab order, so child 0 shows the first person bean.
        assertEquals(first.getName(), ((TextView) persons.getChildAt(0).findViewById(R.id.audit_item_name)).getText().toString());

        assertTrue(persons.getChildAt(0).performClick());
        // The row opens the detail for a result, passing the record id as EXTRA_ID.
        Intent opened = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(ManagePersonDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(first.getId(), opened.getIntExtra(ManagePersonDetailActivity.EXTRA_ID, -1));

        // Returning RESULT_OK with position 0 removes that row: once the looper runs, the count
        // drops from rows to rows - 1 and the bean leaves AuditLab.
        shadowOf(manager).receiveResult(opened, Activity.RESULT_OK,
                new Intent().putExtra(ManagePersonDetailActivity.EXTRA_POSITION, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows - 1, persons.getAdapter().getItemCount());
        assertFalse(AuditLab.get().personDataList.contains(first));
    }

    @Test
    public void aUserWithoutAuditRightsIsToldAndNotBlocked() {
        // Logs in again as an ordinary alumnus, replacing the manager session from the @Before
        // step.
        login("13800000001", "abc123456");
        start(ManagerActivity.class);
        // The dialog shown at start is the loading dialog; after the failure toast it must have
        // been dismissed, not left over the screen.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("校友请求数据失败", waitForToast());
        assertFalse(loading.isShowing());
    }

    @Test
    public void acceptingAPersonWithTheCheckedRosterMatchCertifiesTheAccount() throws Exception {
        // seed record 2 (刘芳, account 13800000022) has one roster match
        ManagePersonDetailActivity detail = start(ManagePersonDetailActivity.class,
                ManagePersonDetailActivity.createIntent(context(), 2, 4));
        // createIntent takes record id 2 and list position 4; the 4 comes back unchanged in the
        // result checked below.
        RecyclerView matches = detail.findViewById(R.id.match_person);
        // One child means the single roster match has been loaded and bound.
        waitFor(() -> matches.getChildCount() == 1);
        assertEquals("刘芳", ((TextView) detail.findViewById(R.id.audit_name_tv1)).getText().toString());

        // Accept with no match checked still opens the dialog, but its hint warns that nothing is
        // selected; cancelling leaves the detail open for a second try.
        click(detail, R.id.accept_button);
        Dialog unmatched = dialog(detail, "accept");
        assertEquals("请输入通过理由(注意:目前没有勾选匹配对象)", hint(unmatched));
        assertTrue(unmatched.findViewById(R.id.reason_cancel).performClick());
        ((CheckBox) matches.getChildAt(0).findViewById(R.id.match_checkBox)).setChecked(true);
        // With the match checked, the plain hint appears and confirming sends the accept.
        click(detail, R.id.accept_button);
        Dialog matched = dialog(detail, "accept");
        assertEquals("请输入通过理由", hint(matched));
        assertEquals("操作成功", confirm(matched, "与学籍库一致"));

        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The starting position is echoed back so the list that opened the detail can drop that
        // row.
        assertEquals(4, shadowOf(detail).getResultIntent().getIntExtra(ManagePersonDetailActivity.EXTRA_POSITION, -1));
        // Logging in as the accepted account shows the server raised it to level 2 and gave it the
        // matched student id and real name.
        JSONObject user = call(server.base() + "/users/login", "{\"account\":\"13800000022\",\"password\":\"abc123456\"}")
                .getJSONObject("data");
        assertEquals(2, user.getInt("level"));
        assertEquals("M021105230", user.getString("studentId"));
        assertEquals("刘芳", user.getString("realName"));
    }

    @Test
    public void rejectingAPersonKeepsTheReasonAndLeavesTheLevel() throws Exception {
        // seed record 3 (黄志强, account 13800000023) has a match; the reject body carries no match
        ManagePersonDetailActivity detail = start(ManagePersonDetailActivity.class,
                ManagePersonDetailActivity.createIntent(context(), 3, 0));
        // Waits on the name, since the record arrives after the activity starts.
        waitFor(() -> "黄志强".equals(((TextView) detail.findViewById(R.id.audit_name_tv1)).getText().toString()));
        click(detail, R.id.reject_button);
        Dialog dialog = dialog(detail, "reject");
        assertEquals("请输入拒绝理由", hint(dialog));
        assertEquals("操作成功", confirm(dialog, "证明材料不清晰"));

        // Reads the record back directly to check the stored state and reason; the account's level
        // stays 0 because a rejection does not certify it.
        JSONObject record = call(server.base() + "/admin/aduitrecord/3", null).getJSONObject("data").getJSONObject("record");
        assertEquals("Reject", record.getString("state"));
        assertEquals("证明材料不清晰", record.getString("rejectReason"));
        assertEquals(0, server.store().account("13800000023").level());
    }

    @Test
    public void acceptingAnEnterpriseCertifiesIt() throws Exception {
        ManageEnterpriseDetailActivity detail = start(ManageEnterpriseDetailActivity.class,
                ManageEnterpriseDetailActivity.createIntent(context(), 1, 0));
        TextView unitName = detail.findViewById(R.id.setting_unit_name_tv1);
        // A non-empty unit name shows the record has loaded.
        waitFor(() -> unitName.getText().length() > 0);
        assertEquals("福州闽江软件有限公司", unitName.getText().toString());
        // Province and city share one view separated by a space, and the street address has its
        // own view.
        assertEquals("福建省 福州市", ((TextView) detail.findViewById(R.id.setting_adrr_tv1)).getText().toString());
        assertEquals("鼓楼区工业路523号", ((TextView) detail.findViewById(R.id.setting_adrr_detail_tv1)).getText().toString());

        click(detail, R.id.accept_button);
        assertEquals("操作成功", confirm(dialog(detail, "accept"), "资料齐全"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // After acceptance the identity record reads Accept and carries an alumniId, which the
        // rest of the test uses.
        JSONObject record = call(server.base() + "/alumniIdentity/info/1", null).getJSONObject("data");
        assertEquals("Accept", record.getString("state"));

        String id = record.getString("alumniId");
        EnterpriseDetailActivity page = start(EnterpriseDetailActivity.class,
                EnterpriseDetailActivity.createIntent(context(), id, "福州闽江软件有限公司"));
        TextView address = page.findViewById(R.id.enterprise_address);
        waitFor(() -> address.getText().length() > 0);
        // The enterprise page joins province, city and street into one line separated by spaces.
        assertEquals("福建省 福州市 鼓楼区工业路523号", address.getText().toString());
        assertEquals("民办企业", ((TextView) page.findViewById(R.id.enterprise_business_type)).getText().toString());
        JSONObject enterprise = call(server.base() + "/alumni/info/" + id, null).getJSONObject("data");
        // The alumni entry carries the same two picture disk names as the identity record.
        assertEquals(record.getString("acIdentityPicDiskName"), enterprise.getString("acPicDiskName"));
        assertEquals(record.getString("acTopPicDiskName"), enterprise.getString("topPicDiskName"));

        // A different account opens the audit form for that alumni id, and the form is filled in
        // from the existing entry.
        login("13800000031", "abc123456");
        EnterpriseAuditInfoActivity form = start(EnterpriseAuditInfoActivity.class,
                EnterpriseAuditInfoActivity.createIntentWithId(context(), 2, id));
        TextView detailAddress = form.findViewById(R.id.setting_adrr_detail_tv1);
        waitFor(() -> detailAddress.getText().length() > 0);
        assertEquals("鼓楼区工业路523号", detailAddress.getText().toString());
    }
}
