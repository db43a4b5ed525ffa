/*
 * Shows one enterprise audit record and lets the reviewer pass or reject it. initViews opens a
 * blocking progress dialog and reads the access token and the record id from the launching intent.
 * It then fires a GET whose reply reaches loadHandler, which hands a code-0 body to bindData to
 * fill the text fields and the two picture lists. The accept and reject buttons each open a
 * ReasonDialogFragment whose callback posts the decision with the typed reason. actionHandler then
 * closes both dialogs, returns the list position as the result and finishes, so the caller can
 * drop that row.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.adapter.PicAdapter;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.module.audit.ReasonDialogFragment;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageEnterpriseDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys shared by createIntent, initViews and the result intent; ManagerActivity reads
     * EXTRA_POSITION back from the result.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_POSITION = "position";
    /**
     * Receives the detail GET reply on the main thread. A what of 0 is treated as a connection
     * failure and only closes the dialog with a toast; a what of 1 carries the body string in obj.
     * A non-zero "code" is turned into an exception holding the server's "message", so it takes
     * the same path as a JSON parse error: the dialog is dismissed and that message is shown.
     */
    @SuppressLint("HandlerLeak")
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "无法连接至服务器", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String responseData = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        if (jsonObject.getInt("code") == 0) {
                            // bindData runs before the dismiss, so the views are already filled
                            // when the loading dialog disappears.
                            bindData(jsonObject);
                            progressDialog.dismiss();
                        }
                        else
                            throw new Exception(jsonObject.getString("message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the reply to the pass or reject POST. On code 0 it closes the reason dialog, sets
     * RESULT_OK with the position this screen was opened for, and finishes. On any other code or
     * bad JSON only the wait dialog is closed and the error is shown, leaving the reason dialog
     * open.
     */
    @SuppressLint("HandlerLeak")
    Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "无法连接至服务器", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String responseData = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        if (jsonObject.getInt("code") == 0) {
                            reasonDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"操作成功",Toast.LENGTH_SHORT).show();
                            // The position is the row index received in EXTRA_POSITION, or -1 if
                            // it was absent; ManagerActivity removes that index from its store and
                            // page.
                            setResult(RESULT_OK, new Intent().putExtra(EXTRA_POSITION, position));
                            progressDialog.dismiss();
                            finish();
                        }
                        else
                            throw new Exception(jsonObject.getString("message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * recordId is used both in the detail URL and in the decision POST; position is only echoed
     * back in the result.
     */
    int recordId;
    int position;
    String accessToken;
    String unitName;
    String region;
    String detailAddress;
    String identityType;
    String identityId;
    String foundingTime;
    String businessType;
    String contactPerson;
    String contactPhone;
    String remark;
    /**
     * Holds the most recently opened reason dialog so actionHandler can dismiss it after a
     * successful post.
     */
    ReasonDialogFragment reasonDialog;
    /**
     * Replaced by showWaitDialog before each post, so each handler dismisses whichever dialog was
     * shown last.
     */
    ProgressDialog progressDialog;
    private SharedPreferences preferences;
    private TextView unitNameView;
    private TextView addressView;
    private TextView detailAddressView;
    private TextView certTypeView;
    private TextView certNumberView;
    private TextView buildTimeView;
    private TextView institutionTypeView;
    private TextView contactPersonView;
    private TextView contactNumberView;
    private TextView summaryView;
    private RecyclerView auditPicsList;
    private RecyclerView logoPicsList;
    private PicAdapter picAdapter;
    private PicAdapter logoAdapter;
    private Button acceptButton;
    private Button rejectButton;
    /**
     * Each bindData call appends one entry to these lists rather than replacing them.
     */
    private List<String> picUrls = new ArrayList<>();
    private List<String> logoUrls = new ArrayList<>();

    /**
     * Called from onCreate after setContentView, since every findViewById here targets the
     * inflated layout.
     */
    private void initViews() {
        // An empty string is used as the token when none is stored.
        preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        accessToken = preferences.getString("access_token", "");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载数据...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Toolbar toolbar = findViewById(R.id.card_manage_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        unitNameView = findViewById(R.id.setting_unit_name_tv1);
        addressView = findViewById(R.id.setting_adrr_tv1);
        detailAddressView = findViewById(R.id.setting_adrr_detail_tv1);
        certTypeView = findViewById(R.id.certificates_type_tv1);
        certNumberView = findViewById(R.id.certificates_number_tv1);
        buildTimeView = findViewById(R.id.build_time_tv1);
        institutionTypeView = findViewById(R.id.institution_type_tv1);
        contactPersonView = findViewById(R.id.contact_person_tv1);
        contactNumberView = findViewById(R.id.contact_number_tv1);
        summaryView = findViewById(R.id.summary);
        auditPicsList = findViewById(R.id.enterprise_audit_pics);
        acceptButton = findViewById(R.id.accept_button);
        rejectButton = findViewById(R.id.reject_button);
        logoPicsList = findViewById(R.id.enterprise_audit_logo_pics);
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        // Missing extras fall back to record id 0 and position -1.
        recordId = getIntent().getIntExtra(EXTRA_ID, 0);
        position = getIntent().getIntExtra(EXTRA_POSITION, -1);
        HttpUtil.get(URLStr.auditEnterpriseInfo + recordId, loadHandler);
    }

    /**
     * Creates a fresh non-cancelable dialog each time. The loading dialog was already dismissed by
     * loadHandler, and this one is dismissed by actionHandler.
     */
    final void showWaitDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍等。。。");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * URL-encodes one form value as UTF-8. String.valueOf turns null into the text "null", so a
     * null value is sent as that word. UTF-8 support is required of every Java platform, so the
     * checked exception is rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons open the same dialog type, and only the callback matching the button is
        // filled in. The post bodies differ only in pass, 1 for accept and 0 for reject. For
        // example, recordId 7 and reason "ok" give "pass=1&recordId=7&rejectReason=ok". The typed
        // reason is sent as rejectReason in both cases.
        switch (v.getId()) {
            case R.id.accept_button:
                reasonDialog = ReasonDialogFragment.newInstance("请输入通过理由", new ReasonDialogFragment.CallBack() {
                    @Override
                    public void doAccept(String reason) {
                        showWaitDialog();
                        HttpUtil.post("pass=" + 1 +
                                "&recordId=" + recordId +
                                "&rejectReason=" + encodeParam(reason), URLStr.auditEnterpriseOp, actionHandler, accessToken);
                    }

                    @Override
                    public void doReject(String reason) {
                    }
                });
                // The tag "accept" or "reject" only names the dialog inside the fragment manager.
                reasonDialog.show(getSupportFragmentManager(), "accept");
                break;
            case R.id.reject_button:
                reasonDialog = ReasonDialogFragment.newInstance("请输入拒绝理由", new ReasonDialogFragment.CallBack() {
                    @Override
                    public void doAccept(String reason) {
                    }

                    @Override
                    public void doReject(String reason) {
                        showWaitDialog();
                        HttpUtil.post("pass=" + 0 +
                                "&recordId=" + recordId +
                                "&rejectReason=" + encodeParam(reason), URLStr.auditEnterpriseOp, actionHandler, accessToken);
                    }
                });
                reasonDialog.show(getSupportFragmentManager(), "reject");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mange_enterprise_detail);
        initViews();
    }

    /**
     * Copies the "data" object of a successful reply into the fields, the picture lists and the
     * views. If any read throws, the catch skips the remaining fields and the picture setup. The
     * setText calls below still run with whatever was assigned, so earlier values or null reach
     * the views.
     */
    private void bindData(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            unitName = data.getString("name");

            // 地址以空格分隔：前两段作为省市，其余部分作为详细地址
            String address = data.getString("address");
            // For example, "A B C D" splits into four parts: region becomes "A B", and
            // detailAddress is the text after "A B" plus one space, "C D". Two consecutive spaces
            // after the second part make arr[2] empty, which gives an empty detail. Fewer than
            // three parts keep the whole address as region.
            String[] arr = address.split(" ");
            if (arr.length >= 3) {
                region = arr[0] + " " + arr[1];
                if (arr[2].length() >= 1)
                    detailAddress = address.substring(region.length() + 1);
                else detailAddress = "";
            }
            else {
                region = address;
                detailAddress = "";
            }

            identityType = data.getString("identityType");
            identityId = data.getString("identityId");
            foundingTime = data.getString("foundingTime");
            businessType = data.getString("businessType");
            contactPerson = data.getString("contactPerson");
            contactPhone = data.getString("contactPhone");
            remark = data.getString("remark");
            // One identity picture name and one logo picture name are read, and each list gets its
            // own vertical LinearLayoutManager and PicAdapter.
            picUrls.add(data.getString("acIdentityPicDiskName"));
            logoUrls.add(data.getString("acTopPicDiskName"));
            picAdapter = new PicAdapter(picUrls, this);
            auditPicsList.setLayoutManager(new LinearLayoutManager(ManageEnterpriseDetailActivity.this));
            auditPicsList.setAdapter(picAdapter);

            logoPicsList.setLayoutManager(new LinearLayoutManager(ManageEnterpriseDetailActivity.this));
            logoAdapter = new PicAdapter(logoUrls, this);
            logoPicsList.setAdapter(logoAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        unitNameView.setText(unitName);
        addressView.setText(region);
        detailAddressView.setText(detailAddress);
        certTypeView.setText(identityType);
        certNumberView.setText(identityId);
        buildTimeView.setText(foundingTime);
        institutionTypeView.setText(businessType);
        contactPersonView.setText(contactPerson);
        contactNumberView.setText(contactPhone);
        summaryView.setText(remark);
    }

    /**
     * Builds the launch intent with the record id and list position that initViews reads back.
     */
    public static Intent createIntent(Context context, int id, int position) {
        Intent intent = new Intent(context, ManageEnterpriseDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }
}
