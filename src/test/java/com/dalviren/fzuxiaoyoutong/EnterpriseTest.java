/*
 * Drives the enterprise screens against the shared stub server. The tests cover the enterprise
 * page with logo saving and sharing, enterprise news detail, the news form's ordered checks,
 * preview and publishing, modifying and deleting news, and the enterprise certification form with
 * its legal statement. Tests act through the UI and then read the server's state back with plain
 * HTTP GETs through get, so each effect is checked where it lands. Dialog helpers wait for
 * SweetAlert dialogs and picker lists. openSheet, addPicture and takePhoto answer picture requests
 * as if the gallery or camera had replied, and result codes pass between screens by hand through
 * receiveResult.
 */
package com.dalviren.fzuxiaoyoutong;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.bean.EnterpriseActivityBean;
import com.dalviren.fzuxiaoyoutong.ui.activity.EnterpriseActivityDetailActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.EnterpriseActivityPreviewActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.EnterpriseAuditInfoActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.EnterpriseDetailActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.EnterpriseNewActivityActivity;
import com.umeng.socialize.ShareAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Scanner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnterpriseTest extends AppTest {
    /**
     * A relative path resolved against the working directory, copied wherever a picture file is
     * needed.
     */
    private static final String PICTURE = "stubs/server/seed/enterprise/news_cover.png";

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * showedToast matches any toast shown so far, not just the latest, so a later toast cannot
     * hide the one awaited.
     */
    private void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** GET of a stub server path, as the screens' server sees it. */
    private JSONObject get(String path) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token. try-with-resources closes the scanner and the stream under it.
        try (Scanner in = new Scanner(new URL(server.base() + path).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Taps 确定 of the SweetAlert dialog now showing. */
    private void confirm() {
        // Both conditions are required: the latest dialog must be a SweetAlertDialog and must be
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick());
        // Idles so the work posted by the confirm handler runs before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    /** Picks item of the SinglePicker now showing and confirms it. */
    private void pick(int item) {
        // Takes the first ListView found depth-first in the latest dialog's views.
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // performItemClick needs a row view, so one is built from the adapter. item serves as both
        // the position and the id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        // Relies on the picker layout: the list's parent's first child is the top bar, and its
        // child at index 2 is the confirm button.
        ViewGroup bar = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(0);
        assertTrue(bar.getChildAt(2).performClick());
    }

    /**
     * Searches depth-first in child order and returns the first match, or null if no ListView lies
     * under the view.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the add cell of a picture grid and chooses the gallery (tv_album) or the camera (tv_camera). */
    private Intent openSheet(Activity activity, int listId, int choice) {
        RecyclerView list = activity.findViewById(listId);
        // Idles first so the grid lays out its cells. The add cell is taken to be the last child.
        ShadowLooper.idleMainLooper();
        View add = list.getChildAt(list.getChildCount() - 1);
        assertTrue(add.findViewById(R.id.pic_item_img).performClick());
        // The latest popup is the picture sheet. The choice must dismiss it and start an activity
        // for result, whose intent is returned so the caller can answer it.
        PopupWindow sheet = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.getContentView().findViewById(choice).performClick());
        assertFalse(sheet.isShowing());
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Adds a picture from the gallery to the news form. */
    private void addPicture(Activity form, String name) throws Exception {
        Intent gallery = openSheet(form, R.id.pic_list, R.id.tv_album);
        File file = new File(form.getCacheDir(), name);
        // Copies the seed picture into the cache under the given name, replacing any earlier copy,
        // then answers the gallery request with a file URI to it.
        Files.copy(Paths.get(PICTURE), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void enterprisePageShowsTheEnterpriseAndSavesItsLogo() {
        // The logo is saved to the album, so write permission is granted before the screen starts.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EnterpriseDetailActivity activity = start(EnterpriseDetailActivity.class,
                EnterpriseDetailActivity.createIntent(context(), "1", "福州闽江软件有限公司"));
        // The name is filled only after the server answers, so non-empty text marks the page as
        // loaded.
        waitFor(() -> text(activity, R.id.enterprise_name).length() > 0);
        assertEquals("福州闽江软件有限公司", text(activity, R.id.enterprise_name));
        assertEquals("福建省 福州市 鼓楼区软件大道89号", text(activity, R.id.enterprise_address));
        assertEquals("企业法人", text(activity, R.id.enterprise_business_type));

        // The share button both saves the logo, as the toast shows, and records a share whose
        // media text contains the enterprise's description.
        click(activity, R.id.share_img);
        waitForToast("图片已保存到相册");
        assertTrue(ShareAction.lastShare.getMedia().toString().contains("由校友创办的软件企业"));
    }

    @Test
    public void enterprisePageRecreatedStillSavesItsLogo() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // recreate() tears down and rebuilds the activity after setup, and get() returns the new
        // instance. This checks that the save still works after a configuration change.
        EnterpriseDetailActivity activity = Robolectric.buildActivity(EnterpriseDetailActivity.class,
                EnterpriseDetailActivity.createIntent(context(), "1", "福州闽江软件有限公司")).setup().recreate().get();
        waitFor(() -> text(activity, R.id.enterprise_name).length() > 0);
        click(activity, R.id.share_img);
        waitForToast("图片已保存到相册");
    }

    @Test
    public void newsItemIsShownLikedOnceAndShared() {
        login("13800000001", "abc123456");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EnterpriseActivityDetailActivity activity = start(EnterpriseActivityDetailActivity.class,
                EnterpriseActivityDetailActivity.createIntent(context(), "1", 0, 0));
        waitFor(() -> text(activity, R.id.enterprise_activity_title).length() > 0);
        assertEquals("闽江软件2027届校园招聘", text(activity, R.id.enterprise_activity_title));
        assertEquals("2027-03-01 09:00 至 2027-03-31 18:00", text(activity, R.id.enterprise_activity_time));
        assertEquals("招聘类", text(activity, R.id.enterprise_activity_type));
        assertEquals("林晓婷", text(activity, R.id.enterprise_activity_contact_person));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.enterprise_activity_pic_list)).getAdapter().getItemCount());

        TextView likes = activity.findViewById(R.id.likes);
        // A like is detected by text colour: not red before, then red once the like is accepted.
        int red = activity.getResources().getColor(R.color.red);
        assertTrue(likes.getCurrentTextColor() != red);
        click(activity, R.id.likes);
        waitFor(() -> likes.getCurrentTextColor() == red);

        click(activity, R.id.share_img);
        // The shared link carries the item's /alumniActivity/1 path.
        assertTrue(ShareAction.lastShare.getMedia().toString().contains("/alumniActivity/1"));
    }

    @Test
    public void rejectedNewsShowsTheReasonAndIsModifiedWithItsOwnFields() throws Exception {
        // No login here. Record 3 is a rejected item, opened with other createIntent arguments
        // than the public view uses.
        EnterpriseActivityDetailActivity activity = start(EnterpriseActivityDetailActivity.class,
                EnterpriseActivityDetailActivity.createIntent(context(), "3", 2, 1));
        waitFor(() -> text(activity, R.id.fail_reason_text).length() > 0);
        assertEquals("优惠内容缺少有效期，请补充后重新提交", text(activity, R.id.fail_reason_text));
        assertEquals("2027-03-03 09:10", text(activity, R.id.applytime_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audit_fail_rl).getVisibility());

        click(activity, R.id.modifyinfo_btn);
        Intent modify = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The form receives the item as a Serializable under "data". Each field is compared with
        // the record's own values, and the first picture and tag are read from the server record.
        EnterpriseActivityBean bean = (EnterpriseActivityBean) modify.getSerializableExtra("data");
        JSONObject record = get("/alumniActivityRecord/info/3").getJSONObject("data");
        assertEquals(Arrays.asList("3", "校友专享软件优惠", "2027-03-15 00:00", "线上", "校友购买本公司软件可享八折优惠。",
                "林晓婷", "13800000003", record.getJSONArray("images").getString(0), record.getJSONArray("tags").getString(0)),
                Arrays.asList(bean.getId(), bean.getTitle(), bean.getTime(), bean.getAddr(), bean.getSummary(),
                        bean.getContact(), bean.getContactPhone(), bean.getPics().get(0), bean.getIds().get(0)));

        // Started with the modify intent, the form is titled 修改资讯 and prefilled from the bean.
        EnterpriseNewActivityActivity form = start(EnterpriseNewActivityActivity.class, modify);
        assertEquals("修改资讯", text(form, R.id.enterprise_new_activity_title_text));
        assertEquals("线上", text(form, R.id.activity_addr_tv1));
        assertEquals("13800000003", text(form, R.id.contact_number_tv1));

        // Returning code 100 from the form makes the detail screen finish and pass 100 on to its
        // own caller.
        shadowOf(activity).receiveResult(modify, 100, null);
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
    }

    @Test
    public void newsFormChecksInOrderThenPublishesForAudit() throws Exception {
        login("13800000003", "abc123456");
        EnterpriseNewActivityActivity form = start(EnterpriseNewActivityActivity.class);
        // Each row holds a field, the toast expected when previewing while that field is still
        // missing or wrong, and the text to type, or null when the value is picked rather than
        // typed. The phone row appears twice: seven digits first, to trigger the 11-digit length
        // check, then a full number.
        Object[][] steps = {
                {R.id.activity_title_tv1, "别着急，标题还没填写呢", "企业开放日"},
                {R.id.start_activity_time_tv1, "别着急，时间还没填写呢", "2027-07-01 09:00"},
                {R.id.activity_addr_tv1, "别着急，地址还没填写呢", "软件大道89号"},
                {R.id.contact_person_tv1, "别着急，联系人还没填写呢", "林晓婷"},
                {R.id.contact_number_tv1, "别着急，联系人号码还没填写呢", "1380000"},
                {R.id.contact_number_tv1, "手机号长度必须为11位哦", "13800000003"},
                {R.id.activity_type_tv1, "别着急，类型还没选择呢", null},
                {R.id.activity_summary, "别着急，内容还没填写呢", "参观研发中心"},
                {R.id.pic_list, "别着急，资讯封面还没选择呢", null}};
        for (Object[] step : steps) {
            // Previewing before each fill shows the checks run in row order, each field
            // complaining only after all earlier ones pass.
            click(form, R.id.preview_btn);
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
            if (step[2] != null) type(form, (Integer) step[0], (String) step[2]);
            // The type is set through its picker, and pick(1) chooses the second option, 合作类, as
            // asserted after the loop.
            if (step[0].equals(R.id.activity_type_tv1)) {
                click(form, R.id.activity_type_tv1);
                pick(1);
            }
        }
        assertEquals("合作类", text(form, R.id.activity_type_tv1));
        // The cover check is the last row and has no typed value, so the two pictures are added
        // after the loop.
        addPicture(form, "cover.png");
        addPicture(form, "second.png");

        click(form, R.id.preview_btn);
        // The preview is started for result, and the preview activity is then started by hand with
        // that intent.
        Intent previewIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        EnterpriseActivityPreviewActivity preview = start(EnterpriseActivityPreviewActivity.class, previewIntent);
        assertEquals("资讯类型：合作类", text(preview, R.id.enterprise_activity_type));
        click(preview, R.id.post_button);
        // Posting asks for confirmation. After the server accepts, the preview sets RESULT_OK, and
        // the finish button of its audit popup closes it.
        confirm();
        waitFor(() -> shadowOf(preview).getResultCode() == Activity.RESULT_OK);
        PopupWindow audit = shadowOf(preview.getApplication()).getLatestPopupWindow();
        assertTrue(audit.getContentView().findViewById(R.id.finish_button).performClick());
        assertTrue(preview.isFinishing());

        // Handing RESULT_OK back to the form makes the form report RESULT_MODIFIED to its own
        // caller.
        shadowOf(form).receiveResult(previewIntent, Activity.RESULT_OK, null);
        assertEquals(EnterpriseNewActivityActivity.RESULT_MODIFIED, shadowOf(form).getResultCode());
        // The new item is record 6. It exists as an audit record with both pictures, but the
        // public path answers 404, so it is not published yet.
        JSONObject record = get("/alumniActivityRecord/info/6").getJSONObject("data");
        assertEquals("企业开放日", record.getString("title"));
        assertEquals(2, record.getJSONArray("images").length());
        assertEquals(404, get("/alumniActivity/6").getInt("code"));
    }

    /** Opens the news form from the item's detail screen through its modify button. */
    private Intent modifyIntent(EnterpriseActivityDetailActivity detail) {
        // A non-empty title marks the item as loaded before modify is tapped.
        waitFor(() -> text(detail, R.id.enterprise_activity_title).length() > 0);
        click(detail, R.id.modifyinfo_btn);
        return shadowOf(detail).getNextStartedActivityForResult().intent;
    }

    @Test
    public void modifiedNewsKeepsItsCoverFirstAddsTheNewPictureAndWaitsForAudit() throws Exception {
        login("13800000003", "abc123456");
        JSONArray before = get("/alumniActivityRecord/info/4").getJSONObject("data").getJSONArray("tags");
        EnterpriseActivityDetailActivity detail = start(EnterpriseActivityDetailActivity.class,
                EnterpriseActivityDetailActivity.createIntent(context(), "4", 0, 1));
        EnterpriseNewActivityActivity form = start(EnterpriseNewActivityActivity.class, modifyIntent(detail));
        addPicture(form, "third.png");
        click(form, R.id.preview_btn);
        EnterpriseActivityPreviewActivity preview = start(EnterpriseActivityPreviewActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent);
        click(preview, R.id.post_button);
        confirm();
        waitFor(() -> shadowOf(preview).getResultCode() == Activity.RESULT_OK);

        // Three tags afterwards, with the first two unchanged: the existing pictures keep their
        // order and the new one is appended last.
        JSONArray after = get("/alumniActivityRecord/info/4").getJSONObject("data").getJSONArray("tags");
        assertEquals(3, after.length());
        assertEquals(before.getString(0), after.getString(0));
        assertEquals(before.getString(1), after.getString(1));
        // The modified item is absent from the public path, so it is waiting for audit.
        assertEquals(404, get("/alumniActivity/4").getInt("code"));
    }

    @Test
    public void acceptedNewsIsDeletedFromTheFormWhichClosesWith100() throws Exception {
        login("13800000003", "abc123456");
        EnterpriseActivityDetailActivity detail = start(EnterpriseActivityDetailActivity.class,
                EnterpriseActivityDetailActivity.createIntent(context(), "5", 0, 1));
        Intent modify = modifyIntent(detail);
        EnterpriseNewActivityActivity form = start(EnterpriseNewActivityActivity.class, modify);
        // Record 5 opens the form with its delete button visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.delete_button).getVisibility());
        click(form, R.id.delete_button);
        confirm();
        // The form finishes with result 100 once the deletion goes through, and the public path
        // then answers 404.
        waitFor(form::isFinishing);
        assertEquals(100, shadowOf(form).getResultCode());
        assertEquals(404, get("/alumniActivity/5").getInt("code"));
        // As with the rejected item, code 100 makes the detail screen finish too.
        shadowOf(detail).receiveResult(modify, 100, null);
        assertTrue(detail.isFinishing());
    }

    /** The camera writes its photo where the form asked (a device's external storage for FileProvider). */
    private void takePhoto(Activity form, int listId) throws Exception {
        Intent camera = openSheet(form, listId, R.id.tv_camera);
        // Puts the seed picture at output.jpg in the external cache before answering RESULT_OK
        // with no data, so the form finds the photo at the path it requested.
        Files.copy(Paths.get(PICTURE), new File(form.getExternalCacheDir(), "output.jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void certificationFormChecksInOrderThenAppliesOnceTheStatementIsAgreed() throws Exception {
        // Sets the external storage root to the parent of the app's external cache, so the camera
        // file used by takePhoto lies under external storage.
        ShadowEnvironment.setExternalStorageDirectory(context().getExternalCacheDir().getParentFile().toPath());
        login("13800000001", "abc123456");
        EnterpriseAuditInfoActivity form = start(EnterpriseAuditInfoActivity.class,
                EnterpriseAuditInfoActivity.createIntent(context(), 0));
        // Each row pairs the toast expected when posting with that field still missing or wrong,
        // and the Step that fills it. Steps are lambdas because some open pickers or take photos
        // instead of typing.
        Object[][] steps = {
                {"别着急，企业名称还没填写呢", (Step) () -> type(form, R.id.setting_unit_name_tv1, "福州校友科技有限公司")},
                {"别着急，地址还没选择呢", (Step) () -> {
                    click(form, R.id.setting_adrr_tv1);
                    ListView cities = findList(((DialogFragment) form.getSupportFragmentManager()
                            .findFragmentByTag("CityPicker")).getDialog().getWindow().getDecorView());
                    // Clicks position 10 of the city list with a null view, which leads to the 福建
                    // 福州 checked after the loop.
                    cities.performItemClick(null, 10, 10);
                }},
                {"别着急，证件类型还没选择呢", (Step) () -> {
                    click(form, R.id.certificates_type_tv1);
                    pick(0);
                }},
                {"别着急，证件号还没填写呢", (Step) () -> type(form, R.id.certificates_number_tv1, "91350100MA0000001X")},
                {"别着急，成立时间还没选择呢", (Step) () -> {
                    // The date dialog is accepted with its preset date, and idling runs the
                    // handler that fills the field.
                    click(form, R.id.build_time_tv1);
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    ShadowLooper.idleMainLooper();
                }},
                {"别着急，机构类型还没选择呢", (Step) () -> {
                    click(form, R.id.institution_type_tv1);
                    // Option 4 of the institution types is 民办企业, as asserted below.
                    pick(4);
                }},
                {"别着急，联系人还没填写呢", (Step) () -> type(form, R.id.contact_person_tv1, "陈思远")},
                {"别着急，联系人号码还没填写呢", (Step) () -> type(form, R.id.contact_number_tv1, "1380000")},
                {"手机号长度必须为11位哦", (Step) () -> type(form, R.id.contact_number_tv1, "13800000001")},
                {"别着急，企业证件照还没选择呢", (Step) () -> takePhoto(form, R.id.enterprise_audit_pics)},
                {"别着急，企业logo还没选择呢", (Step) () -> takePhoto(form, R.id.enterprise_audit_logo_pics)}};
        for (Object[] step : steps) {
            // Posting before each step shows the checks run in row order.
            click(form, R.id.post_button);
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            ((Step) step[1]).run();
        }
        assertEquals("福建 福州", text(form, R.id.setting_adrr_tv1));
        assertEquals("民办企业", text(form, R.id.institution_type_tv1));

        click(form, R.id.post_button);
        // With every field valid, posting first asks for confirmation and then shows a second
        // SweetAlert holding the legal statement.
        confirm();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        TextView statement = ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        assertTrue(statement.getText().toString().startsWith("法律声明：本人承诺"));
        // Counts the stored files by probing ids 1, 2, … until one is null. The check after
        // agreeing can then prove that no new file was uploaded.
        int files = 0;
        while (server.store().file(files + 1) != null) files++;
        // Agreeing to the statement submits the application, which shows the upload toast and
        // closes the form.
        confirm();
        waitForToast("上传成功");
        assertTrue(form.isFinishing());
        // agreeing sends the pictures already uploaded
        assertNull(server.store().file(files + 1));
        // waits for the manager's audit, with the uploaded licence and logo
        JSONArray pending = get("/alumniIdentity/list").getJSONArray("data");
        // The new application is taken to be the last entry of the pending list.
        JSONObject last = pending.getJSONObject(pending.length() - 1);
        assertEquals("福州校友科技有限公司", last.getString("name"));
        JSONObject record = get("/alumniIdentity/info/" + last.getString("id")).getJSONObject("data");
        // Both picture fields must hold http URLs, meaning the licence and logo were uploaded.
        assertTrue(record.getString("acIdentityPicDiskName").startsWith("http"));
        assertTrue(record.getString("acTopPicDiskName").startsWith("http"));
    }

    @Test
    public void certifiedEnterpriseIsEditedAndARejectedOneMayApplyAgain() throws Exception {
        login("13800000003", "abc123456");
        EnterpriseAuditInfoActivity form = start(EnterpriseAuditInfoActivity.class,
                EnterpriseAuditInfoActivity.createIntentWithId(context(), 2, "1"));
        // A non-empty name marks the certified record as loaded from the server.
        waitFor(() -> text(form, R.id.setting_unit_name_tv1).length() > 0);
        assertEquals("审核成功", text(form, R.id.enterprise_audit_info_title_text));
        // The address is split into province and city in one field and the street in the detail
        // field. On save they are joined with a space, as read back below.
        assertEquals("福建省 福州市", text(form, R.id.setting_adrr_tv1));
        assertEquals("鼓楼区软件大道89号", text(form, R.id.setting_adrr_detail_tv1));
        type(form, R.id.contact_person_tv1, "王建国");
        click(form, R.id.post_button);
        confirm();
        waitForToast("上传成功");
        JSONObject saved = get("/alumni/info/1").getJSONObject("data");
        assertEquals("王建国", saved.getString("contactPerson"));
        assertEquals("福建省 福州市 鼓楼区软件大道89号", saved.getString("address"));

        // For a rejected application the form table stays hidden until audit_again_button is
        // tapped.
        EnterpriseAuditInfoActivity rejected = start(EnterpriseAuditInfoActivity.class,
                EnterpriseAuditInfoActivity.createIntent(context(), 3));
        assertEquals(View.GONE, rejected.findViewById(R.id.audit_table).getVisibility());
        click(rejected, R.id.audit_again_button);
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.audit_table).getVisibility());
    }

    /**
     * Lets steps throw checked exceptions, which Runnable cannot do. takePhoto throws Exception.
     */
    private interface Step {
        void run() throws Exception;
    }
}
