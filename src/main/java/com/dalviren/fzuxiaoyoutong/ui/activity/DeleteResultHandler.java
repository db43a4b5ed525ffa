/*
 * Turns the delete request's result code, carried in message.what, into user feedback. Only
 * success closes the editing screen.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.activity.ActivityCollector;

import es.dmoral.toasty.Toasty;

/**
 * 删除资讯的结果：成功后以 100 关闭
 */
class DeleteResultHandler extends Handler {
    private final EnterpriseNewActivityActivity activity;

    DeleteResultHandler(EnterpriseNewActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Toasty.normal(activity.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                // Result code 100 lets the screen that opened this one tell a completed deletion
                // apart from an ordinary back press.
                activity.setResult(100);
                activity.finish();
                break;
            case 403:
                // 403 means the session expired: the user is told and ActivityCollector.logout is
                // called, and the screen is not finished here.
                Toasty.normal(activity.getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_LONG).show();
                ActivityCollector.logout(activity.getApplicationContext());
                break;
            // -999 is the timeout code; the screen stays open so the user can try again.
            case -999:
                Toasty.normal(activity.getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                break;
            // Every other code, for example 500, shows a generic failure toast.
            default:
                Toasty.normal(activity.getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
