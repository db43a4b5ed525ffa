/*
 * Splash screen that waits two seconds, then routes to login or to the main screen depending on
 * whether an access token is stored. onCreate first exits when the activity is not the task root
 * or was brought to the front, so relaunching an app that is already running does not repeat this
 * flow. initData counts launches, tracks the installed version name and decides is_checkUp, which
 * goHome passes to MainActivity. The delayed handler message triggers goHome, which starts the
 * next screen and then finishes this one.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.dalviren.fzuxiaoyoutong.R;

public class WelcomeActivity extends BaseActivity {
    private String access_token;
    /**
     * Set only in initData: true on every tenth launch, or whenever a forceUpdate flag was stored.
     */
    private boolean is_checkUp;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            goHome();
        }
    };

    private void goHome() {
        // Without a token the user goes to LoginActivity, which always receives checkUp true
        // regardless of the launch count.
        if ("".equals(access_token)) {
            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            intent.putExtra("isActivity", false);
            intent.putExtra("checkUp", true);
            startActivity(intent);
        }else {
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            intent.putExtra("checkUp", is_checkUp);
            startActivity(intent);
        }
        WelcomeActivity.this.finish();
    }

    /**
     * 初始化数据，取得access_token
     */
    private void initData() {
        SharedPreferences sp = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        access_token = sp.getString("access_token", "");
        String version = sp.getString("lastVersion", "");
        int times = sp.getInt("startUpTimes", 0);
        boolean isForcing = sp.getBoolean("forceUpdate", false);
        String newVersion = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            newVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 取不到版本名时保持为空
        }
        SharedPreferences.Editor edit = sp.edit();
        // The counter is incremented before the modulo test, so launches 10, 20 and 30 set
        // is_checkUp, and a first launch stores 1.
        times++;
        edit.putInt("startUpTimes", times);
        // The first recorded run stores the current version name. When the stored name differs,
        // the new name is stored and hasNew and forceUpdate are reset, but isForcing was read
        // beforehand, so a stored force flag still triggers a check on that launch.
        if ("".equals(version)) {
            edit.putString("lastVersion", newVersion);
        } else if (!version.equals(newVersion)) {
            edit.putString("lastVersion", newVersion);
            edit.putBoolean("hasNew", false);
            edit.putBoolean("forceUpdate", false);
        }
        if ((times % 10) == 0 || isForcing) {
            is_checkUp = true;
        }
        edit.apply();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Finishing here keeps the splash from running again when the app already has a task.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initData();
        // The message code 0 is not read; handleMessage calls goHome for any message, which here
        // arrives after 2000 ms.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the splash drops the pending goHome.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
