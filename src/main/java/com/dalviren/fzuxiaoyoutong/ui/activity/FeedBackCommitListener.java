/*
 * Sends the feedback text to the server as a form request, after checking a minimum length, while
 * a modal progress dialog blocks the screen.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import es.dmoral.toasty.Toasty;

/**
 * 提交意见反馈：至少 10 个字
 */
class FeedBackCommitListener implements View.OnClickListener {
    private final FeedBackActivity activity;
    private final EditText content;

    FeedBackCommitListener(FeedBackActivity activity, EditText content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        String text = content.getText().toString();
        // The check uses the raw length with no trimming, so nine characters plus spaces can reach
        // 10; for example "abc" with seven spaces passes.
        if (text.length() < 10) {
            Toasty.normal(activity.getApplicationContext(), "字数不能低于10个,请您尽量描述清楚哦", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is stored on the activity because FeedBackHandler cancels it when the
            // reply arrives.
            activity.progressDialog = new ProgressDialog(activity);
            // Not cancelable, so the user cannot dismiss it before the reply.
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setMessage("正在提交中...");
            activity.progressDialog.show();
            Map<String, String> map = new HashMap<>();
            map.put("content", text);
            // The reply is delivered to activity.handler; the last argument 0 is passed through as
            // given.
            HttpUtil.formRequestWithokHttp(map, URLStr.feedBack, activity.handler, activity.accessToken, 0);
        }
    }
}
