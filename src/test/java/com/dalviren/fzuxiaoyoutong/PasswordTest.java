/*
 * Tests the password change screen, each test on a fresh account added to the stub server store
 * and logged in. submit fills the old, new and repeated password fields, taps the button and
 * returns the toast that follows. Success finishes the screen and stores the new password; after
 * the three refusals the stored password is unchanged.
 */
package com.dalviren.fzuxiaoyoutong;

import com.dalviren.fzuxiaoyoutong.activity.ModifyPswActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends AppTest {

    private ModifyPswActivity open(String phone) throws Exception {
        server.store().addAccount(phone, "abc123456");
        login(phone, "abc123456");
        return start(ModifyPswActivity.class);
    }

    private String submit(ModifyPswActivity screen, String old, String password, String again) {
        // Clears earlier toasts so the returned text is this submission's own.
        ShadowToast.reset();
        type(screen, R.id.modifypsw_old, old);
        type(screen, R.id.modifypsw_new, password);
        type(screen, R.id.modifypsw_new_verify, again);
        click(screen, R.id.modifypsw_btn);
        return waitForToast();
    }

    @Test
    public void changesThePassword() throws Exception {
        ModifyPswActivity screen = open("13900000801");
        assertEquals("修改成功", submit(screen, "abc123456", "new_pass1", "new_pass1"));
        assertTrue(screen.isFinishing());
        assertEquals("new_pass1", server.store().account("13900000801").password);
    }

    @Test
    public void refusesWeakMismatchedOrWrongOldPasswords() throws Exception {
        ModifyPswActivity screen = open("13900000802");
        assertEquals("两次密码不一致请重新输入", submit(screen, "abc123456", "new_pass1", "new_pass2"));
        // An all-digit password is refused; only the start of the message is checked.
        assertTrue(submit(screen, "abc123456", "12345678", "12345678").startsWith("密码强度过低"));
        assertEquals("原密码不正确", submit(screen, "wrong123", "new_pass1", "new_pass1"));
        assertEquals("abc123456", server.store().account("13900000802").password);
    }
}
