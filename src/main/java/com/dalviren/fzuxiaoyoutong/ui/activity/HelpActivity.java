/*
 * Shows the static help layout. There is no logic beyond inflating it in onCreate.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.os.Bundle;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;

public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
