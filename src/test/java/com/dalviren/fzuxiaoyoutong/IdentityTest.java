/*
 * Drives the alumni identity screens under Robolectric against the stub server: the college and
 * major selector, the roster-checked form, and the manual request with a proof image. Each test
 * logs in or adds an account through the shared test base. It then starts a screen and fills it
 * with the type and click helpers. Picker results are fed straight back with receiveResult instead
 * of running the picker. Answers are read from toasts, result intents and stored preferences. The
 * manual request test also acts as the manager over raw HTTP, rejecting the request and then
 * checking that the status page changes.
 */
package com.dalviren.fzuxiaoyoutong;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.activity.FirstLevelCertificationActivity;
import com.dalviren.fzuxiaoyoutong.activity.MajorSelectorActivity;
import com.dalviren.fzuxiaoyoutong.activity.SecondLevelCertificationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IdentityTest extends AppTest {

    /** Opens the selector with the given extras and taps the rows; returns the result it sets. */
    private Intent pick(Intent extras, int... rows) {
        // setClass changes the caller's intent in place, so whatever extras it already holds
        // (type, collegeIndex) reach the selector unchanged.
        extras.setClass(context(), MajorSelectorActivity.class);
        MajorSelectorActivity screen = start(MajorSelectorActivity.class, extras);
        ListView list = screen.findViewById(R.id.major_selector_list);
        // Waiting for the adapter makes the taps below land on loaded rows rather than on an empty
        // list.
        waitFor(() -> list.getAdapter() != null);
        for (int row : rows) {
            // Rows are tapped in the order given, passing the row index as both position and id;
            // the asserts after the loop need the last tap to have finished the screen with
            // RESULT_OK.
            list.performItemClick(null, row, row);
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void choosesCollegeThenMajor() {
        // With no type, row 0 then row 1 returns both parts: the college of row 0 (id 03) and the
        // major at row 1 of that college (id 0302).
        Intent result = pick(new Intent(), 0, 1);
        assertEquals("数学与计算机科学学院", result.getStringExtra("collegeName"));
        assertEquals("03", result.getStringExtra("collegeId"));
        assertEquals("软件工程", result.getStringExtra("majorName"));
        assertEquals("0302", result.getStringExtra("majorId"));
    }

    @Test
    public void uiCallersPickTheCollegeAndItsMajorSeparately() {
        // Type 1 returns after one tap with the college and its index but no major; type 2 needs
        // that index back in collegeIndex and returns only the major, here row 2 of college 1 (id
        // 0601).
        Intent college = pick(new Intent().putExtra("type", 1), 1);
        assertEquals("经济与管理学院", college.getStringExtra("collegeName"));
        assertEquals(1, college.getIntExtra("collegeIndex", -1));
        assertFalse(college.hasExtra("majorId"));
        Intent major = pick(new Intent().putExtra("type", 2).putExtra("collegeIndex", 1), 2);
        assertEquals("会计学", major.getStringExtra("majorName"));
        assertEquals("0601", major.getStringExtra("majorId"));
        assertFalse(major.hasExtra("collegeId"));
    }

    @Test
    public void sendsAManualCertificationWithItsProof() throws Exception {
        // A fresh account keeps this request apart from the seeded records, so the newest pending
        // record below is this one.
        server.store().addAccount("13900000701", "abc123456");
        login("13900000701", "abc123456");
        String token = prefs().getString("access_token", "");
        SecondLevelCertificationActivity screen = start(SecondLevelCertificationActivity.class,
                new Intent(context(), SecondLevelCertificationActivity.class).putExtra("access_token", token));
        type(screen, R.id.secondlevel_stunum, "98020101");
        type(screen, R.id.secondlevel_name, "赵老校友");
        type(screen, R.id.secondlevel_grade, "1998");
        type(screen, R.id.secondlevel_identity, "本科");
        // Submitting before a major is chosen is refused with the reminder toast; the major is
        // picked only after this check.
        click(screen, R.id.secondlevel_btn);
        assertEquals("别着急,专业是不是还没选择呢", waitForToast());
        click(screen, R.id.secondlevel_major);
        // The selector is not run: its started intent is answered directly with the same four
        // extras a college-and-major pick returns.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("collegeName", "经济与管理学院").putExtra("collegeId", "06")
                        .putExtra("majorName", "会计学").putExtra("majorId", "0601"));
        // A three-byte file in the cache serves as proof; its content is not checked anywhere in
        // this test.
        File proof = new File(context().getCacheDir(), "diploma.jpg");
        Files.write(proof.toPath(), new byte[]{1, 2, 3});
        // Read permission is granted before the proof tap so the tap goes on to start the image
        // picker, whose started intent is answered next.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(screen, R.id.secondlevel_proof);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(proof)));
        // Clears the toasts recorded so far, so the check below sees the submit answer and not the
        // earlier reminder.
        ShadowToast.reset();
        click(screen, R.id.secondlevel_btn);
        assertTrue(waitForToast().startsWith("提交成功"));
        assertTrue(screen.isFinishing());
        // the request now waits for review, and certification says so
        assertTrue(pageText(certification()).startsWith("提交时间:"));
        // the manager rejects it: certification shows the reason and offers the form again
        String admin = server.store().login(server.store().account("13800000009"));
        // The admin token comes straight from the store, bypassing the app; the last pending
        // record is taken as the request just submitted.
        JSONArray pending = new JSONObject(post("/admin/aduitrecord/list", "", admin)).getJSONArray("data");
        int id = pending.getJSONObject(pending.length() - 1).getInt("id");
        // pass=false makes this a rejection; the reason is URL-encoded as UTF-8 because post sends
        // the body as application/x-www-form-urlencoded.
        post("/admin/op", "pass=false&recordId=" + id + "&studentNo=98020101&rejectReason=" + URLEncoder.encode("证明材料不清晰", "UTF-8"), admin);
        FirstLevelCertificationActivity rejected = certification();
        assertTrue(pageText(rejected).startsWith("审核未通过原因:证明材料不清晰"));
        // The retry control on the rejection page brings the form content back into view.
        click(rejected, R.id.failt_to_certification);
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.firstlevel_content).getVisibility());
    }

    private static String pageText(Activity page) {
        // The pending and the rejected pages both put their status text in this view, so the tests
        // tell them apart by its prefix.
        return ((TextView) page.findViewById(R.id.certification_initview)).getText().toString();
    }

    /** The server's answer to a form POST made as the holder of the token. */
    private String post(String path, String form, String token) throws Exception {
        // The token goes in as the raw Authorization value with no scheme; writing to the output
        // stream after setDoOutput makes this a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.base() + path).openConnection();
        connection.setRequestProperty("Authorization", token);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token; an error status
            // makes getInputStream throw, which fails the calling test.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Starts certification and waits until the status check has chosen a page. */
    private FirstLevelCertificationActivity certification() {
        FirstLevelCertificationActivity screen = start(FirstLevelCertificationActivity.class);
        // Either the status page view exists or the form is visible; whichever comes first means
        // the status check is done.
        waitFor(() -> screen.findViewById(R.id.certification_initview) != null
                || screen.findViewById(R.id.firstlevel_content).getVisibility() == View.VISIBLE);
        return screen;
    }

    private void fillForm(FirstLevelCertificationActivity screen, String studentNumber, String name, String grade) {
        type(screen, R.id.firstlevel_stunum, studentNumber);
        type(screen, R.id.firstlevel_name, name);
        type(screen, R.id.firstlevel_grade, grade);
        type(screen, R.id.firstlevel_identity, "本科");
        click(screen, R.id.firstlevel_major);
        // The grade picks the major: 2015 gets id 0302, any other grade gets id 0301, both in
        // college 03.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("collegeName", "数学与计算机科学学院").putExtra("collegeId", "03")
                        .putExtra("majorName", grade.equals("2015") ? "软件工程" : "计算机科学与技术")
                        .putExtra("majorId", grade.equals("2015") ? "0302" : "0301"));
        // Submits at once, so callers only have to wait for the toast or dialog that follows.
        click(screen, R.id.firstlevel_btn);
    }

    @Test
    public void certifiesAgainstTheRoster() throws Exception {
        server.store().addAccount("13900000702", "abc123456");
        login("13900000702", "abc123456");
        FirstLevelCertificationActivity screen = certification();
        // Student 031502115 with grade 2015 is expected to match the roster, and the answer gives
        // a graduation year of 2019 in both the result intent and preferences.
        fillForm(screen, "031502115", "张小明", "2015");
        assertEquals("认证成功", waitForToast());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("张小明", result.getStringExtra("name"));
        assertEquals("2019", result.getStringExtra("graduation"));
        assertEquals("2019", prefs().getString("graduation", ""));
        // Level and major are polled rather than read once, as they may be stored after the toast
        // is shown.
        waitFor(() -> prefs().getInt("level", 0) == 1 && "软件工程".equals(prefs().getString("major", "")));
        assertEquals("张小明", prefs().getString("realname", ""));
    }

    @Test
    public void theLevelDecidesBetweenFormAndCertifiedPage() {
        login("13800000001", "abc123456");
        assertEquals(View.VISIBLE, certification().findViewById(R.id.certification_imgview).getVisibility());
        // Clears stored preferences so the second login does not start with the first account's
        // level.
        prefs().edit().clear().commit();
        login("13800000000", "abc123456");
        assertEquals(View.VISIBLE, certification().findViewById(R.id.firstlevel_btn).getVisibility());
    }

    @Test
    public void certifyingAnotherIdentityOpensTheFormWithTheRealName() {
        login("13800000001", "abc123456");
        // The ui.activity variant with certificate_again set to 1 opens straight on the form for
        // an already certified account, with the name field filled in.
        com.dalviren.fzuxiaoyoutong.ui.activity.FirstLevelCertificationActivity again = start(
                com.dalviren.fzuxiaoyoutong.ui.activity.FirstLevelCertificationActivity.class, new Intent(context(),
                        com.dalviren.fzuxiaoyoutong.ui.activity.FirstLevelCertificationActivity.class).putExtra("certificate_again", 1));
        assertEquals(View.VISIBLE, again.findViewById(R.id.firstlevel_content).getVisibility());
        assertEquals("陈思远", ((TextView) again.findViewById(R.id.firstlevel_name)).getText().toString());
    }

    @Test
    public void aStudentNumberBoundToSomeoneElseOffersTheAppeal() throws Exception {
        server.store().addAccount("13900000703", "abc123456");
        login("13900000703", "abc123456");
        FirstLevelCertificationActivity screen = certification();
        // This student number is already bound to another account, so instead of a success toast
        // the app shows an alert whose confirm button leads to the manual request.
        fillForm(screen, "031202101", "陈思远", "2012");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(SecondLevelCertificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The level stays 0 because nothing was certified.
        assertEquals(0, prefs().getInt("level", -1));
    }
}
