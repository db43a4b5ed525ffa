/*
 * Runs the first-level identity certification screen. On start it asks the server for the user's
 * certification level. Depending on the answer, it either shows the certified screen or asks for
 * the status of the user's application. The status reply chooses between the input form, shown
 * when no application exists, and an accepted, under-review or rejected result screen; all three
 * result screens reuse one layout. The form collects a student number, name, grade, a major picked
 * in another activity and an identity picked from a wheel, then posts them as JSON. Three Handlers
 * receive the asynchronous replies on the main thread and share the progress dialog, the
 * preferences and the access token read at start.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.dalviren.fzuxiaoyoutong.util.StoreInfoUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the confirm button, the major field, the identity field
 * and the second-level link; onClick tells them apart by view id.
 */
public class FirstLevelCertificationActivity extends BaseActivity implements View.OnClickListener{

    private EditText stunum;      //学号框
    private EditText name;        //真实姓名框
    private EditText grade;       //年级框
    private TextView major;       //专业选择框
    private EditText identity;    //身份选择框
    private String majorName;     //专业名称
    private String collegeName;   //书院名称
    /**
     * Filled, together with collegeName, majorName and majorId, only by onActivityResult; all four
     * stay null until a major is picked and are sent as collegeCode, majorCode and the two names
     * on submit.
     */
    private String collegeId;     //书院ID
    private String majorId;       //专业ID
    private SharedPreferences sp; //存储各种数据
    private String access_token;  //访问该页面的token
    /**
     * Shared by the loading and submitting phases: the submit branch replaces it with a new
     * dialog, and the handlers cancel whichever one is current.
     */
    private ProgressDialog progressDialog;  //加载状态框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstlevelcertification);
        // Must run before the request below, because it is what reads access_token from
        // preferences; otherwise the request would go out with a null token.
        initToolbar();  //初始化控件
        // The reply arrives in levelHandler; the form fields are not bound here, so stunum and the
        // other field views stay null until statusHandler calls init.
        HttpUtil.getRequestWithokHttp(URLStr.getUserLevel, access_token, levelHandler);
    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.firstlevel_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The user cannot dismiss this dialog; it stays up until a handler cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载数据...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        sp = getSharedPreferences("user_info",MODE_PRIVATE);
        // Falls back to an empty string when no token is stored, and that value is still sent with
        // each request.
        access_token = sp.getString("access_token","");
    }

    /**
     * 初始化控件
     */
    private void init(){
        // Every lookup here reads from the current content view, so this must run only while the
        // form layout is set; it also makes the form container visible.
        RelativeLayout content = findViewById(R.id.firstlevel_content);
        content.setVisibility(View.VISIBLE);
        stunum = findViewById(R.id.firstlevel_stunum);
        name = findViewById(R.id.firstlevel_name);
        grade = findViewById(R.id.firstlevel_grade);
        major = findViewById(R.id.firstlevel_major);
        identity = findViewById(R.id.firstlevel_identity);
        Button confirm = findViewById(R.id.firstlevel_btn);
        confirm.setOnClickListener(this);
        TextView secondlevel_view = findViewById(R.id.gotosecondlevel_view);
        // Html.fromHtml renders the last phrase in red; a tap anywhere on this view opens
        // second-level certification.
        secondlevel_view.setText(Html.fromHtml("请忘记上述信息的校友<br />以及教职工点击<font color='#ce3c3d'>此处认证</font>"));
        secondlevel_view.setOnClickListener(this);
        major.setOnClickListener(this);     //添加专业选择器监听事件
        //加载头像
        CircleImageView headimg = findViewById(R.id.firstlevel_headimg);
        // The stored gender, defaulting to 保密, chooses the head image options; the stored picture
        // URL is then loaded into the round view.
        RequestOptions options = HeadImgUtil.getHeadImgOptions(sp.getString("gender","保密"));
        Glide.with(this).load(sp.getString("headPicUrl","")).apply(options).into(headimg);
        identity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Request code 1 is matched in onActivityResult, which stores the chosen college and
        // major.
        if (v.getId() == R.id.firstlevel_major) {
            Intent intent = new Intent(FirstLevelCertificationActivity.this, MajorSelectorActivity.class);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.gotosecondlevel_view) {
            // Passes the token on explicitly and finishes this screen, so it is removed from the
            // back stack.
            Intent intent = new Intent(this, SecondLevelCertificationActivity.class);
            intent.putExtra("access_token", access_token);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.firstlevel_identity) {
            // The identity field is an EditText, so the soft keyboard is hidden before the wheel
            // picker opens.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            ArrayList<String> data = new ArrayList<>();
            data.add("大专");
            data.add("本科");
            data.add("硕士");
            data.add("博士");
            data.add("教职工");
            data.add("名誉校友");
            SinglePicker singlePicker = new SinglePicker<>(this, data);
            singlePicker.setOnItemPickListener(new OnItemPickListener() {
                @Override
                public void onItemPicked(int position, Object item) {
                    // The picked label becomes the field text, which the submit branch reads and
                    // sends as identityauth.
                    identity.setText(item.toString());
                }
            });
            singlePicker.setWheelModeEnable(true);
            singlePicker.setSelectedTextColor(getResources().getColor(R.color.red));
            LineConfig lineConfig = new LineConfig();
            lineConfig.setColor(getResources().getColor(R.color.red));
            singlePicker.setLineConfig(lineConfig);
            singlePicker.setTitleText("请选择身份");
            singlePicker.show();
        } else {
            // Reached by the confirm button, the only other view registered with this listener.
            String stu_num = stunum.getText().toString().trim();
            String real_name = name.getText().toString().trim();
            String gradeText = grade.getText().toString().trim();
            String majorText = major.getText().toString().trim();
            String identityText = identity.getText().toString().trim();
            // Checks run in form order and only the first empty field is reported; with both name
            // and grade blank, the user sees only the name prompt.
            if ("".equals(stu_num)) {
                Toasty.normal(FirstLevelCertificationActivity.this, "别着急,学号是不是还没填呢", Toasty.LENGTH_SHORT).show();
            } else if ("".equals(real_name)) {
                Toasty.normal(FirstLevelCertificationActivity.this, "别着急,姓名是不是还没填呢", Toasty.LENGTH_SHORT).show();
            } else if ("".equals(gradeText)) {
                Toasty.normal(FirstLevelCertificationActivity.this, "别着急,年级是不是还没填呢", Toasty.LENGTH_SHORT).show();
            } else if ("".equals(majorText)) {
                Toasty.normal(FirstLevelCertificationActivity.this, "别着急,专业是不是还没选择呢", Toasty.LENGTH_SHORT).show();
            } else if ("".equals(identityText)) {
                Toasty.normal(FirstLevelCertificationActivity.this, "别着急,身份是不是还没选择呢", Toasty.LENGTH_SHORT).show();
            } else {
                // A new dialog replaces the field so that submitHandler cancels this submitting
                // dialog rather than the earlier loading one.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("正在提交中...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                try {
                    //构造json数据
                    JSONObject jsonObject = new JSONObject();
                        jsonObject.put("sno", stunum.getText().toString().trim());
                        jsonObject.put("name", name.getText().toString().trim());
                        jsonObject.put("grade", grade.getText().toString().trim());
                        // Codes and names come from the fields set in onActivityResult, not from
                        // the major text view, which shows the two names run together.
                        jsonObject.put("collegeCode", collegeId);
                        jsonObject.put("majorCode", majorId);
                        jsonObject.put("collegeName", collegeName);
                        jsonObject.put("majorName", majorName);
                        jsonObject.put("identityauth", identityText);
                    // The reply is handled by submitHandler.
                    HttpUtil.sendRequestWithokHttp(jsonObject.toString(), URLStr.firstLevelUrl, submitHandler, access_token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 认证成功
     */
    private void turnToSuccess() {
        // Replaces the whole content view; views bound by init are no longer on screen after this
        // call.
        setContentView(R.layout.activity_firstlevelcertificationsuccess);
        Toolbar toolbar = findViewById(R.id.firstlevelsuccess_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstLevelCertificationActivity.this.finish();
            }
        });
    }

    /**
     * 进入认证中状态
     * @param applyTime 认证信息提交时间
     * @param message 咨询方式提示消息
     */
    private void turnToUnderReview(String applyTime, String message) {
        // Reuses the success layout but swaps its picture for the in-review one.
        setContentView(R.layout.activity_firstlevelcertificationsuccess);
        ImageView imageView = findViewById(R.id.certification_imgview);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ingcertification));
        Toolbar toolbar = findViewById(R.id.firstlevelsuccess_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView init_view = findViewById(R.id.certification_initview);
        // Text is set only for a non-null time; otherwise the layout's own text stays.
        if (applyTime != null) {
            init_view.setText("提交时间:" + applyTime + "\n工作人员会在提交后3个工作日内完成审核\n请您耐心等候,若有疑问可咨询" + message);
        }
    }

    /**
     * 审核失败
     * @param reason　失败原因
     * @param message 咨询方式提示消息
     */
    private void turnToFailed(String reason, String message) {
        // Same result layout as the other two screens, with the failure picture.
        setContentView(R.layout.activity_firstlevelcertificationsuccess);
        ImageView imageView = findViewById(R.id.certification_imgview);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.failedcertification));
        Toolbar toolbar = findViewById(R.id.firstlevelsuccess_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView init_view = findViewById(R.id.certification_initview);
        // As with the review screen, the layout text is replaced only when a reason is present.
        if (reason != null) {
            init_view.setText("审核未通过原因:" + reason + "\n若有疑问可咨询" + message);
        }
        // The retry button is made visible only on this screen. Tapping it inflates a fresh form
        // layout, rebinds the toolbar and calls init. The college and major fields keep the values
        // from any earlier pick.
        Button again_to_certi = findViewById(R.id.failt_to_certification);
        again_to_certi.setVisibility(View.VISIBLE);
        again_to_certi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(R.layout.activity_firstlevelcertification);
                Toolbar toolbar = findViewById(R.id.firstlevel_title);
                toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                init();
            }
        });
    }

    /**
     * Handles the level reply; what 0 is parsed as success, 403 logs the user out, and every other
     * code cancels the dialog and reports an unknown error.
     */
    @SuppressLint("HandlerLeak")
    Handler levelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // The level is read as an int from the data field.
                        int level = jsonObject.getInt("data");
                        if (level == 2) {
                            // Level 2 counts as already known only when it equals the level extra
                            // passed by the caller, default 0. For example, a caller passing 0
                            // while the server says 2 triggers a status query, so the Accept
                            // branch can return the name as the result.
                            if (getIntent().getIntExtra("level", 0) != level) {
                                HttpUtil.getRequestWithokHttp(URLStr.getCertificationStatus, access_token, statusHandler);
                            } else {
                                progressDialog.cancel();
                                // Refreshes stored user info before showing the certified screen.
                                StoreInfoUtil storeInfoUtil = new StoreInfoUtil(FirstLevelCertificationActivity.this);
                                storeInfoUtil.getInfo(access_token);
                                turnToSuccess();
                            }
                        } else if (level == 0) {
                            // Level 0 asks for the application status, which chooses between the
                            // form, review, rejection and acceptance screens.
                            HttpUtil.getRequestWithokHttp(URLStr.getCertificationStatus, access_token, statusHandler);
                        } else {
                            // Any other level goes straight to the certified screen, with no
                            // status query and no info refresh.
                            progressDialog.cancel();
                            turnToSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 403:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(), "登录已过期,请重新登录", Toasty.LENGTH_SHORT).show();
                    // Expired login: ActivityCollector.logout is called after the toast.
                    ActivityCollector.logout(FirstLevelCertificationActivity.this);
                    break;
                default:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(), "未知错误", Toasty.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cancelled up front for every outcome, since this reply ends the loading phase.
            progressDialog.cancel();
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // No data field means no application exists yet, so the blank form is
                        // bound and shown.
                        if (!jsonObject.has("data")) {
                            init();
                        } else {
                            Log.i("申诉认证", jsonObject.toString());
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String status = dataObject.getString("state");
                            // Accept stores the real name, resets the stored gender to 保密,
                            // refreshes user info and returns the name to the caller as the
                            // result.
                            if ("Accept".equals(status)) {
                                Toasty.normal(getApplicationContext(), "恭喜，审核已通过!", Toasty.LENGTH_LONG).show();
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("realname", dataObject.getString("name"));
                                editor.putString("gender", "保密");
                                editor.apply();
                                StoreInfoUtil storeInfoUtil = new StoreInfoUtil(FirstLevelCertificationActivity.this);
                                storeInfoUtil.getInfo(access_token);
                                Intent intent = new Intent();
                                intent.putExtra("name", dataObject.getString("name"));
                                setResult(RESULT_OK, intent);
                                turnToSuccess();
                            } else if ("Reject".equals(status)) {
                                String reason = dataObject.getString("reason");
                                // The contact hint comes from the top-level message field, not
                                // from data.
                                String message = jsonObject.getString("message");
                                turnToFailed(reason, message);
                            } else if ("UnderReview".equals(status)) {
                                // Under review: the submission time from data and the top-level
                                // message fill the review screen text.
                                String applyTime = dataObject.getString("applyTime");
                                String message = jsonObject.getString("message");
                                turnToUnderReview(applyTime, message);
                            } else {
                                // An unrecognised state is reported as a network error and the
                                // screen is left unchanged.
                                Toasty.normal(getApplicationContext(), "网络错误", Toasty.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 403:
                    Toasty.normal(getApplicationContext(), "登录已过期,请重新登录", Toasty.LENGTH_SHORT).show();
                    ActivityCollector.logout(FirstLevelCertificationActivity.this);
                    break;
                default:
                    Toasty.normal(getApplicationContext(), "网络错误", Toasty.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Success: values from data are copied into both the result intent and
                    // preferences; note that the stored gender comes from the sexual field.
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(), "认证成功", Toasty.LENGTH_SHORT).show();
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // 携带认证信息返回
                        Intent intent = new Intent();
                        intent.putExtra("name", dataObject.getString("name"));
                        intent.putExtra("graduation", dataObject.getString("graduation"));
                        // 从服务器端获取认证后信息，更新保存认证
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("realname", dataObject.getString("name"));
                        editor.putString("gender", dataObject.getString("sexual"));
                        // Graduation is saved alongside the name and gender so later screens can
                        // read it from preferences.
                        editor.putString("graduation", dataObject.getString("graduation"));
                        editor.apply();
                        StoreInfoUtil storeInfoUtil = new StoreInfoUtil(FirstLevelCertificationActivity.this);
                        storeInfoUtil.getInfo(access_token);

                        // The result is set before switching screens, so the caller receives the
                        // name and graduation when this activity finishes.
                        setResult(RESULT_OK, intent);
                        turnToSuccess();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 403:
                    progressDialog.cancel();
                    // Logout runs before the toast here, the reverse of the other handlers.
                    ActivityCollector.logout(FirstLevelCertificationActivity.this);
                    Toasty.normal(getApplicationContext(), "登录已过期,请重新登录", Toasty.LENGTH_SHORT).show();
                    break;
                // 1001 shows the server's message text unchanged.
                case 1001:
                    progressDialog.cancel();
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toasty.normal(FirstLevelCertificationActivity.this, jsonObject.getString("message"), Toasty.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 1010 means the student number is already bound: confirming opens second-level
                // certification and finishes this screen, while cancelling only dismisses the
                // dialog.
                case 1010:
                    progressDialog.cancel();
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(FirstLevelCertificationActivity.this, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.getProgressHelper().setBarColor(R.color.red);
                    sweetAlertDialog.setContentText("您的学号已被他人绑定,是否立即前往申诉认证");
                    sweetAlertDialog.setCancelButton("取消", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    });
                    sweetAlertDialog.setConfirmButton("确认", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                            Intent intent = new Intent(getApplicationContext(), SecondLevelCertificationActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    // Tapping outside or pressing Back also dismisses the dialog, leaving the
                    // filled form in place.
                    sweetAlertDialog.setCancelable(true);
                    sweetAlertDialog.show();
                    break;
                // -999 is reported as a connection timeout.
                case -999:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toasty.LENGTH_SHORT).show();
                    break;
                default:
                    progressDialog.cancel();
                    Toasty.normal(FirstLevelCertificationActivity.this, "未知错误", Toasty.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Only request code 1, from the major picker, is handled. A result other than RESULT_OK keeps
     * the earlier values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK){
                    collegeName = data.getStringExtra("collegeName");
                    collegeId = data.getStringExtra("collegeId");
                    majorName = data.getStringExtra("majorName");
                    majorId = data.getStringExtra("majorId");
                    // College and major names are joined with no separator; for example, college A
                    // with major B shows as AB.
                    major.setText(collegeName + majorName);
                }
                break;
            default:
        }
    }
}
