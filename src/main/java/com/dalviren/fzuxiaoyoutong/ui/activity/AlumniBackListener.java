/*
 * Click listener that finishes the AlumniCardActivity it was given.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

/**
 * 返回：关闭校友卡界面
 */
class AlumniBackListener implements View.OnClickListener {
    private final AlumniCardActivity activity;

    AlumniBackListener(AlumniCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
