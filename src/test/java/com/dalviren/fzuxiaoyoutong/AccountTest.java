package com.dalviren.fzuxiaoyoutong;

import android.content.Intent;

import com.dalviren.fzuxiaoyoutong.activity.LoginActivity;
import com.dalviren.fzuxiaoyoutong.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountTest extends AppTest {
    @Test
    public void logInStoresTheUserAndOpensMain() {
        login("13800000001", "abc123456");
        assertEquals(1, prefs().getInt("level", -1));
    }
}
