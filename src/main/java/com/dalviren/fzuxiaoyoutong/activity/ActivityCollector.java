/*
 * Keeps a static list of the open activities so that all of them can be closed at once. The list
 * is filled and emptied through BaseActivity's lifecycle calls. logout and onCertificationDone
 * both read the "user_info" preferences, where the access token is stored.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalviren.fzuxiaoyoutong.util.StoreInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理器：记录打开的界面，登录过期时清除登录信息并回到登录界面
 */
public class ActivityCollector {
    /**
     * Only activities that register through BaseActivity are listed here, and it is meant to be
     * used from the main thread.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // The loop runs over a copy, so removeActivity calls that change the list cannot disturb
        // it.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * 注销：清除登录信息，关闭全部界面并打开登录界面
     */
    public static void logout(Context context) {
        // The token is removed before the screens close, so anything that starts afterwards finds
        // no login.
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().remove("access_token").apply();
        finishAll();
        Intent intent = new Intent(context, LoginActivity.class);
        // Callers pass the application context, and starting an activity from a non-activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 认证完成离开时，按保存的 token 刷新本地的用户信息（等级等）
     */
    public static void onCertificationDone(Context context) {
        // If no token is stored, the empty string "" is passed on.
        String token = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("access_token", "");
        new StoreInfoUtil(context).getInfo(token);
    }
}
