/*
 * Finishes whichever activity it was built with when clicked, which makes it usable by any
 * screen's toolbar.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.app.Activity;
import android.view.View;

/**
 * 协议页标题栏的返回键：关闭协议页
 */
public class ProtocolBackListener implements View.OnClickListener {
    private final Activity activity;

    public ProtocolBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
