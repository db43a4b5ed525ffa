/*
 * Robolectric tests of the launch, login, register and password-reset flows against the stub
 * server. launch builds the welcome screen and checks it starts nothing at once. It then runs two
 * seconds of the main looper and returns the intent started, so the launch count and version kept
 * in preferences can be read after each call. Register and reset tests read the SMS code from the
 * server's store.
 */
package com.dalviren.fzuxiaoyoutong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dalviren.fzuxiaoyoutong.activity.ForgotPasswordAcitivity;
import com.dalviren.fzuxiaoyoutong.activity.LoginActivity;
import com.dalviren.fzuxiaoyoutong.activity.MainActivity;
import com.dalviren.fzuxiaoyoutong.activity.RegisterActivity;
import com.dalviren.fzuxiaoyoutong.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
    private Intent launch() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNull(nextStarted());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return nextStarted();
    }

    @Test
    public void launchCountsAndRoutesByTokenAfterTwoSeconds() {
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("checkUp", false));
        assertEquals(1, prefs().getInt("startUpTimes", 0));
        assertEquals("1.0.0", prefs().getString("lastVersion", ""));

        prefs().edit().putString("access_token", "t").apply();
        next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("checkUp", true));
    }

    @Test
    public void leavingDuringTheSplashStartsNothing() {
        // Both welcome classes, in the activity and ui.activity packages, must start nothing when
        // destroyed before the two-second delay ends.
        for (Class<? extends Activity> welcome : Arrays.asList(WelcomeActivity.class, com.dalviren.fzuxiaoyoutong.ui.activity.WelcomeActivity.class)) {
            Robolectric.buildActivity(welcome).setup().pause().stop().destroy();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertNull(nextStarted());
        }
    }

    @Test
    public void everyTenthLaunchChecksForUpdates() {
        // The stored count of 9 becomes 10 on this launch, which asks for an update check; the
        // count of 11 on the next launch does not.
        prefs().edit().putString("access_token", "t").putInt("startUpTimes", 9).apply();
        assertTrue(launch().getBooleanExtra("checkUp", false));
        assertFalse(launch().getBooleanExtra("checkUp", true));
    }

    @Test
    public void anUpgradeResetsTheUpdateFlagsOnceAndRecordsTheVersion() {
        // A stored version other than "1.0.0" counts as an upgrade: checkUp is set, both update
        // flags are reset and the new version is recorded.
        prefs().edit().putString("lastVersion", "0.9.5").putBoolean("hasNew", true).putBoolean("forceUpdate", true).apply();
        assertTrue(launch().getBooleanExtra("checkUp", false));
        assertEquals("1.0.0", prefs().getString("lastVersion", ""));
        assertFalse(prefs().getBoolean("hasNew", true));
        assertFalse(prefs().getBoolean("forceUpdate", true));

        // Setting hasNew again survives the next launch, because the stored version now equals the
        // current one.
        prefs().edit().putBoolean("hasNew", true).apply();
        launch();
        assertTrue(prefs().getBoolean("hasNew", false));
    }

    @Test
    public void updateCheckStoresHasNewAndTellsTheUser() throws Exception {
        String latest = server.store().latestVersion.getString("versionName");
        // The server's latest version is raised above 1.0.0 so the check finds an update; finally
        // restores it so later tests see the old value.
        server.store().latestVersion.put("versionName", "1.2.0");
        try {
            start(LoginActivity.class, new Intent(context(), LoginActivity.class).putExtra("checkUp", true));
            // The server's answer arrives after start returns, so the test waits until hasNew is
            // stored before reading the dialog.
            waitFor(() -> prefs().getBoolean("hasNew", false));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("发现新版本 1.2.0", shadowOf(dialog).getTitle().toString());
        } finally {
            server.store().latestVersion.put("versionName", latest);
        }
    }

    @Test
    public void logInStoresTheUserAndOpensMain() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.accout_edit, "13800000001");
        type(login, R.id.password_edit, "abc123456");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The stub account 13800000001 is level 1; the level and phone checked here come from the
        // stored user info.
        assertEquals(1, prefs().getInt("level", -1));
        assertEquals("13800000001", prefs().getString("phone", ""));
        assertFalse(prefs().getString("access_token", "").isEmpty());
    }

    @Test
    public void logInChecksTheFormAndShowsTheServersRefusal() {
        LoginActivity login = start(LoginActivity.class);
        // Ten digits fail the local length check before any request is made. The 5-character
        // password then fails too, and its field is cleared.
        type(login, R.id.accout_edit, "1380000000");
        click(login, R.id.login_btn);
        assertEquals("手机号长度是不是有误呢?", ShadowToast.getTextOfLatestToast());
        type(login, R.id.accout_edit, "13800000001");
        type(login, R.id.password_edit, "abc12");
        click(login, R.id.login_btn);
        assertEquals("密码长度最少是6位哦，\n你再想一想吧", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) login.findViewById(R.id.password_edit)).getText().toString());

        type(login, R.id.password_edit, "wrong1234");
        // Toasts are cleared before each server-side check so waitForToast cannot return the
        // previous message.
        ShadowToast.reset();
        click(login, R.id.login_btn);
        assertEquals("账号或密码不正确", waitForToast());
        type(login, R.id.accout_edit, "13899999999");
        ShadowToast.reset();
        click(login, R.id.login_btn);
        assertEquals("账号不存在", waitForToast());
        assertEquals("", prefs().getString("access_token", ""));
    }

    @Test
    public void registerWithSmsCodeFillsTheLoginForm() {
        // nanoTime % 10000 + 10000 gives five digits; for example 1234 gives 11234 and the phone
        // 13900011234, so each run likely uses an unregistered number.
        String phone = "139000" + (System.nanoTime() % 10000 + 10000);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.register_view);
        Intent toRegister = nextStarted();
        RegisterActivity register = start(RegisterActivity.class, toRegister);
        type(register, R.id.register_inputphone, phone);
        click(register, R.id.register_getcode);
        waitFor(() -> server.store().lastSms(phone) != null);
        // The test also waits for the code button to show its countdown, text ending in " s",
        // before typing the code.
        waitFor(() -> ((Button) register.findViewById(R.id.register_getcode)).getText().toString().endsWith(" s"));
        type(register, R.id.register_inputcode, server.store().lastSms(phone));
        type(register, R.id.register_inputpassword, "abc123");
        type(register, R.id.register_inputpassword_verify, "abc123");
        click(register, R.id.register_btn);
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Feeding the register result back to login fills both fields with the new phone and
        // password.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals(phone, ((EditText) login.findViewById(R.id.accout_edit)).getText().toString());
        assertEquals("abc123", ((EditText) login.findViewById(R.id.password_edit)).getText().toString());
    }

    @Test
    public void registerChecksTheFormInOrderWithThePasswordRule() {
        RegisterActivity register = start(RegisterActivity.class);
        // Each row holds the phone, code, password, confirmation and expected toast, in the order
        // the form checks them. The last three passwords are letters only, digits only, and 21
        // characters long.
        String[][] steps = {
                {"", "", "", "", "请输入手机号"},
                {"13900000001", "", "", "", "请输入验证码"},
                {"13900000001", "12345", "", "", "验证码长度为6位"},
                {"13900000001", "123456", "abc123", "abc124", "两次密码不一致请重新输入"},
                {"13900000001", "123456", "abcdef", "abcdef", "密码强度过低,长度在6到20位之间\n数字、字母、特殊字符中两种以上的任意搭配"},
                {"13900000001", "123456", "123456", "123456", "密码强度过低,长度在6到20位之间\n数字、字母、特殊字符中两种以上的任意搭配"},
                {"13900000001", "123456", "abc12345678901234567x", "abc12345678901234567x", "密码强度过低,长度在6到20位之间\n数字、字母、特殊字符中两种以上的任意搭配"},
        };
        for (String[] step : steps) {
            type(register, R.id.register_inputphone, step[0]);
            type(register, R.id.register_inputcode, step[1]);
            type(register, R.id.register_inputpassword, step[2]);
            type(register, R.id.register_inputpassword_verify, step[3]);
            click(register, R.id.register_btn);
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }
        // "abc!@#" passes the local password rule, so the request reaches the server, which
        // answers that the code 123456 is wrong.
        type(register, R.id.register_inputpassword, "abc!@#");
        type(register, R.id.register_inputpassword_verify, "abc!@#");
        click(register, R.id.register_btn);
        assertEquals("验证码错误", waitForToastOtherThan(steps[6][4]));
    }

    /**
     * Waits for a toast that differs from the given text, because the server's reply comes after
     * the last local error toast.
     */
    private String waitForToastOtherThan(String text) {
        waitFor(() -> !text.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
        // Uses the same five-digit suffix as the register test with the prefix 137000. The account
        // is added to the stub server with an old password first.
        String phone = "137000" + (System.nanoTime() % 10000 + 10000);
        server.store().addAccount(phone, "old123456");
        ForgotPasswordAcitivity forgot = start(ForgotPasswordAcitivity.class,
                new Intent(context(), ForgotPasswordAcitivity.class).putExtra("phone", phone));
        click(forgot, R.id.forgetpassword_getcode);
        waitFor(() -> server.store().lastSms(phone) != null);
        type(forgot, R.id.forgetpassword_inputcode, server.store().lastSms(phone));
        type(forgot, R.id.forgetpassword_inputpassword, "new123456");
        type(forgot, R.id.forgetpassword_inputpassword_verify, "new123456");
        click(forgot, R.id.forgetpassword_btn);
        waitFor(forgot::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password shows the reset reached the server.
        login(phone, "new123456");
        assertEquals(phone, prefs().getString("phone", ""));
    }
}
