/*
 * Sends user feedback text to the server. The submit button checks the length, shows a blocking
 * progress dialog and posts the text as a form field with the stored access token. A live counter
 * under the input shows the character count against 200. The handler field turns the result code
 * from HttpUtil into a toast, then closes the screen on success or logs out on an expired login.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

/*
描述:意见反馈  feedback
 */

public class FeedBackActivity extends BaseActivity{
    /**
     * Read once in onCreate, before init, so the submit listener always has a value. A missing
     * token becomes an empty string.
     */
    private String access_token;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        access_token = sp.getString("access_token","");
        init();
    }

    /**
     * The input field and the counter are final so the anonymous listeners can read them.
     */
    public void init(){
        Toolbar mFeedBackToolbar = findViewById(R.id.feedback_title);
        mFeedBackToolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        mFeedBackToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText content = findViewById(R.id.feedback_content);
        final TextView num = findViewById(R.id.feedback_num);
        Button commit = findViewById(R.id.feedback_commit);
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter only shows the length against 200, e.g. 37 characters show "37/200".
                // This listener does not limit the input.
                int max = 200;
                int current = content.getText().toString().length();
                String s = current + "/" + max;
                num.setText(s);
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentText = content.getText().toString();
                // Text shorter than 10 characters gets a toast and no request is sent. Whitespace
                // counts, because the length is taken without trimming.
                if (content.getText().toString().length() < 10){
                    Toasty.normal(getApplicationContext(),"字数不能低于10个,请您尽量描述清楚哦",Toast.LENGTH_SHORT).show();
                }else{
                    progressDialog = new ProgressDialog(FeedBackActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("正在提交中...");
                    progressDialog.show();
                    // The text is sent as a form field named "content".
                    Map<String,String> map = new HashMap<>();
                    map.put("content",contentText);
                    HttpUtil.formRequestWithokHttp(map, URLStr.feedBack,handler,access_token,0);
                }
            }
        });
    }
    /**
     * Created on the main thread like the activity, so toasts and finish run on the UI thread.
     * Every branch cancels the progress dialog that the submit handler opened.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0://提交成功
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(),"提交成功",Toast.LENGTH_SHORT).show();
                    // On success the screen closes and the user returns to the previous activity.
                    finish();
                    break;
                // An expired login shows a message, then calls ActivityCollector.logout.
                case 403:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(),"登录已过期,请重新登录",Toast.LENGTH_LONG).show();
                    ActivityCollector.logout(getApplicationContext());
                    break;
                case 500:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(),"网络错误",Toast.LENGTH_LONG).show();
                    break;
                case -999:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(),"连接超时,请稍候重试",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(),"未知错误",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
