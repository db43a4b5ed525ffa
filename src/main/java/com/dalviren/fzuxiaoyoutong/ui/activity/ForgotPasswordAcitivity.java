/*
 * Resets a forgotten password in two steps. The user first requests an SMS code for an
 * 11-character number starting with '1', which disables the code button and starts a countdown
 * thread. The user then submits phone, code and a new password, which must match its repeat and
 * PASSWORD_PATTERN. The two handlers read a three-character error code that starts seven
 * characters after "error" in the reply. A failed code request restores the button and stops the
 * countdown, and a successful reset closes the screen.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtils;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordAcitivity extends BaseActivity implements OnClickListener {
    /**
     * 用于记录密码正则
     */
    public static final String PASSWORD_PATTERN = "^(?=.*[a-zA-Z0-9].*)"
            + "(?=.*[a-zA-Z\\W].*)(?=.*[0-9\\W].*).{6,20}$";

    /**
     * Reset to 60 when the SMS code request fails.
     */
    int countdown = 60;
    ProgressDialog progressDialog;
    private EditText phoneInput;

    private EditText codeInput;
    private EditText passwordInput;
    private EditText passwordVerifyInput;
    Button getCodeButton;
    /**
     * Assigned in requestSmsCode and interrupted when the code request fails.
     */
    Thread countdownThread;


    @SuppressLint("HandlerLeak")
    Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 处理消息
            Bundle b = msg.getData();
            String result = b.getString("result");
            // The dialog exists only after submitReset has shown it, hence the null check.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            /*解析出错标志error*/
            String error = result.substring(result.indexOf("error") + 7, result.indexOf("error") + 10);
            // On success the screen closes. On failure the entered fields stay for another try.
            if (error.equals("000")) {
                Toast.makeText(ForgotPasswordAcitivity.this, "重置成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(ForgotPasswordAcitivity.this, "出错,请重试", Toast.LENGTH_SHORT).show();
            }
        }

    };
    @SuppressLint("HandlerLeak")
    Handler smsCodeRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 处理消息
            Bundle b = msg.getData();
            String result = b.getString("result");
            /* 解析出错原因 */
            String error = result.substring(result.indexOf("error") + 7,
                    result.indexOf("error") + 10);
            if (error.equals("000")) {
                Toasty.normal(ForgotPasswordAcitivity.this, "验证码已发送", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Undoes what requestSmsCode did, so the user can ask for a new code. The
                // countdown restarts from 60 next time.
                getCodeButton.setClickable(true);
                countdownThread.interrupt();
                countdown = 60;
                getCodeButton.setText("获取验证码");
                getCodeButton.setTextColor(getResources().getColor(R.color.red));
                Toasty.normal(ForgotPasswordAcitivity.this, "出错,请重试",
                        Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Checks in order: phone, code, code length, match of the two passwords, then strength. The
     * first failure shows a toast and stops. The phone length is checked only when a code is
     * requested, not here.
     */
    private void submitReset() {
        String phone = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        String passwordVerify = passwordVerifyInput.getText().toString();
        String code = codeInput.getText().toString();
        Pattern p = Pattern.compile(PASSWORD_PATTERN);
        if ("".equals(phone)) {
            Toast.makeText(getApplicationContext(), "请填写手机号", Toast.LENGTH_SHORT).show();
        } else if ("".equals(code)) {
            Toast.makeText(getApplicationContext(), "请填写验证码", Toast.LENGTH_SHORT).show();
        } else if (code.length() != 6) {
            Toasty.normal(
                    getApplicationContext(),
                    "验证码长度为6位",
                    Toast.LENGTH_SHORT).show();
        }
        else if (!password.equals(passwordVerify)) {
            Toast.makeText(ForgotPasswordAcitivity.this, "两次密码不一致请重新输入", Toast.LENGTH_SHORT).show();
            // On a mismatch only the repeat field is cleared, so the user retypes just that one.
            passwordVerifyInput.setText("");
        }
        else if (!p.matcher(password).matches()) {
            Toast.makeText(ForgotPasswordAcitivity.this, "密码强度过低,长度在6到20位之间\n数字、字母、特殊字符中两种以上的任意搭配", Toast.LENGTH_SHORT).show();
            // A weak password clears both password fields.
            passwordVerifyInput.setText("");
            passwordInput.setText("");
        } else {
            progressDialog = new ProgressDialog(ForgotPasswordAcitivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在重置中...");
            progressDialog.show();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("password", password);
                jsonObject.put("smsCode", code);
                // Sent without a token, since the user is not logged in. The reply goes to
                // resetHandler.
                HttpUtils.sendJson(jsonObject.toString(), URLStr.forgetPassword, resetHandler);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void initViews(){
        Toolbar toolBar = findViewById(R.id.forgetpassword_title);
        toolBar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolBar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneInput = findViewById(R.id.forgetpassword_inputphone);
        // The phone number is prefilled when the caller passes a "phone" extra.
        String phone = getIntent().getStringExtra("phone");
        if (phone != null){
            phoneInput.setText(phone);
        }
        codeInput = findViewById(R.id.forgetpassword_inputcode);
        passwordInput = findViewById(R.id.forgetpassword_inputpassword);
        passwordInput.setOnClickListener(this);
        passwordVerifyInput = findViewById(R.id.forgetpassword_inputpassword_verify);
        Button confirmReset = findViewById(R.id.forgetpassword_btn);
        confirmReset.setOnClickListener(this);
        getCodeButton = findViewById(R.id.forgetpassword_getcode);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetpassword_btn:
                submitReset();
                break;
            case R.id.forgetpassword_getcode:
                String phoneNum = phoneInput.getText().toString();
                int length = phoneNum.length();
                // The number must be 11 characters and start with '1'. For example, a 10-character
                // number or one starting with 2 is rejected before any request.
                if (length != 11) {
                    Toast.makeText(ForgotPasswordAcitivity.this, "手机号长度是不是11位呢?", Toast.LENGTH_SHORT).show();
                } else {
                    char[] c = phoneNum.toCharArray();
                    if (c[0] != '1') {
                        Toast.makeText(ForgotPasswordAcitivity.this, "手机号格式有误", Toast.LENGTH_SHORT).show();
                    } else {
                        requestSmsCode(phoneNum);
                    }
                }
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        initViews();
    }

    private void requestSmsCode(String phoneNum) {
        String url = URLStr.forgetSendMsg;
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNum);
        HttpUtils.sendParams(params, url, smsCodeRequestHandler, "", 0);
        // The button is disabled until the failure path in smsCodeRequestHandler makes it
        // clickable again.
        getCodeButton.setClickable(false);
        countdownThread = new Thread(new CountdownThread(this));
        countdownThread.start();
    }
}
