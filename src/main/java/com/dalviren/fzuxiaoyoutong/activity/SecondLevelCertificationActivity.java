/*
 * Collects student details and a proof image for manual review. Submitting takes two requests.
 * First the compressed proof image is uploaded, and its reply arrives as message 200. The "id" in
 * that reply then goes into the JSON statement sent to the appeal URL, whose reply arrives as a
 * result code. The progress dialog stays open from the upload until the second reply, or until any
 * failure. College and major come back from MajorSelectorActivity (request 1) and the image from
 * the system picker (request 2).
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.bumptech.glide.Glide;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.dalviren.fzuxiaoyoutong.util.ImageCompressor;
import com.dalviren.fzuxiaoyoutong.util.PathUtil;

import es.dmoral.toasty.Toasty;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/*
描述:人工认证/申诉认证：填写学籍信息并上传证明材料，由工作人员审核
 */

public class SecondLevelCertificationActivity extends BaseActivity implements View.OnClickListener {
    private EditText stunum, name, grade, identity;
    private TextView major;
    private ImageView proof;
    /**
     * These are set only by a result from MajorSelectorActivity. collegeName staying null is how
     * submit detects that no major was chosen.
     */
    private String collegeName, collegeId, majorName, majorId;
    /**
     * 压缩后的证明材料图片，"" 表示还没有选
     */
    private String proofPath = "";
    private String access_token;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondlevelcertification);
        // The token from the caller is used first. If none was passed, the stored one is used, or
        // "".
        access_token = getIntent().getStringExtra("access_token");
        if (access_token == null) {
            access_token = getSharedPreferences("user_info", MODE_PRIVATE).getString("access_token", "");
        }
        Toolbar toolbar = findViewById(R.id.secondlevel_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        stunum = findViewById(R.id.secondlevel_stunum);
        name = findViewById(R.id.secondlevel_name);
        grade = findViewById(R.id.secondlevel_grade);
        major = findViewById(R.id.secondlevel_major);
        identity = findViewById(R.id.secondlevel_identity);
        proof = findViewById(R.id.secondlevel_proof);
        Button confirm = findViewById(R.id.secondlevel_btn);
        major.setOnClickListener(this);
        identity.setOnClickListener(this);
        proof.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secondlevel_major:
                // Started with no "type" extra, so the selector asks for a college and then a
                // major, and returns all four values.
                startActivityForResult(new Intent(this, MajorSelectorActivity.class), 1);
                break;
            case R.id.secondlevel_identity:
                // The soft keyboard is hidden first so it does not cover the picker wheel.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                SinglePicker<String> picker = new SinglePicker<>(this, Arrays.asList("大专", "本科", "硕士", "博士", "教职工", "名誉校友"));
                picker.setOnItemPickListener(new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        identity.setText(item);
                    }
                });
                picker.setWheelModeEnable(true);
                picker.setSelectedTextColor(getResources().getColor(R.color.red));
                LineConfig lineConfig = new LineConfig();
                lineConfig.setColor(getResources().getColor(R.color.red));
                picker.setLineConfig(lineConfig);
                picker.setTitleText("请选择身份");
                picker.show();
                break;
            case R.id.secondlevel_proof:
                // Request code 1 is the only permission request here. onRequestPermissionsResult
                // therefore opens the gallery whenever the first result is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    openGallery();
                }
                break;
            // Only four views have this listener, so every other id here is the confirm button.
            default:
                submit();
                break;
        }
    }

    /**
     * Fields are checked in form order and only the first missing one is reported. Text fields are
     * trimmed, so input that is only spaces counts as missing.
     */
    private void submit() {
        if ("".equals(stunum.getText().toString().trim())) {
            Toasty.normal(this, "别着急,学号是不是还没填呢", Toast.LENGTH_SHORT).show();
        } else if ("".equals(name.getText().toString().trim())) {
            Toasty.normal(this, "别着急,姓名是不是还没填呢", Toast.LENGTH_SHORT).show();
        } else if ("".equals(grade.getText().toString().trim())) {
            Toasty.normal(this, "别着急,年级是不是还没填呢", Toast.LENGTH_SHORT).show();
        } else if (collegeName == null) {
            Toasty.normal(this, "别着急,专业是不是还没选择呢", Toast.LENGTH_SHORT).show();
        } else if ("".equals(identity.getText().toString().trim())) {
            Toasty.normal(this, "别着急,身份是不是还没选择呢", Toast.LENGTH_SHORT).show();
        } else if ("".equals(proofPath)) {
            Toasty.normal(this, "别着急,证明材料是不是还没上传呢", Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在提交中...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // 先上传证明材料，得到图片id后再提交认证信息
            HttpUtil.uploadFile(proofPath, handler, access_token, 0);
        }
    }

    /**
     * Called only from the handler, after the upload succeeded. proofId is the server's id for the
     * uploaded image. The extra "isCertificationAgain" is sent as it is, with 0 as the default.
     */
    private void sendStatement(int proofId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sno", stunum.getText().toString().trim());
            jsonObject.put("name", name.getText().toString().trim());
            jsonObject.put("grade", grade.getText().toString().trim());
            jsonObject.put("collegeCode", collegeId);
            jsonObject.put("collegeName", collegeName);
            jsonObject.put("majorCode", majorId);
            jsonObject.put("majorName", majorName);
            jsonObject.put("identityauth", identity.getText().toString().trim());
            jsonObject.put("auditFileId", proofId);
            jsonObject.put("isCertificationAgain", getIntent().getIntExtra("isCertificationAgain", 0));
            HttpUtil.sendRequestWithokHttp(jsonObject.toString(), URLStr.AppealUrl, handler, access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            Toasty.normal(this, "您已拒绝读取SD卡权限，请前往设置授权该应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier college, major and proof image unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            collegeName = data.getStringExtra("collegeName");
            collegeId = data.getStringExtra("collegeId");
            majorName = data.getStringExtra("majorName");
            majorId = data.getStringExtra("majorId");
            // The college and major names are joined without a separator.
            major.setText(collegeName + majorName);
        } else if (requestCode == 2) {
            String path = PathUtil.getImagePath(data, this);
            // If the picker's result gives no path, the earlier proof image is kept.
            if (!"".equals(path)) {
                // The image is compressed into the app's external cache directory, and the
                // compressed file's path is what gets uploaded.
                proofPath = ImageCompressor.compress(path, getExternalCacheDir().getPath());
                Glide.with(this).load(proofPath).into(proof);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what 200 carries the upload reply; its "status" field decides the outcome. Every
            // other code comes from the statement request.
            try {
                switch (msg.what) {
                    case 200://证明材料上传完成
                        JSONObject upload = new JSONObject(msg.obj.toString());
                        // On status 0 the handler returns without closing the dialog, because the
                        // statement request is still to come.
                        if (upload.getInt("status") == 0) {
                            sendStatement(upload.getJSONObject("data").getInt("id"));
                            return;
                        }
                        progressDialog.cancel();
                        if (upload.getInt("status") == 403) {
                            Toasty.normal(getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_SHORT).show();
                            ActivityCollector.logout(getApplicationContext());
                        } else {
                            Toasty.normal(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 0:
                        progressDialog.cancel();
                        Toasty.normal(getApplicationContext(), "提交成功,工作人员会在3个工作日内完成审核", Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    case 1001:
                        progressDialog.cancel();
                        Toasty.normal(getApplicationContext(), new JSONObject(msg.obj.toString()).getString("message"), Toast.LENGTH_SHORT).show();
                        break;
                    case 403:
                        progressDialog.cancel();
                        Toasty.normal(getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_SHORT).show();
                        ActivityCollector.logout(getApplicationContext());
                        break;
                    case -999:
                        progressDialog.cancel();
                        Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        progressDialog.cancel();
                        Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (JSONException e) {
                progressDialog.cancel();
                e.printStackTrace();
            }
        }
    };
}
