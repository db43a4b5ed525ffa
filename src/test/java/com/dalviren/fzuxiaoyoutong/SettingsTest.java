/*
 * Checks the profile settings screens against the shared server: each test logs in, opens a
 * screen, waits until the profile has filled it, then edits through taps, popups and simulated
 * activity results before tapping save. Outcomes are read from toasts, the saved preferences, the
 * started Intents and the server's file store. settings gives each test a fresh account, choose
 * taps a row of the latest popup, and changeTheGenderAndGoBack leaves an unsaved edit so that back
 * must ask first. Both the ui.activity screen and the older one in the activity package are
 * covered, as is choosing an alumni association.
 */
package com.dalviren.fzuxiaoyoutong;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.activity.BindAnotherTelActivity;
import com.dalviren.fzuxiaoyoutong.activity.EditWorkInfoActivity;
import com.dalviren.fzuxiaoyoutong.activity.ModifyPswActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.MineSettingActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.SelectAlumniActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /** Logs a new user in and opens the settings screen once /users/info has filled it. */
    private MineSettingActivity settings(String phone) throws Exception {
        // A separate phone per test keeps each test's saved profile apart on a server shared by
        // the whole run.
        server.store().addAccount(phone, "abc123456");
        login(phone, "abc123456");
        MineSettingActivity screen = start(MineSettingActivity.class);
        // The profile arrives asynchronously; comparing or saving before the name field fills
        // would act on an empty form.
        waitFor(() -> ((TextView) screen.findViewById(R.id.setting_name_tv1)).getText().length() > 0);
        return screen;
    }

    /** Taps a row of the bottom sheet that is showing. */
    private void choose(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // performClick returns true only when the row has a click listener, so a row that does
        // nothing fails here.
        assertTrue(popup.getContentView().findViewById(id).performClick());
    }

    /** Picks 男 for a user whose gender is 保密, then taps back: the screen stays, asking first. */
    private void changeTheGenderAndGoBack(Activity screen) {
        click(screen, R.id.setting_sex_tv1);
        // In the gender sheet this row gives 男, which the older-screen test later reads from
        // preferences.
        choose(R.id.baidumap_layout);
        ProfileTest.back(screen, R.id.setting_title);
        // The unsaved gender change makes back ask first instead of finishing.
        assertFalse(screen.isFinishing());
    }

    /**
     * Native graphics lets the app decode and compress the cropped picture; the upload name
     * checked at the end starts with compress_.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesTheProfileWithANewAvatar() throws Exception {
        MineSettingActivity screen = settings("13900000501");
        // A user without a real name sees the nickname label.
        assertEquals("昵称", ((TextView) screen.findViewById(R.id.setting_name_tv)).getText().toString());
        type(screen, R.id.setting_name_tv1, "海风");
        type(screen, R.id.setting_qqnumber_tv1, "123456");
        ((SwitchCompat) screen.findViewById(R.id.is_visual)).setChecked(false);
        // The visibility switch turned off above is saved as "0"; the gaodemap_layout row picks 女.
        click(screen, R.id.setting_sex_tv1);
        choose(R.id.gaodemap_layout);
        // avatar: gallery, then the crop writes small.jpg
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage permission is granted before the avatar row is tapped so that the album choice
        // can go ahead.
        click(screen, R.id.setting_headimg_r1);
        choose(R.id.tv_album);
        // picked.jpg holds three bytes and is only the gallery's answer; the crop's output
        // small.jpg is a real PNG copied from a path relative to the working directory, and must
        // exist before the crop result arrives.
        File picked = new File(screen.getExternalCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        Files.copy(Paths.get("stubs/server/seed/news/cover_blue.png"), new File(screen.getExternalCacheDir(), "small.jpg").toPath());
        // The first started activity is the gallery; answering it with picked.jpg makes the screen
        // start the crop, which the next line answers with no data, so the app reads small.jpg.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        click(screen, R.id.modifyinfo_btn);
        // The save finishes only after the avatar upload and the profile update, so the toast is
        // waited for.
        assertEquals("修改成功", waitForToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("海风", prefs().getString("nickName", ""));
        assertEquals("女", prefs().getString("gender", ""));
        assertEquals("123456", prefs().getString("qq", ""));
        assertEquals("0", prefs().getString("isvisual", ""));
        String avatar = prefs().getString("headPicUrl", "");
        // The avatar url points at the server's raw files: the base with /v1 replaced by
        // /files/raw/, followed by the file id.
        assertTrue(avatar.startsWith(server.base().replace("/v1", "/files/raw/")));
        assertTrue(server.store().file(Integer.parseInt(avatar.substring(avatar.lastIndexOf('/') + 1))).name.startsWith("compress_"));
    }

    @Test
    public void aPictureFromDownloadsGoesToTheCrop() throws Exception {
        MineSettingActivity screen = settings("13900000505");
        File picked = new File(screen.getExternalCacheDir(), "download.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadowOf(screen).callOnActivityResult(MineSettingActivity.REQUEST_PICK_IMAGE, Activity.RESULT_OK,
                new Intent().setData(downloadsDocument(picked)));
        // A Downloads document goes to the crop rather than straight to the avatar.
        assertEquals(MineSettingActivity.REQUEST_CROP, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        // nothing is changed until the crop returns
        click(screen, R.id.modifyinfo_btn);
        // The avatar changes only when the crop returns, so saving now finds nothing changed.
        assertEquals("您未修改任何信息,无需保存", waitForToast());
    }

    @Test
    public void aCertifiedUserSeesTheRealNameLabelledAsName() {
        login("13800000001", "abc123456");
        MineSettingActivity screen = start(MineSettingActivity.class);
        waitFor(() -> ((TextView) screen.findViewById(R.id.setting_name_tv1)).getText().length() > 0);
        // A certified account shows the real-name label and its real name instead of the nickname.
        assertEquals("姓名", ((TextView) screen.findViewById(R.id.setting_name_tv)).getText().toString());
        assertEquals("陈思远", ((TextView) screen.findViewById(R.id.setting_name_tv1)).getText().toString());
    }

    @Test
    public void asksBeforeDroppingEditsAndSavesOnlyChanges() throws Exception {
        MineSettingActivity screen = settings("13900000502");
        // Saving an untouched profile only reports that nothing changed.
        click(screen, R.id.modifyinfo_btn);
        assertEquals("您未修改任何信息,无需保存", waitForToast());
        changeTheGenderAndGoBack(screen);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // Cleared so that the toast read next comes from the following save.
        ShadowToast.reset();
        // A QQ number with a letter is rejected with a format message.
        type(screen, R.id.setting_qqnumber_tv1, "12a45");
        click(screen, R.id.modifyinfo_btn);
        assertEquals("QQ格式有误", waitForToast());
        // A second screen with no edits finishes on back without asking.
        MineSettingActivity unchanged = start(MineSettingActivity.class);
        waitFor(() -> ((TextView) unchanged.findViewById(R.id.setting_name_tv1)).getText().length() > 0);
        ProfileTest.back(unchanged, R.id.setting_title);
        assertTrue(unchanged.isFinishing());
    }

    @Test
    public void theOlderSettingsScreenCropsAPickedPictureFirstAndKeepsAnEditThroughBack() throws Exception {
        server.store().addAccount("13900000504", "abc123456");
        login("13900000504", "abc123456");
        com.dalviren.fzuxiaoyoutong.activity.MineSettingActivity screen = start(com.dalviren.fzuxiaoyoutong.activity.MineSettingActivity.class);
        File picked = new File(screen.getExternalCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        // On the older screen a picked picture is first sent to the crop under CROP_REQUEST_CODE.
        shadowOf(screen).callOnActivityResult(com.dalviren.fzuxiaoyoutong.activity.MineSettingActivity.CHOOSE_PHOTO,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(com.dalviren.fzuxiaoyoutong.activity.MineSettingActivity.CROP_REQUEST_CODE,
                shadowOf(screen).getNextStartedActivityForResult().requestCode);
        click(screen, R.id.modifyinfo_btn);
        assertEquals("您未修改任何信息,无需保存", waitForToast());

        // The edit survives the back prompt, so the save below succeeds and stores 男.
        changeTheGenderAndGoBack(screen);
        ShadowToast.reset();
        click(screen, R.id.modifyinfo_btn);
        assertEquals("修改成功", waitForToast());
        assertEquals("男", prefs().getString("gender", ""));
    }

    @Test
    public void rowsOpenThePhonePasswordWorkAndAssociationScreens() throws Exception {
        MineSettingActivity screen = settings("13900000503");
        // The phone row opens BindAnotherTelActivity; the newTel extra of its result replaces the
        // shown number without a save.
        click(screen, R.id.setting_phonenumber_tv1);
        Intent phone = shadowOf(screen).getNextStartedActivity();
        assertEquals(BindAnotherTelActivity.class.getName(), phone.getComponent().getClassName());
        shadowOf(screen).receiveResult(phone, Activity.RESULT_OK, new Intent().putExtra("newTel", "13900000599"));
        assertEquals("13900000599", ((TextView) screen.findViewById(R.id.setting_phonenumber_tv1)).getText().toString());
        click(screen, R.id.modify_password_r1);
        assertEquals(ModifyPswActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(screen, R.id.modify_work_addr_r1);
        assertEquals(EditWorkInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(screen, R.id.modify_belong_r1);
        assertEquals(SelectAlumniActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void choosesTheAlumniAssociation() throws Exception {
        server.store().addAccount("13900000504", "abc123456");
        login("13900000504", "abc123456");
        SelectAlumniActivity screen = start(SelectAlumniActivity.class);
        ListView list = screen.findViewById(R.id.select_alumni_list);
        // The adapter is set only once the association list has loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Tapping the first association saves it at once and closes the screen.
        list.performItemClick(null, 0, 0);
        assertEquals("修改成功", waitForToast());
        assertTrue(screen.isFinishing());
    }
}
