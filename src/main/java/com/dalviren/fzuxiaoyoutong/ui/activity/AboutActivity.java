/*
 * Fills the about screen with the installed version name, a new-version label driven by stored
 * preferences and the current cache size. It also wires the back, update-check, cache-clearing and
 * contact rows to their listeners. onCreate sets the layout before initViews looks up any view.
 * ClearCacheTask clears the cache on whichever thread runs it, waits, re-reads the size and sends
 * message 0 to handler when the size starts with 0.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.Toolbar;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.framework.CacheManager;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {
    /**
     * Held as a field, unlike the other views, so it stays reachable after initViews returns.
     */
    TextView clearCacheView;
    @SuppressLint("HandlerLeak")
    Handler handler = new ClearCacheHandler(this);

    private String getVersionName() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Used when the package manager cannot find this app's own package.
            return "1.0.0";
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.about_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new BackClickListener(AboutActivity.this));
        TextView verNumber = findViewById(R.id.about_version);

        verNumber.setText(getVersionName());

        // 判断是否有新版本，有则显示有新版本
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        // hasNew defaults to false, so the update label stays hidden and the arrow stays visible
        // unless true is stored under user_info.
        if (preferences.getBoolean("hasNew", false)) {
            TextView init = findViewById(R.id.update_init);
            init.setVisibility(View.VISIBLE);
            ImageView imageView = findViewById(R.id.checkupdate_setting_img);
            imageView.setVisibility(View.INVISIBLE);
        }

        RelativeLayout checkUpdate = findViewById(R.id.check_update);
        checkUpdate.setOnClickListener(new CheckUpdateClickListener(this));


        clearCacheView = findViewById(R.id.clear_cache_init);
        // 获取缓存文件的大小
        try {
            // A failure while reading the size is only logged, so the label keeps its layout text.
            String cacheSize = CacheManager.getCacheSize(AboutActivity.this);
            clearCacheView.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 清除缓存图片
        RelativeLayout clearCache = findViewById(R.id.clear_cache);
        clearCache.setOnClickListener(new ClearCacheClickListener(this));


        RelativeLayout communicateUs = findViewById(R.id.communicate_us);
        communicateUs.setOnClickListener(new CommunicateClickListener(this));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局
        setContentView(R.layout.activity_about);

        initViews();

    }

    /**
     * 清除缓存
     */
    class ClearCacheTask implements Runnable {

        @Override
        public void run() {
            try {
                CacheManager.clearCache(AboutActivity.this);
                // Waits two seconds after clearing before measuring the cache again.
                Thread.sleep(2000);
                String cacheSize = CacheManager.getCacheSize(AboutActivity.this);
                // A size string that does not begin with 0 sends nothing, and any exception in the
                // task is only logged.
                if (cacheSize.startsWith("0")) {
                    handler.sendEmptyMessage(0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
