/*
 * Collects a participant's contact details for one activity, validates them, and posts them as
 * JSON to that activity's sign_up endpoint, then reacts to the response codes in a Handler.
 * onCreate reads the activity id and title from the launching Intent and the access token from the
 * user_info preferences before init builds the form, prefilling it from stored profile fields. The
 * sign-up listener checks name, phone and the agreement checkbox in that order, shows a
 * non-cancelable progress dialog and sends the request. handleMessage cancels that dialog first,
 * then branches on msg.what; success returns RESULT_OK to the caller and closes the screen.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.ui.activity.ActivityProtocolActivity;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名活动界面
 */
public class SignActivity extends BaseActivity {
    private Toolbar toolbar;
    private EditText nameedit, teledit, qqedit, weixinedit, remarkedit;
    /**
     * Hold the trimmed form values read at click time. name, phone, qq and weixin start as the
     * stored profile values, and title comes from the Intent for the header text.
     */
    private String name, phone, qq, weixin, remark, title;
    private CheckBox agreementCheckBox;
    //代表活动id
    private int id;
    private SwitchCompat switchCompat;

    private String access_token;
    SharedPreferences sp;
    /**
     * A new dialog is created on each submitted sign-up and cancelled in handleMessage; it stays
     * null until the first submission, which is why the handler checks it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN moves the window instead of resizing it, so the focused field stays visible
        // above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_sign);
        Intent intent = getIntent();
        // Falls back to -1 when the launcher passes no activityId; the value goes directly into
        // the request path.
        id = intent.getIntExtra("activityId", -1);
        title = intent.getStringExtra("title");
        sp = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Empty when no token is stored; it is sent as is with every sign-up request.
        access_token = sp.getString("access_token", "");
        init();
    }

    private void init() {
        toolbar = findViewById(R.id.sign_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignActivity.this.finish();
            }
        });
        nameedit = findViewById(R.id.sign_layout_join_2);
        teledit = findViewById(R.id.sign_layout_phone_2);
        qqedit = findViewById(R.id.sign_layout_QQ_2);
        weixinedit = findViewById(R.id.sign_layout_wechat_2);
        remarkedit = findViewById(R.id.sign_layout_remark_text);
        TextView textView = findViewById(R.id.sign_head_text);
        agreementCheckBox = findViewById(R.id.sign_is_checked);
        switchCompat = findViewById(R.id.open_private_switch);
        // Missing keys in user_info yield empty strings, so a user with no stored profile sees
        // blank fields.
        name = sp.getString("realname", "");
        phone = sp.getString("phone", "");
        qq = sp.getString("qq", "");
        weixin = sp.getString("weixin", "");
        nameedit.setText(name);
        teledit.setText(phone);
        qqedit.setText(qq);
        weixinedit.setText(weixin);
        textView.setText(title);

        CircleImageView mHeadImgView = findViewById(R.id.sign_headimg);
        // The stored gender, defaulting to 保密, selects the RequestOptions from HeadImgUtil, and
        // Glide then loads headPicUrl into the circular view with those options.
        RequestOptions options = HeadImgUtil.getHeadImgOptions(sp.getString("gender", "保密"));
        Glide.with(this).load(sp.getString("headPicUrl", ""))
                .apply(options)
                .into(mHeadImgView);
        Button signup_btn=findViewById(R.id.signup_btn);
        signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are re-read and trimmed on every click, so whitespace-only input counts
                // as empty and any edits made after prefilling are what get sent.
                name = nameedit.getText().toString().trim();
                phone = teledit.getText().toString().trim();
                qq = qqedit.getText().toString().trim();
                weixin = weixinedit.getText().toString().trim();
                remark = remarkedit.getText().toString().trim();
                if ("".equals(name)) {
                    Toasty.normal(SignActivity.this, "别着急，名字还没填呢", Toasty.LENGTH_SHORT).show();
                } else if ("".equals(phone)) {
                    Toasty.normal(SignActivity.this, "别着急，联系方式还没填呢", Toasty.LENGTH_SHORT).show();
                } else if (phone.length() != 11) {
                    Toasty.normal(SignActivity.this, "联系方式长度是不是有问题呢", Toasty.LENGTH_SHORT).show();
                } else {
                    // The agreement box is checked last, so its toast appears only after name and
                    // phone pass.
                    if (agreementCheckBox.isChecked() == false) {
                        Toasty.normal(SignActivity.this, "请勾选同意活动协议", Toasty.LENGTH_SHORT).show();
                    } else {
                        progressDialog = new ProgressDialog(SignActivity.this);
                        // Non-cancelable so the back key cannot dismiss it; only handleMessage
                        // closes it.
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("正在报名中...");
                        progressDialog.show();

                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The body carries name, phone, weixin, qq, remark and visual; visual
                            // is 1 when the privacy switch is on and 0 otherwise.
                            jsonObject.put("name", name);
                            jsonObject.put("phone", phone);
                            jsonObject.put("weixin", weixin);
                            jsonObject.put("qq", qq);
                            jsonObject.put("remark", remark);
                            jsonObject.put("visual", switchCompat.isChecked() ? 1 : 0);
                            Log.i("SignActivity", jsonObject.toString());
                            String address = URLStr.activityAboutUrl + id
                                    + "/sign_up";
                            // The handler field defined below is passed in together with the
                            // token, and its handleMessage consumes the response codes.
                            HttpUtil.sendRequestWithokHttp(jsonObject.toString(), address, handler, access_token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Tapping the protocol text opens ActivityProtocolActivity without finishing this screen,
        // so the form keeps its entries when the user comes back.
        TextView protocol= findViewById(R.id.activity_protocol_view);
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(SignActivity.this,ActivityProtocolActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Created as an instance field on the main thread, so it binds to the main looper and
     * handleMessage runs there, where dialogs and toasts may be shown.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Null before any submission. Cancelling here closes the dialog for every result,
            // including unknown codes.
            if(progressDialog!=null){
                progressDialog.cancel();
            }
            switch (msg.what) {
                //报名成功
                case 0:
                    Toasty.normal(getApplicationContext(), "报名成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK lets a caller that used startActivityForResult detect the
                    // successful sign-up.
                    setResult(RESULT_OK);
                    SignActivity.this.finish();
                    break;
                //400，报名请求出错
                case 400:
                    try {
                        // msg.obj is parsed as JSON and its message field is shown verbatim. A
                        // parse failure is only logged, so no toast appears.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toasty.normal(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                //403，登录过期，重新登录
                case 403:
                    Toasty.normal(getApplicationContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityCollector.logout(getApplicationContext());
                    break;
                //500，网络错误
                case 500:
                    Toasty.normal(SignActivity.this, "网络错误", Toasty.LENGTH_SHORT).show();
                    break;
                //超时
                case -999:
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                // Handled like 400: the message text from the response body is shown.
                case 1001:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toasty.normal(SignActivity.this, jsonObject.getString("message"), Toasty.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 21: {
                    // Code 21 opens a warning dialog offering FirstLevelCertificationActivity.
                    // Cancelling leaves the user on this form with its entries intact, and a toast
                    // is shown alongside the dialog.
                    final SweetAlertDialog dialog = new SweetAlertDialog(SignActivity.this, SweetAlertDialog.WARNING_TYPE);
                    dialog.getProgressHelper().setBarColor(R.color.red);
                    dialog.setContentText("是否立即跳转至认证页面");
                    dialog.setCancelButton("我再想想", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    });
                    dialog.setConfirmButton("立即前往", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                            Intent intent = new Intent(SignActivity.this, FirstLevelCertificationActivity.class);
                            startActivity(intent);
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                    Toasty.normal(getApplicationContext(), "亲等级好像不够呢，快去认证吧", Toasty.LENGTH_SHORT).show();
                }
                break;
                default:
                    // Any other code logs msg.obj and shows a generic toast; the screen stays open
                    // so the user can submit again.
                    Log.i("SignActivity", msg.obj.toString());
                    Toasty.normal(SignActivity.this, "未知错误", Toasty.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
