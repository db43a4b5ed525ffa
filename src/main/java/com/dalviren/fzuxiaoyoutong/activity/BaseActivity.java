/*
 * Registers every screen with ActivityCollector for as long as it exists.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 所有界面的基类：在 ActivityCollector 中登记，便于统一关闭
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered after super.onCreate and removed in onDestroy, so finishAll
        // sees only activities that have not yet been destroyed.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
