/*
 * Lets a user reset a forgotten password by phone. One button asks the server to text a code to
 * the entered number and starts a 60-second countdown on the button. A submit button checks the
 * form and posts the phone, new password and code as JSON. Replies from HttpUtil arrive as
 * Messages on two main-thread handlers: sendCodeHandler for the code request and the countdown
 * ticks, and handler for the reset request. The countdown thread and sendCodeHandler share the
 * countdown and thread fields, and an error reply interrupts the thread so the button is released
 * early.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordAcitivity extends BaseActivity implements View.OnClickListener {


    private EditText phoneNumber;
    private EditText verifyCodeEdit, passwordEdit, verifyPasswordEdit;
    private Button getCodeButton;
    /**
     * The countdown thread from the latest code request, kept so that error replies and onDestroy
     * can interrupt it; null until the first request.
     */
    private Thread thread;
    /**
     * Shown while the reset request is pending and cancelled by handler when any reply arrives.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        inits();
    }

    //初始化各控件
    private void inits() {
        Toolbar toolbar = findViewById(R.id.forgetpassword_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        phoneNumber = findViewById(R.id.forgetpassword_inputphone);
        // LoginActivity passes this extra only when its account field has 11 characters; without
        // it the field starts empty.
        String phone = getIntent().getStringExtra("phone");
        if (phone != null) phoneNumber.setText(phone);
        verifyCodeEdit = findViewById(R.id.forgetpassword_inputcode);
        passwordEdit = findViewById(R.id.forgetpassword_inputpassword);
        passwordEdit.setOnClickListener(this);
        verifyPasswordEdit = findViewById(R.id.forgetpassword_inputpassword_verify);
        Button btn = findViewById(R.id.forgetpassword_btn);
        btn.setOnClickListener(this);
        getCodeButton = findViewById(R.id.forgetpassword_getcode);
        getCodeButton.setOnClickListener(this);
    }

    //thread+sendCodeHandler实现判断回收多次发送线程
    private int countdown = 60;

    @SuppressLint("HandlerLeak")
    Handler sendCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 0, 500, 1001 and -999 come from the HTTP reply, while -1 and -2 come from the
            // countdown thread. Every error except the timeout interrupts the countdown so the
            // user can ask again at once; success and timeout leave it running.
            switch (msg.what) {
                default:
                    Toast.makeText(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    if (thread != null) thread.interrupt();
                    break;
                case 0:
                    Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    if (thread != null) thread.interrupt();
                    break;
                case 1001:
                    try {
                        // For 1001, msg.obj holds a JSON body whose message field is shown as is;
                        // if the body does not parse, no toast appears.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (thread != null) thread.interrupt();
                    break;
                case -999:
                    Toast.makeText(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case -1: //开始
                    getCodeButton.setText(countdown + " s");
                    break;
                case -2: //停止

                    // Reached when the count runs out or the thread was interrupted; it re-enables
                    // the button and resets the counter for the next request.
                    getCodeButton.setText("重新发送");
                    getCodeButton.setClickable(true);
                    countdown = 60;
                    break;
            }
        }
    };

    //向后台发送请求发送验证码
    private void sendMsgCode(final String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        String url = URLStr.forgetSendMsg;
        // The request goes out before the countdown starts, and its reply reaches sendCodeHandler
        // independently of the countdown thread.
        HttpUtil.formRequestWithokHttp(params, url, sendCodeHandler, "", 0);
        // Disabling the button keeps a second request, and a second countdown thread, from
        // starting until -2 arrives.
        getCodeButton.setClickable(false);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Trace from 60: post -1 so the button shows 60 s, sleep one second, drop to 59,
                // and repeat. After the tick showing 1 s and its sleep the count is 0, the loop
                // ends and -2 is posted, about 60 seconds in all.
                while (countdown > 0) {
                    sendCodeHandler.sendEmptyMessage(-1);
                    if (countdown <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the loop early, but -2 is still
                        // posted below, so the button is released either way.
                        break;
                    }
                    countdown--;
                }
                sendCodeHandler.sendEmptyMessage(-2);
            }
        });
        thread.start();

    }

    //onclick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgetpassword_btn:
                check();
                break;
            case R.id.forgetpassword_getcode:
                String phone = phoneNumber.getText().toString();
                // A code is requested only when the text is exactly 11 characters long and starts
                // with the character 1; the length check runs first and has its own message.
                if (phone.length() != 11) {
                    Toast.makeText(this, "手机号长度是不是11位呢?", Toast.LENGTH_SHORT).show();
                } else if (phone.toCharArray()[0] != '1') {
                    Toast.makeText(this, "手机号格式有误", Toast.LENGTH_SHORT).show();
                } else sendMsgCode(phone);
                break;
        }


    }

    //密码强度验证正则表达式(判断两种及其以上的组合)
    public static final String regularStr = "^(?=.*[a-zA-Z0-9].*)(?=.*[a-zA-Z\\W].*)(?=.*[0-9\\W].*).{6,20}$";


    //提交信息
    private void check() {
        String phone = phoneNumber.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = verifyPasswordEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        Pattern p = Pattern.compile(regularStr);
        // The checks run in this order and only the first failure is reported. A mismatch clears
        // just the confirmation field; a weak password clears both password fields.
        if ("".equals(phone)) {
            Toast.makeText(getApplicationContext(), "请填写手机号",
                    Toast.LENGTH_SHORT).show();
        } else if ("".equals(verifyCode)) {
            Toast.makeText(getApplicationContext(), "请填写验证码",
                    Toast.LENGTH_SHORT).show();
        } else if (verifyCode.length() != 6) {
            Toasty.normal(getApplicationContext(), "验证码长度为6位", Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "两次密码不一致请重新输入", Toast.LENGTH_SHORT).show();
            verifyPasswordEdit.setText("");
        } else if (!p.matcher(password).matches()) {
            Toast.makeText(this, "密码强度过低,长度在6到20位之间\n" +
                    "数字、字母、特殊字符中两种以上的任意搭配", Toast.LENGTH_SHORT).show();
            verifyPasswordEdit.setText("");
            passwordEdit.setText("");
        } else {
            // The user cannot dismiss the dialog, so the screen stays blocked until handler gets a
            // reply and cancels it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在重置中...");
            progressDialog.show();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", phone);
                jsonObject.put("password", password);
                jsonObject.put("smsCode", verifyCode);
                String url = URLStr.forgetPassword;
                // This reply goes to handler, not sendCodeHandler, so it never touches the
                // countdown.
                HttpUtil.sendRequestWithokHttp(jsonObject.toString(), url, handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is cancelled before the switch, so every reply, success or failure,
            // unblocks the screen.
            if (progressDialog != null) progressDialog.cancel();
            switch (msg.what) {
                default:
                    Toast.makeText(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    // On success this screen closes and the user is back on the screen that opened
                    // it.
                    finish();
                    break;
                case 500:
                    Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -999:
                    Toast.makeText(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the code countdown, which would otherwise keep posting to this screen for up to a minute.
        if (thread != null) thread.interrupt();
        super.onDestroy();
    }
}
