/*
 * Feedback screen: onCreate reads the stored access token and builds the views, and initViews
 * wires the back navigation, a text watcher given the content field and the counter view, and a
 * commit listener given the content field. The helper classes receive this activity, and so do the
 * fields accessToken, progressDialog and the FeedBackHandler.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.Toolbar;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;

public class FeedBackActivity extends BaseActivity {
    String accessToken;
    ProgressDialog progressDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new FeedBackHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        SharedPreferences sharedPreferences = getSharedPreferences(
                "user_info", MODE_PRIVATE);
        // An empty string stands for a missing token; initViews runs after this, so the listeners
        // it creates can read the token.
        accessToken = sharedPreferences.getString("access_token", "");
        initViews();
    }

    public void initViews() {
        Toolbar toolbar = findViewById(R.id.feedback_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new FeedBackNavigationListener(this));
        EditText feedback_content = findViewById(R.id.feedback_content);
        TextView textView = findViewById(R.id.feedback_num);
        feedback_content.addTextChangedListener(new FeedBackTextWatcher(this, feedback_content, textView));
        Button feedback_commit = findViewById(R.id.feedback_commit);
        feedback_commit.setOnClickListener(new FeedBackCommitListener(this, feedback_content));
    }
}
