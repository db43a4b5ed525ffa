/*
 * Shows one alumni audit record together with its candidate matching people, and lets the reviewer
 * pass or reject it. initViews reads the token and record id, shows a loading dialog and GETs the
 * record. loadHandler passes a code-0 reply to bindData, which fills the text views, stores the
 * applicant's student number and builds the match list with a single-choice checkbox per row.
 * Accepting reads which match row is ticked when the button is pressed and adds that person's
 * student number to the post; rejecting posts without it. actionHandler then returns the list
 * position as the result and finishes.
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
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.adapter.MatchPersonAdapter;
import com.dalviren.fzuxiaoyoutong.adapter.PicAdapter;
import com.dalviren.fzuxiaoyoutong.bean.MatchPersonBean;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.module.audit.ReasonDialogFragment;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagePersonDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_ID = "id";
    /**
     * recordId and position come from the launch intent. studentNo stays null until bindData reads
     * "sno", and it is sent in every decision post.
     */
    int recordId;
    int position;
    String studentNo;
    String accessToken;
    ProgressDialog progressDialog;
    /**
     * Both lists are filled by bindData. matchBeans follows the order of the "list" array, and
     * indexes from getCheckedMatchIndex are used directly into it.
     */
    List<String> auditFilePaths = new ArrayList<>();
    List<MatchPersonBean> matchBeans = new ArrayList<>();
    TextView nameView;
    TextView collegeView;
    TextView majorView;
    TextView gradeView;
    RecyclerView matchRecycler;
    ReasonDialogFragment reasonDialog;
    /**
     * Handles the record GET reply: a what of 0 is a connection failure, and a what of 1 carries
     * the body in obj. A non-zero "code" becomes an exception holding the server's "message". It
     * shares the parse-error path, which dismisses the dialog and shows the message.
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
     * Handles the decision POST reply. On code 0 it dismisses the reason dialog, returns RESULT_OK
     * with the original position and finishes. Otherwise only the wait dialog is closed and the
     * error is shown, leaving the reason dialog open.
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

    private SharedPreferences preferences;
    private TextView identityView;
    private TextView applyTimeView;
    private TextView applyTypeView;
    private RecyclerView imageRecycler;
    private Button acceptButton;
    private Button rejectButton;

    /**
     * Walks the row views currently attached to matchRecycler and returns the adapter position of
     * the first one whose checkbox is ticked, or -1 when none is. Rows not attached as child views
     * are not examined.
     */
    private int getCheckedMatchIndex() {
        for (int i = 0; i < matchRecycler.getChildCount(); i++) {
            View match = matchRecycler.getChildAt(i);
            CheckBox checkMatch = match.findViewById(R.id.match_checkBox);
            if (checkMatch.isChecked())
                return matchRecycler.getChildAdapterPosition(match);
        }
        return -1;
    }

    /**
     * Runs after setContentView in onCreate and ends by issuing the GET whose reply drives
     * bindData.
     */
    private void initViews() {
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
        nameView = findViewById(R.id.audit_name_tv1);
        collegeView = findViewById(R.id.audit_college_tv1);
        majorView = findViewById(R.id.audit_major_tv1);
        gradeView = findViewById(R.id.audit_grade_tv1);
        identityView = findViewById(R.id.audit_identity_tv1);
        applyTimeView = findViewById(R.id.audit_time_tv1);
        applyTypeView = findViewById(R.id.audit_type_tv1);
        matchRecycler = findViewById(R.id.match_person);
        imageRecycler = findViewById(R.id.img_list);
        acceptButton = findViewById(R.id.accept_button);
        rejectButton = findViewById(R.id.reject_button);
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        // Missing extras give record id 0 and position -1.
        recordId = getIntent().getIntExtra(EXTRA_ID, 0);
        position = getIntent().getIntExtra(EXTRA_POSITION, -1);
        HttpUtil.get(URLStr.auditPersonRecord + recordId, loadHandler);
    }

    /**
     * Opens a fresh non-cancelable dialog before each post; actionHandler dismisses it.
     */
    final void showWaitDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍等。。。");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * URL-encodes one form value as UTF-8. String.valueOf makes null become the text "null", for
     * example a studentNo read before the record has loaded. UTF-8 is always available, so the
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
        switch (v.getId()) {
            case R.id.accept_button:
                // The index is taken when the button is pressed, not when the reason is confirmed.
                // Ticking another box while the dialog is open therefore does not change what is
                // sent.
                int checkIndex = getCheckedMatchIndex();
                String hint = "";
                // With nothing ticked, the hint warns that no match is selected, but passing is
                // still allowed.
                if (checkIndex == -1) hint = "请输入通过理由(注意:目前没有勾选匹配对象)";
                else hint = "请输入通过理由";
                // Only doAccept is filled in; doReject stays empty because this dialog is opened
                // for passing.
                reasonDialog = ReasonDialogFragment.newInstance(hint, new ReasonDialogFragment.CallBack() {
                    @Override
                    public void doAccept(String reason) {
                        showWaitDialog();
                        String params;
                        // 是否勾选了匹配对象
                        if (checkIndex == -1) {
                            // For example, recordId 12, studentNo "s1" and reason "ok" give
                            // "addFlag=0&changeFlag=false&pass=true&recordId=12&studentNo=s1&rejectReason=ok".
                            // The typed reason goes under rejectReason for passes as well as
                            // rejections.
                            params = "addFlag=" + 0 +
                                    "&changeFlag=false" +
                                    "&pass=true" +
                                    "&recordId=" + recordId +
                                    "&studentNo=" + encodeParam(studentNo) +
                                    "&rejectReason=" + encodeParam(reason);
                        } else {
                            // The ticked row's adapter position indexes matchBeans. The chosen
                            // person's student number is sent as matchStum, placed between
                            // studentNo and rejectReason.
                            MatchPersonBean matchPersonBean = matchBeans.get(checkIndex);
                            String matchStum = matchPersonBean.getStudentNumber();
                            params = "addFlag=" + 0 +
                                    "&changeFlag=false" +
                                    "&pass=true" +
                                    "&recordId=" + recordId +
                                    "&studentNo=" + encodeParam(studentNo) +
                                    "&matchStum=" + encodeParam(matchStum) +
                                    "&rejectReason=" + encodeParam(reason);
                        }
                        // Both branches post to the same endpoint with the stored token, and the
                        // reply goes to actionHandler.
                        HttpUtil.post(params, URLStr.auditPersonOp, actionHandler, accessToken);
                    }

                    @Override
                    public void doReject(String reason) {
                    }
                });
                reasonDialog.show(getSupportFragmentManager(), "accept");
                break;
            case R.id.reject_button:
                // Only doReject is filled in. The body carries pass=false and no match fields, for
                // example "studentNo=s1&recordId=12&pass=false&rejectReason=no".
                reasonDialog = ReasonDialogFragment.newInstance("请输入拒绝理由", new ReasonDialogFragment.CallBack() {
                    @Override
                    public void doAccept(String reason) {
                    }

                    @Override
                    public void doReject(String reason) {
                        showWaitDialog();
                        HttpUtil.post("studentNo=" + encodeParam(studentNo) +
                                "&recordId=" + recordId +
                                "&pass=" + false +
                                "&rejectReason=" + encodeParam(reason), URLStr.auditPersonOp, actionHandler, accessToken);
                    }
                });
                reasonDialog.show(getSupportFragmentManager(), "reject");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_person_detail);
        initViews();
    }

    /**
     * Reads data.record into the views and studentNo, and adds the single audit file path to the
     * picture list. It then turns each element of data.list into a MatchPersonBean and attaches
     * both adapters. A JSONException stops at the failing field and skips everything after it,
     * including attaching the adapters.
     */
    private void bindData(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject record = data.getJSONObject("record");
            studentNo = record.getString("sno");
            nameView.setText(record.getString("name"));
            collegeView.setText(record.getString("collegeName"));
            majorView.setText(record.getString("majorName"));
            gradeView.setText(record.getString("grade"));
            identityView.setText(record.getString("identityauth"));
            applyTimeView.setText(record.getString("applyTime"));
            applyTypeView.setText(record.getString("displayName"));
            auditFilePaths.add(record.getString("auditFilePath"));
            PicAdapter picAdapter = new PicAdapter(auditFilePaths, this);
            imageRecycler.setLayoutManager(new LinearLayoutManager(ManagePersonDetailActivity.this));
            matchRecycler.setLayoutManager(new LinearLayoutManager(ManagePersonDetailActivity.this));
            JSONArray list = data.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject oj = (JSONObject) list.get(i);
                MatchPersonBean matchPersonBean = new MatchPersonBean();
                matchPersonBean.setName(oj.getString("name"));
                matchPersonBean.setStudentNumber(oj.getString("sno"));
                matchPersonBean.setBirthday(oj.getString("birthDay"));
                // Match beans take the college and major code fields, while the record view above
                // shows the name fields.
                matchPersonBean.setCollege(oj.getString("collegeCode"));
                matchPersonBean.setGrade(oj.getString("grade"));
                matchPersonBean.setMajor(oj.getString("majorCode"));
                matchBeans.add(matchPersonBean);
            }
            // Keeps at most one box ticked among attached rows: when a row reports a check, the
            // checkbox of every other attached row is cleared.
            MatchPersonAdapter matchAdapter = new MatchPersonAdapter(this, matchBeans, new MatchPersonAdapter.CallBack() {
                @Override
                public void onChecked(int position) {
                    // 处理checkBox只能选择一个
                    // 获取当前recyclerView子项数
                    int count = matchRecycler.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View matchView = matchRecycler.getChildAt(i);
                        // Rows are compared by adapter position rather than child index, because
                        // once the list scrolls, child 0 need not be adapter position 0.
                        if (position == matchRecycler.getChildAdapterPosition(matchView)) continue;
                        CheckBox checkBox = matchView.findViewById(R.id.match_checkBox);
                        checkBox.setChecked(false);
                    }
                }
            });
            matchRecycler.setAdapter(matchAdapter);
            imageRecycler.setAdapter(picAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the launch intent with the record id and list position that initViews reads back.
     */
    public static Intent createIntent(Context context, int id, int position) {
        Intent intent = new Intent(context, ManagePersonDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }
}
