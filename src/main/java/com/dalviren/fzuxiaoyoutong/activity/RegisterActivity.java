/*
 * Registration screen that collects a phone number, an SMS code and a password typed twice, checks
 * them locally and posts them as JSON to the register endpoint. Network replies come back as
 * messages to one of two main-thread handlers: handler for registration and smsHandler for the
 * code request. Requesting a code also starts a background countdown thread that posts ticks to
 * smsHandler. The thread and smsHandler share countdownSeconds and the thread field. On success
 * the entered credentials are handed back to the calling activity.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneNumber, verificationCode, passwordEdit, confirmPassword;
    private Button getCodeButton;
    private ProgressDialog progressDialog;
    private Thread thread;
    /**
     * Decremented once per second by the countdown thread, read by smsHandler to label the button,
     * and reset to 60 when a countdown ends.
     */
    private int countdownSeconds = 60;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before any branch runs, so the non-cancelable progress
            // dialog is closed whatever the outcome.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch (msg.what) {
                case 0: {
                    Toasty.normal(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                    // Returns the typed phone as "account" and the password as "password" with
                    // RESULT_OK, so the caller can fill in its own login fields.
                    Intent data = new Intent();
                    data.putExtra("account", phoneNumber.getText().toString());
                    data.putExtra("password", passwordEdit.getText().toString());
                    RegisterActivity.this.setResult(RESULT_OK, data);
                    RegisterActivity.this.finish();
                    break;
                }
                case 1001: {
                    try {
                        // If msg.obj is not valid JSON or lacks "message", the exception is only
                        // printed and no toast appears.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toasty.normal(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 500:
                    Toasty.normal(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case -999:
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                default: {
                    Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };
    @SuppressLint("HandlerLeak")
    Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toasty.normal(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    // Shows the value at the moment the message is handled, which can already be
                    // one lower than when the tick was posted.
                    getCodeButton.setText(countdownSeconds + " s");
                    break;
                case -2:
                    getCodeButton.setText("重新发送");
                    getCodeButton.setClickable(true);
                    // Resetting here lets the next code request count down from 60 again.
                    countdownSeconds = 60;
                    break;
                case 1001: {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toasty.normal(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Interrupting wakes the thread from its sleep, so it breaks out, posts -2 and
                    // re-enables the button right away. The -999 branch does not interrupt, so
                    // that countdown runs to the end.
                    if (thread != null) {
                        thread.interrupt();
                    }
                    break;
                }
                case 500:
                    Toasty.normal(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    if (thread != null) {
                        thread.interrupt();
                    }
                    break;
                case -999:
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    if (thread != null) {
                        thread.interrupt();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        inits();
    }

    private void register() {
        String password = passwordEdit.getText().toString();
        String confirmpasswd = confirmPassword.getText().toString();
        String vercode = verificationCode.getText().toString();
        String phone = phoneNumber.getText().toString();
        // Uses the static pattern kept on ForgotPasswordAcitivity, so both screens apply the same
        // password rule.
        Pattern password_pattern = Pattern.compile(ForgotPasswordAcitivity.regularStr);
        // Checks run in order and only the first failure is reported. For example, phone
        // "13800138000" with code "12345" stops at the six-digit check.
        if ("".equals(phone)) {
            Toasty.normal(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if ("".equals(vercode)) {
            Toasty.normal(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (vercode.length() != 6) {
            Toasty.normal(getApplicationContext(), "验证码长度为6位", Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmpasswd)) {
            Toasty.normal(this, "两次密码不一致请重新输入", Toast.LENGTH_SHORT).show();
            confirmPassword.setText("");
        } else if (!password_pattern.matcher(password).matches()) {
            Toasty.normal(this, "密码强度过低,长度在6到20位之间\n数字、字母、特殊字符中两种以上的任意搭配", Toast.LENGTH_SHORT).show();
            confirmPassword.setText("");
            passwordEdit.setText("");
        } else {
            // Not cancelable, so the user waits until handler dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在注册中...");
            progressDialog.show();
            JSONObject json = new JSONObject();
            try {
                json.put("phone", phone);
                json.put("password", password);
                json.put("smsCode", vercode);
                // handler is passed along so the outcome arrives as one of the codes handled
                // above.
                HttpUtil.sendRequestWithokHttp(json.toString(), URLStr.registerUrl, handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void inits() {
        Toolbar toolbar_register = findViewById(R.id.register_title);
        toolbar_register.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar_register.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RegisterActivity.this.finish();

            }
        });

        phoneNumber = findViewById(R.id.register_inputphone);
        verificationCode = findViewById(R.id.register_inputcode);
        passwordEdit = findViewById(R.id.register_inputpassword);
        passwordEdit.setOnClickListener(this);
        confirmPassword = findViewById(R.id.register_inputpassword_verify);
        Button register = findViewById(R.id.register_btn);
        register.setOnClickListener(this);
        getCodeButton = findViewById(R.id.register_getcode);
        getCodeButton.setOnClickListener(this);
    }

    private void sendMsgCode(String phone) {
        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        // The reply is routed to smsHandler. The countdown starts straight away without waiting
        // for that reply.
        HttpUtil.formRequestWithokHttp(data, URLStr.registerSendMsg, smsHandler, "", 0);
        // The button stays unclickable until the -2 message turns it back on.
        getCodeButton.setClickable(false);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass posts a tick, sleeps one second, then decrements. Starting from 60,
                // that gives 60 ticks and then -2 after about a minute.
                while (countdownSeconds > 0) {
                    smsHandler.sendEmptyMessage(-1);
                    if (countdownSeconds <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop early, but execution still reaches the -2
                        // message below, so the button is restored.
                        break;
                    }
                    countdownSeconds--;
                }
                smsHandler.sendEmptyMessage(-2);
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View v) {
        // Only the register button and the get-code button have branches. Any other clicked view,
        // including the password field, falls to default and does nothing.
        switch (v.getId()) {
            case R.id.register_btn:
                register();
                break;
            case R.id.register_getcode: {
                String phone = phoneNumber.getText().toString();
                // Only the length is checked before sending. For example, a 10-digit entry is
                // rejected, while any 11 characters are sent on.
                if (phone.length() != 11) {
                    Toasty.normal(this, "手机号码长度是不是有问题呢?", Toast.LENGTH_SHORT).show();

                } else {
                    sendMsgCode(phone);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the code countdown, which would otherwise keep posting to this screen for up to a minute.
        if (thread != null) thread.interrupt();
        super.onDestroy();
    }
}
