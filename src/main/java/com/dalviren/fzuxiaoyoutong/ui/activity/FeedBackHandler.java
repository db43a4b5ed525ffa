/*
 * Handles the feedback submission reply: it always closes the progress dialog first, then shows a
 * toast by result code, and closes the screen only on success.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.activity.ActivityCollector;

import es.dmoral.toasty.Toasty;

/**
 * 意见反馈的提交结果
 */
class FeedBackHandler extends Handler {
    private final FeedBackActivity activity;

    FeedBackHandler(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Assumes FeedBackCommitListener has already created progressDialog; a message arriving
        // before any submit would find it null.
        activity.progressDialog.cancel();
        switch (msg.what) {
            case 0:
                Toasty.normal(activity.getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                // Finishing only on 0 keeps the typed text on the screen after any failure, so the
                // user can resend it.
                activity.finish();
                break;
            case 403:
                Toasty.normal(activity.getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_LONG).show();
                // On 403 the user is logged out through ActivityCollector, not just told.
                ActivityCollector.logout(activity.getApplicationContext());
                break;
            // 500 and -999 get their own messages, and any other code falls to "unknown error".
            case 500:
                Toasty.normal(activity.getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
                break;
            case -999:
                Toasty.normal(activity.getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toasty.normal(activity.getApplicationContext(), "未知错误", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
