/*
 * Logs a user in with an 11-character account and a password of at least 6 characters, posting
 * both as JSON through HttpUtil and handling the reply on handler on the main thread. On success
 * the reply's data object is written to the user_info preferences before the screen moves on. The
 * isActivity extra picks the mode. Opened from another screen, it shows a back arrow and returns
 * RESULT_OK to that screen. Otherwise it finishes the activities in ActivityCollector, opens
 * MainActivity after login and needs a double back press to exit.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.update.CheckUpdate;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.dalviren.fzuxiaoyoutong.util.MyTextUtil;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText account_edit;
    private EditText password_edit;

    private ProgressDialog progressDialog;

    /**
     * Request code that identifies the registration result in onActivityResult.
     */
    private static final int START_TO_REGISTER = 1;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;
    /**
     * Set from the isActivity extra; it decides the toolbar arrow, where a successful login leads
     * and how the back key behaves.
     */
    private boolean openedFromOtherScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        inits();
    }

    private void inits() {
        Button login_btn = findViewById(R.id.login_btn);
        TextView register_btn = findViewById(R.id.register_view);
        TextView forget_btn = findViewById(R.id.forgetpsd_view);
        account_edit = findViewById(R.id.accout_edit);
        password_edit = findViewById(R.id.password_edit);
        login_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        forget_btn.setOnClickListener(this);

        //由其他界面打开时显示返回键,否则关闭其他界面
        if (getIntent().getBooleanExtra("isActivity", false)) {
            openedFromOtherScreen = true;
        }
        if (openedFromOtherScreen) {
            Toolbar toolbar_title = findViewById(R.id.login_title);
            toolbar_title.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
            toolbar_title.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // As the entry screen, it calls ActivityCollector.finishAll so that login starts from
            // a clean slate.
            ActivityCollector.finishAll();
        }

        //检查权限是否已赋予,没有则请求
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asked each time the screen is created while write-storage permission is still
            // missing; request code 1 goes with it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        }

        //供检查更新
        if (getIntent().getBooleanExtra("checkUp", false)) {
            // The update check runs only when the launching intent carries checkUp set to true.
            CheckUpdate checkUpdate = new CheckUpdate(getApplicationContext(), this, false);
            checkUpdate.checkUpdate();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                check();
                break;
            case R.id.register_view:
                Intent register = new Intent(this, RegisterActivity.class);
                // Started for a result so that a successful registration can fill in the login
                // fields.
                startActivityForResult(register, START_TO_REGISTER);
                break;
            case R.id.forgetpsd_view:
                String account = account_edit.getText().toString();
                Intent forgotpsd = new Intent(this, ForgotPasswordAcitivity.class);
                // The account is passed on only when it has 11 characters, the same length both
                // screens require of a phone number.
                if (account.length() == 11) forgotpsd.putExtra("phone", account);
                startActivity(forgotpsd);
                break;
            default:
                break;
        }
    }

    /**
     * 用于接受注册后返回的帐号密码信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //requestCode识别 注册请求
        //resultCode 是否为注册成功状态
        if (requestCode == START_TO_REGISTER && resultCode == RESULT_OK) {
            // Only a RESULT_OK reply to the registration request is used; its data carries the
            // account and password extras copied into the fields.
            account_edit.setText(data.getStringExtra("account"));
            password_edit.setText(data.getStringExtra("password"));
        }
    }

    /**
     * 登陆验证
     */
    private void check() {
        final String accountString = account_edit.getText().toString();
        String passwordString = password_edit.getText().toString();
        //简单验证帐号密码
        if (accountString.length() == 11) {
            if (passwordString.length() >= 6) {
                /**
                 * 请求验证
                 */
                //显示进度框
                progressDialog = new ProgressDialog(this);
                // The user cannot cancel it, so nothing else can be done until handler gets a
                // reply and cancels it.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("正在验证中...");

                progressDialog.show();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("account", accountString);
                    jsonObject.put("password", passwordString);
                    //向后台发送请求
                    String url = URLStr.loginUrl;
                    HttpUtil.sendRequestWithokHttp(jsonObject.toString(), url, handler);

                } catch (JSONException e) {
                    // Building the JSON failed, so no reply will come to close the dialog; it is
                    // cancelled here instead.
                    progressDialog.cancel();
                    e.printStackTrace();
                }

            } else {
                password_edit.setText("");
                Toasty.normal(this, "密码长度最少是6位哦，\n你再想一想吧", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toasty.normal(this, "手机号长度是不是有误呢?", Toast.LENGTH_SHORT).show();
        }
    }

    //刷新UI
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply cancels the dialog first. Code 401 reports a wrong account or password,
            // 404 an unknown account, and 1001 shows the server's own message field.
            if (progressDialog != null) progressDialog.cancel();
            switch (msg.what) {
                default:
                    Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        //获取用户信息并存储
                        storeUserInfo(jsonObject.getJSONObject("data"));
                        startnewActivity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 500:
                    Toasty.normal(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toasty.normal(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -999:
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case 401:
                    Toasty.normal(getApplicationContext(), "账号或密码不正确", Toast.LENGTH_SHORT).show();
                    break;
                case 404:
                    Toasty.normal(getApplicationContext(), "账号不存在", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 进入下个页面
     */
    private void startnewActivity() {
        // When opened from another screen, the caller gets RESULT_OK with no data; otherwise
        // MainActivity is opened. Either way the login screen then closes.
        if (openedFromOtherScreen) {
            setResult(RESULT_OK);
        } else {
            Intent mainAcitivity = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(mainAcitivity);
        }
        finish();
    }


    /**
     * 将用户数据保存
     */
    private void storeUserInfo(JSONObject jsonObject) throws JSONException {
        // Each value comes from getString or getInt on the data object, so apply runs only when
        // all 22 keys are present. Keys keep their names except realName, stored as realname. The
        // four work fields pass through MyTextUtil.dealNullText first; workvisual does not.
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString("access_token", jsonObject.getString("access_token"));
            editor.putInt("level", jsonObject.getInt("level"));//等级
            editor.putString("realname", jsonObject.getString("realName"));//真实姓名
            editor.putString("gender", jsonObject.getString("gender"));//性别
            editor.putString("nickName", jsonObject.getString("nickName"));//昵称
            editor.putString("yearOfGraduation", jsonObject.getString("yearOfGraduation"));//毕业年份
            editor.putString("studentId", jsonObject.getString("studentId"));//学号
            editor.putString("headPicUrl", jsonObject.getString("headPicUrl"));//头像url

            editor.putString("address", jsonObject.getString("address"));//地址
            editor.putString("academy", jsonObject.getString("academy"));//所在院系
            editor.putString("phone", jsonObject.getString("phone"));//手机号
            editor.putString("yearOfAttendance", jsonObject.getString("yearOfAttendance"));//入学年份

            editor.putString("major", jsonObject.getString("major"));//专业
            editor.putString("email", jsonObject.getString("email"));//邮箱
            editor.putString("qq", jsonObject.getString("qq"));//qq
            editor.putString("weixin", jsonObject.getString("weixin"));//微信
            editor.putString("uid", jsonObject.getString("uid"));//id号

            editor.putString("workapartment", MyTextUtil.dealNullText(jsonObject.getString("workapartment")));//工作单位
            editor.putString("job", MyTextUtil.dealNullText(jsonObject.getString("job")));//职务
            editor.putString("workdate", MyTextUtil.dealNullText(jsonObject.getString("workdate")));//就职时间
            editor.putString("workplace", MyTextUtil.dealNullText(jsonObject.getString("workplace")));//工作地点
            editor.putString("workvisual", jsonObject.getString("workvisual"));//工作是否对外可见


            editor.apply();
        } catch (JSONException e) {
            // a reply missing a field stores nothing, and the login is reported as failed
            throw e;
        }
    }


    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only in entry mode: the first back press shows the hint and records the time, and a
        // second press within 2000 ms closes everything. Presses at 10000 and 11500 ms exit;
        // presses at 10000 and 12500 ms show the hint again and restart the window. When opened
        // from another screen, back keeps its normal behaviour.
        if (!openedFromOtherScreen && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toasty.normal(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                ActivityCollector.finishAll();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
