/*
 * Splash screen shown at launch: it updates startup bookkeeping in the "user_info" preferences,
 * reads the saved access token, then posts a delayed message to its handler. navigateNext then
 * opens the login screen when no token is stored, or the main screen otherwise, and closes the
 * splash.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.activity.LoginActivity;
import com.dalviren.fzuxiaoyoutong.activity.MainActivity;

public class WelcomeActivity extends BaseActivity {

    /**
     * Set to true by updateStartupInfo and forwarded to MainActivity as the "checkUp" extra.
     */
    private boolean checkUpFlag;

    private String accessToken;

    @SuppressLint("HandlerLeak")
    private Handler handler = new WelcomeHandler(this);

    /**
     * 处理跳转逻辑
     */
    final void navigateNext() {
        // A missing token is read back as "", so an empty token means no login; that route always
        // passes checkUp as true.
        if ("".equals(accessToken)) {
            // 进入登录界面
            Intent homeIntent = new Intent(this, LoginActivity.class);
            homeIntent.putExtra("isActivity", false);
            homeIntent.putExtra("checkUp", true);
            startActivity(homeIntent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("checkUp", checkUpFlag);
            startActivity(intent);
        }
        // Closing the splash keeps Back from returning to it.
        finish();
    }

    /**
     * 根据当前版本更新信息
     */
    private void updateStartupInfo() {
        SharedPreferences sharedPref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        accessToken = sharedPref.getString("access_token", "");
        // 获取之前启动的版本号及启动次数
        String lastVersion = sharedPref.getString("lastVersion", "");
        int startUpTimes = sharedPref.getInt("startUpTimes", 0);
        sharedPref.getBoolean("forceUpdate", false);

        String version = "";
        try {
            // If the lookup throws, version stays "" and is compared and stored as such.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        // 记录一次启动次数
        editor.putInt("startUpTimes", startUpTimes + 1);
        // Example: lastVersion "1.0" and version "1.1" stores "1.1" and clears hasNew and
        // forceUpdate; equal versions only bump the counter.
        if ("".equals(lastVersion)) {
            // 第一次安装，记录当前版本号
            editor.putString("lastVersion", version);
        } else if (!lastVersion.equals(version)) {
            // 版本已经更新，记录当前版本号，重置新内容标记
            editor.putString("lastVersion", version);
            editor.putBoolean("hasNew", false);
            // 重置强制更新标记
            editor.putBoolean("forceUpdate", false);
        }

        checkUpFlag = true;

        // All edits are queued and written together, asynchronously.
        editor.apply();
    }

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // 不是任务栈根时直接关闭
        if (!isTaskRoot()) {
            finish();
            return;
        }
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run before the delayed message so accessToken and checkUpFlag are set.
        updateStartupInfo();

        // Sends message 0 after 2000 ms, which is the splash duration.
        handler.sendEmptyMessageDelayed(0, 2000L);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the splash drops the pending navigateNext.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
