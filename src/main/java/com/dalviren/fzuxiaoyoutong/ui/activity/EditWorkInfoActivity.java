/*
 * Lets the user edit their work details (unit, job, start date, place and a visibility switch),
 * starting from the values in the "user_info" SharedPreferences. On submit, checkChanged compares
 * the current field text with the values restoreFields loaded. Only when something differs does it
 * send a JSON body with HttpUtil.putJson and the stored access token. submitHandler handles the
 * server reply, and on code 200 writes the same field values back to the preferences and closes
 * the screen, so the next opening starts from what was saved. The date comes from a DateTimePicker
 * and the place from a CityPicker, not from typing.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.customview.DateTimePicker;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.model.LocatedCity;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EditWorkInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Produces "yyyy-MM-dd HH:mm" strings, the same shape as the "1950-01-01 00:00" lower bound,
     * for the picker's upper limit and its initial selection.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

    EditText unitEdit;
    EditText jobEdit;
    TextView dateView;
    EditText placeEdit;
    private TextView submitButton;
    SwitchCompat visibleSwitch;

    SharedPreferences prefs;
    private String savedUnit;
    private String savedJob;
    private String savedDate;
    String savedPlace;
    private String savedVisual;
    private String accessToken;
    /**
     * Only checkChanged sets this, and onClick reads it right after, so it does not track edits as
     * the user types.
     */
    boolean changed = false;
    ProgressDialog progressDialog;

    /**
     * Requires prefs and all views to be assigned first; initViews does that before calling it.
     * Missing keys come back as "", so the saved fields are never null, which the equals calls in
     * checkChanged rely on.
     */
    private void restoreFields(){
        accessToken = prefs.getString("access_token", "");
        savedUnit = prefs.getString("workapartment", "");
        savedJob = prefs.getString("job", "");
        savedDate = prefs.getString("workdate", "");
        savedPlace = prefs.getString("workplace", "");
        savedVisual = prefs.getString("workvisual", "");

        unitEdit.setText(savedUnit);
        jobEdit.setText(savedJob);
        dateView.setText(savedDate);
        placeEdit.setText(savedPlace);
        // The switch is turned on only for exactly "1"; any other stored value, including "",
        // leaves it at its layout default.
        if (savedVisual.equals("1")) {
            visibleSwitch.setChecked(true);
        }
    }

    /**
     * Uses the same trimming as submitProfile and the save in submitHandler: the unit text
     * untrimmed, the others trimmed. If no visibility was ever stored, savedVisual is "" and never
     * equals "0" or "1", so changed becomes true even when nothing was touched.
     */
    final void checkChanged(){
        String unit = unitEdit.getText().toString();
        String job = jobEdit.getText().toString().trim();
        String date = dateView.getText().toString().trim();
        String place = placeEdit.getText().toString().trim();
        String visual = visibleSwitch.isChecked()?"1":"0";

        if(savedUnit.equals(unit) &&
                savedJob.equals(job) &&
                savedDate.equals(date) &&
                savedPlace.equals(place) &&
                savedVisual.equals(visual)){
            changed = false;
        } else {
            changed = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_work_info);
        initViews();
    }

    private void initViews() {
        // prefs must be set before restoreFields reads from it below.
        prefs = getSharedPreferences("user_info",Context.MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.setting_title);
        unitEdit = findViewById(R.id.setting_unit_name_tv1);
        jobEdit = findViewById(R.id.setting_department_tv1);
        dateView = findViewById(R.id.setting_work_date_tv1);
        placeEdit = findViewById(R.id.setting_adrr_tv1);
        submitButton = findViewById(R.id.modifyinfo_btn);
        visibleSwitch = findViewById(R.id.is_only_open);

        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        restoreFields();   //恢复填的数据

        submitButton.setOnClickListener(this); //提交按钮的监听
        //toolbar左键监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        placeEdit.setOnClickListener(this); //地区选择监听
        initDatePicker(); //初始化时间控件
        dateView.setOnClickListener(this); //工作时间控件监听
    }

    private void initDatePicker(){
        // The selectable range runs from the start of 1950 to the moment this screen was built,
        // not the moment the picker opens.
        String nowTime = dateTimeFormat.format(new Date());
        DateTimePicker picker = new DateTimePicker(this, new DateTimePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picked string replaces the date text as it is, and checkChanged later
                // compares it with the stored "workdate".
                dateView.setText(time);
            }
        }, "1950-01-01 00:00", nowTime);
        // setShowTime is called twice and the later false is the value left in effect.
        picker.setShowTime(true);
        picker.setLoop(true);
        picker.setShowTime(false);
        datePicker = picker;
    }

    private DateTimePicker datePicker;

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.setting_adrr_tv1:
                // The place field is an EditText; hiding the soft keyboard keeps it from covering
                // the picker that opens in place of typing.
                InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //初始化cityPicker
                showCityPicker();
                break;
            case R.id.setting_work_date_tv1:
                // Each opening preselects the current time, not the date already shown in the
                // field.
                String nowTime = dateTimeFormat.format(new Date());
                datePicker.show(nowTime);
                break;
            case R.id.modifyinfo_btn:
                checkChanged();
                // The dialog cannot be cancelled, so the user waits until submitHandler dismisses
                // it.
                if (changed) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("正在修改信息...");
                    progressDialog.show();
                    submitProfile();
                } else {
                    Toasty.normal(getApplicationContext(), "您未修改任何信息,无需保存", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * If a put throws JSONException, only a stack trace is printed and no request is sent, so the
     * dialog opened in onClick stays on screen.
     */
    private void submitProfile() {
        JSONObject jsonObject = new JSONObject();
        try {

            String unit = unitEdit.getText().toString();
            String job = jobEdit.getText().toString().trim();
            String date = dateView.getText().toString().trim();
            String place = placeEdit.getText().toString().trim();
            String visual = visibleSwitch.isChecked()?"1":"0";

            jsonObject.put("workapartment", unit);
            jsonObject.put("job", job);
            jsonObject.put("workdate", date);
            jsonObject.put("workplace", place);
            jsonObject.put("workvisual", visual);

            HttpUtil.putJson(jsonObject.toString(), URLStr.updateUserInfo, submitHandler, accessToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            // Dismissed before parsing, so a malformed reply still frees the screen; a
            // JSONException then only prints a stack trace.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                int code = jsonObject.getInt("code");
                String info = jsonObject.getString("info");
                // Code 200 saves and closes; 100 and 401 show the server's info text and keep the
                // screen open; any other code does nothing beyond dismissing the dialog.
                if(code == 200){
                    Toast.makeText(EditWorkInfoActivity.this, "个人信息修改成功", Toast.LENGTH_SHORT).show();

                    SharedPreferences prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    //把数据存到SharedPreferences
                    SharedPreferences.Editor editor = prefs.edit();
                    // Stored with the same trimming checkChanged uses, so reopening the screen and
                    // submitting unchanged values is reported as no change.
                    editor.putString("workapartment", unitEdit.getText().toString());
                    editor.putString("job", jobEdit.getText().toString().trim());
                    editor.putString("workdate", dateView.getText().toString().trim());
                    editor.putString("workplace", placeEdit.getText().toString().trim());
                    editor.putString("workvisual", visibleSwitch.isChecked()?"1":"0");
                    editor.apply();
                    finish();
                }
                else if(code == 100){
                    Toast.makeText(EditWorkInfoActivity.this, info, Toast.LENGTH_SHORT).show();
                } else if(code == 401) {
                    Toast.makeText(EditWorkInfoActivity.this, info, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets the picker's located city from the current place text. The placeholder "▼请选择" gives "无"
     * for both names. Text with a space, such as "A B", passes "B" as the first argument and "A"
     * as the second. Any other text goes first, with a single space second. The chosen city goes
     * to WorkPlacePickListener, which is given this activity.
     */
    private void showCityPicker() {
        String place = placeEdit.getText().toString();
        LocatedCity location = null;
        if ("▼请选择".equals(place)) {
            location = new LocatedCity("无", "无", "10086");
        } else if (place.split(" ").length >= 2) {
            location = new LocatedCity(place.split(" ")[1], place.split(" ")[0], "10086");
        } else {
            location = new LocatedCity(place, " ", "10086");
        }

        CityPicker.getInstance().setFragmentManager(getSupportFragmentManager())
                .enableAnimation(true)
                .setLocatedCity(location)
                .setOnPickListener(new WorkPlacePickListener(this))
                .show();
    }
}
