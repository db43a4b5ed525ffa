/*
 * Tests profile screens against the stub server, each on a freshly added and logged-in account. It
 * covers editing work info and its date picker, the prompt before dropping unsaved edits, binding
 * another phone number with an SMS code, and the feedback length rule. The toolbar back arrow is
 * tapped through its ImageButton child. Toasts are read with waitForToast, after a reset wherever
 * an earlier toast would otherwise be returned.
 */
package com.dalviren.fzuxiaoyoutong;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.activity.BindAnotherTelActivity;
import com.dalviren.fzuxiaoyoutong.activity.EditWorkInfoActivity;
import com.dalviren.fzuxiaoyoutong.activity.FeedBackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    private void newUser(String phone) throws Exception {
        server.store().addAccount(phone, "abc123456");
        login(phone, "abc123456");
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the toolbar's back arrow. */
    static void back(Activity screen, int toolbarId) {
        Toolbar toolbar = screen.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    /**
     * Depth-first search that returns the first NumberPicker in child order, or null when there is
     * none; the loop condition stops at once for views that are not groups.
     */
    private static NumberPicker firstNumberPicker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = firstNumberPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void editsTheWorkInfo() throws Exception {
        newUser("13900000601");
        EditWorkInfoActivity screen = start(EditWorkInfoActivity.class);
        type(screen, R.id.setting_unit_name_tv1, "福州某科技公司");
        type(screen, R.id.setting_department_tv1, "产品经理");
        type(screen, R.id.setting_adrr_tv1, "福建省 福州市");
        ((SwitchCompat) screen.findViewById(R.id.is_only_open)).setChecked(true);
        click(screen, R.id.setting_work_date_tv1);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first picker found in the dialog is taken as the year, which must run from 1950 to
        // the current year.
        NumberPicker year = firstNumberPicker(picker.getWindow().getDecorView());
        assertEquals(1950, year.getMinValue());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), year.getMaxValue());
        // Confirming without turning any picker sets today's date.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper so the field shows the date before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the same pattern and Chinese locale as the field, so the two strings match digit
        // for digit.
        String today = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date());
        assertEquals(today, text(screen, R.id.setting_work_date_tv1));
        click(screen, R.id.modifyinfo_btn);
        assertEquals("修改成功", waitForToast());
        assertEquals("产品经理", prefs().getString("job", ""));
        assertEquals("1", prefs().getString("workvisual", ""));
        // After saving, the edited values are found in the shared prefs.
        assertEquals(today, prefs().getString("workdate", ""));
    }

    @Test
    public void workInfoAsksBeforeDroppingEditsAndSavesOnlyChanges() throws Exception {
        newUser("13900000602");
        EditWorkInfoActivity screen = start(EditWorkInfoActivity.class);
        click(screen, R.id.modifyinfo_btn);
        // Saving with nothing changed only shows this toast.
        assertEquals("您未修改任何信息,无需保存", waitForToast());
        type(screen, R.id.setting_department_tv1, "教师");
        back(screen, R.id.setting_title);
        // With an unsaved edit, the back arrow opens a prompt instead of closing the screen.
        assertFalse(screen.isFinishing());
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The prompt's cancel button drops the edit and closes the screen.
        ask.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(screen.isFinishing());
        EditWorkInfoActivity again = start(EditWorkInfoActivity.class);
        back(again, R.id.setting_title);
        // A screen with no edits closes on back without asking.
        assertTrue(again.isFinishing());
    }

    @Test
    public void bindsAnotherPhone() throws Exception {
        newUser("13900000603");
        BindAnotherTelActivity screen = start(BindAnotherTelActivity.class);
        type(screen, R.id.bindanothertel_inputphone, "13900000604");
        click(screen, R.id.bindanothertel_getcode);
        assertEquals("发送成功", waitForToast());
        // The code is read from the SMS the stub store recorded for the new number.
        type(screen, R.id.bindanothertel_inputcode, server.store().lastSms("13900000604"));
        // Cleared so the next read returns the toast of the bind request, not the earlier send
        // result.
        ShadowToast.reset();
        click(screen, R.id.bindanothertel_btn);
        assertEquals("修改成功", waitForToast());
        // The new number is handed back to the caller in the result's newTel extra.
        assertEquals("13900000604", shadowOf(screen).getResultIntent().getStringExtra("newTel"));
        // The account is now found under the new number.
        assertEquals("13900000604", server.store().account("13900000604").phone());
    }

    @Test
    public void sendsFeedbackOfAtLeastTenCharacters() throws Exception {
        newUser("13900000605");
        FeedBackActivity screen = start(FeedBackActivity.class);
        type(screen, R.id.feedback_content, "太短了");
        // The counter shows typed characters against a limit of 200, three characters here.
        assertEquals("3/200", text(screen, R.id.feedback_num));
        click(screen, R.id.feedback_commit);
        // Fewer than ten characters are refused.
        assertEquals("字数不能低于10个,请您尽量描述清楚哦", waitForToast());
        type(screen, R.id.feedback_content, "活动报名后希望能收到短信提醒");
        ShadowToast.reset();
        click(screen, R.id.feedback_commit);
        // Fourteen characters pass, and the screen closes.
        assertEquals("提交成功", waitForToast());
        assertTrue(screen.isFinishing());
    }
}
