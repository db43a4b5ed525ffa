/*
 * Lets a logged-in user change the password. onClick checks the form in order: old password
 * present, confirmation matches, new password matches the shared pattern. It then sends both
 * passwords as JSON with the stored token through HttpUtil. The reply comes back to the handler as
 * a code in msg.what. A blocking dialog stays up from sending until the handler runs, and an
 * expired login sends the user back to the login screen.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import es.dmoral.toasty.Toasty;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
描述:修改密码
 */

public class ModifyPswActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPassword, newPassword, confirmPassword;
    private ProgressDialog progressDialog;
    /**
     * Read once in onCreate. It is "" when no token is stored.
     */
    private String access_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psw);
        access_token = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("access_token", "");
        Toolbar toolbar = findViewById(R.id.modifypsw_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldPassword = findViewById(R.id.modifypsw_old);
        newPassword = findViewById(R.id.modifypsw_new);
        confirmPassword = findViewById(R.id.modifypsw_new_verify);
        Button confirm = findViewById(R.id.modifypsw_btn);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String oldpassword = oldPassword.getText().toString();
        String newpassword = newPassword.getText().toString();
        // The same pattern the forgot-password screen uses, so both screens accept the same
        // passwords.
        Pattern password_pattern = Pattern.compile(ForgotPasswordAcitivity.regularStr);
        // The old password is not trimmed, so spaces count.
        if ("".equals(oldpassword)) {
            Toasty.normal(this, "请输入原密码", Toast.LENGTH_SHORT).show();
        } else if (!newpassword.equals(confirmPassword.getText().toString())) {
            Toasty.normal(this, "两次密码不一致请重新输入", Toast.LENGTH_SHORT).show();
            // After a mismatch only the confirmation is cleared. After a weak password both new
            // fields are cleared.
            confirmPassword.setText("");
        } else if (!password_pattern.matcher(newpassword).matches()) {
            Toasty.normal(this, "密码强度过低,长度在6到20位之间\n数字、字母、特殊字符中两种以上的任意搭配", Toast.LENGTH_SHORT).show();
            newPassword.setText("");
            confirmPassword.setText("");
        } else {
            progressDialog = new ProgressDialog(this);
            // The dialog cannot be cancelled, so the user cannot send again until the handler
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在修改中...");
            progressDialog.show();
            JSONObject json = new JSONObject();
            try {
                json.put("oldPassword", oldpassword);
                json.put("newPassword", newpassword);
                HttpUtil.sendRequestWithokHttp(json.toString(), URLStr.modifyPassword, handler, access_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed first because every result code ends the request.
            progressDialog.cancel();
            switch (msg.what) {
                case 0:
                    Toasty.normal(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // For code 1001, msg.obj holds the server's JSON, and its "message" text is shown
                // as it is.
                case 1001:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toasty.normal(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 403:
                    Toasty.normal(getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_SHORT).show();
                    // The token is cleared and every screen is closed, so this activity ends
                    // without a separate finish().
                    ActivityCollector.logout(getApplicationContext());
                    break;
                case 500:
                    Toasty.normal(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case -999:
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
