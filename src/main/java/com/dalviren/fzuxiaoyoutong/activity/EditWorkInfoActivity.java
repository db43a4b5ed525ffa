/*
 * Lets the user edit the work details stored in the "user_info" preferences and send them to the
 * server. onCreate calls init, which finds the widgets, runs bindData to load the saved values
 * both into the fields and into the baseline strings, and then attaches the listeners. checkModify
 * compares the fields with that baseline, and the result decides whether saving sends a request
 * and whether going back asks for confirmation. modifyInfo sends a PATCH request through HttpUtil,
 * and the handler field receives the result code. Only on code 0 does it write the new values back
 * to the preferences and close the screen.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.customview.DateTimePicker;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*
描述:编辑工作信息
 */

public class EditWorkInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Form widgets. The date field is a TextView filled by the date picker, and the address field
     * gets its value from the city picker.
     */
    private EditText mSettingUnitNameEdit;
    private EditText mSettingDepartmentEdit;
    private TextView mSettingWorkDateEdit;
    private EditText mSettingAdrr;
    private SwitchCompat switchCompat;
    private TextView mModifyText;

    /**
     * The values last loaded from the preferences by bindData. They are the baseline that
     * checkModify compares the fields against, and they are not updated after a successful save
     * because the activity finishes.
     */
    private String workapartment;
    private String job;
    private String workdate;
    private String workplace;
    /**
     * "1" when the switch should be on; bindData defaults it to "0" when no value is stored.
     */
    private String onlyOpen;

    private String access_token;
    /**
     * Set by checkModify and selectPosition, and read right after checkModify in the save and back
     * handlers.
     */
    private boolean hasModified=false;

    private SharedPreferences sp;

    private ProgressDialog progressDialog;

    private DateTimePicker customDatePicker;
    //日期格式化
    SimpleDateFormat pickerFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * pickerFormat matches the string the DateTimePicker uses, and displayFormat is what the date
     * field shows and what gets saved, e.g. "2015-07-01 00:00" becomes "2015年07月01日".
     */
    SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_work_info);
        init();
    }
    /**
     * bindData must run after the findViewById calls because it writes into those widgets.
     * initDatePicker runs before the date field's click listener is set, so customDatePicker
     * exists by the time onClick can use it.
     */
    private void init(){
        sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.setting_title);
        mSettingUnitNameEdit = findViewById(R.id.setting_unit_name_tv1);
        mSettingDepartmentEdit = findViewById(R.id.setting_department_tv1);
        mSettingWorkDateEdit = findViewById(R.id.setting_work_date_tv1);
        mSettingAdrr = findViewById(R.id.setting_adrr_tv1);
        mModifyText = findViewById(R.id.modifyinfo_btn) ;
        switchCompat = findViewById(R.id.is_only_open);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        bindData();
        mModifyText.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow recomputes hasModified first, so an unsaved change triggers the
                // discard dialog instead of closing the screen directly.
                checkModify();
                if (hasModified){
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(EditWorkInfoActivity.this, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.getProgressHelper().setBarColor(R.color.red);
                    sweetAlertDialog.setContentText("是否放弃对信息的修改？");
                    // The cancel button labelled "放弃" closes without saving, and the confirm
                    // button only dismisses the dialog so editing can continue.
                    sweetAlertDialog.setCancelButton("  放弃  ", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                           EditWorkInfoActivity.this.finish();
                        }
                    });
                    sweetAlertDialog.setConfirmButton("继续编辑", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    });
                    sweetAlertDialog.setCancelable(true);
                    sweetAlertDialog.show();
                }else {
                    EditWorkInfoActivity.this.finish();
                }
            }
        });
        mSettingAdrr.setOnClickListener(this);
        initDatePicker();
        mSettingWorkDateEdit.setOnClickListener(this);
    }
    /**
     * Copies each stored value into both its baseline field and its widget, so a screen opened
     * without edits compares as unmodified. Missing keys become empty strings.
     */
    private void bindData(){
        access_token = sp.getString("access_token","");
        workapartment = sp.getString("workapartment","");
        job = sp.getString("job","");
        workdate = sp.getString("workdate","");
        workplace = sp.getString("workplace","");
        onlyOpen = sp.getString("workvisual","0");
        mSettingUnitNameEdit.setText(workapartment);
        mSettingDepartmentEdit.setText(job);
        mSettingWorkDateEdit.setText(workdate);
        mSettingAdrr.setText(workplace);
        // Only "1" turns the switch on. Any other value leaves it in its layout default state.
        if (onlyOpen.equals("1")){
            switchCompat.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.setting_work_date_tv1:
                // The picker opens at the current time. This value is also the upper bound of the
                // range set in initDatePicker.
                String now = pickerFormat.format(new Date());
                customDatePicker.show(now);
                break;
            case R.id.setting_adrr_tv1:
                // Hides the keyboard before the city picker fragment appears, because the address
                // field is an EditText and can have input focus.
                InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                selectPosition();
                break;
            case R.id.modifyinfo_btn:
                checkModify();
                // A request is sent only when something differs. Otherwise a toast explains that
                // there is nothing to save.
                if (hasModified){
                    progressDialog = new ProgressDialog(this);
                    // A non-cancelable dialog blocks further taps until the handler cancels it on
                    // a result code.
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("正在修改信息...");
                    progressDialog.show();
                    modifyInfo();
                }else {
                    Toasty.normal(getApplicationContext(),"您未修改任何信息,无需保存",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    //初始化日期选择器
    private void initDatePicker() {
        // The range runs from 1950 to now.
        String start = "1950-01-01 00:00";
        // The upper bound is fixed when the activity is created, so dates after that moment cannot
        // be picked.
        String now = pickerFormat.format(new Date());
        customDatePicker = new DateTimePicker(this, new DateTimePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                try {
                    Date date = pickerFormat.parse(time);
                    mSettingWorkDateEdit.setText(displayFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, start,now);
        customDatePicker.showSpecificTime(true);
        customDatePicker.setIsLoop(true); // 允许循环滚动
        // The second call runs last, so the picker ends up with showSpecificTime(false).
        customDatePicker.showSpecificTime(false);
    }

    /**
     * Sends the same five values that checkModify compares, under the same keys that bindData
     * reads. The result comes back asynchronously through handler, together with the stored access
     * token.
     */
    private void modifyInfo(){
        JSONObject jsonObject=new JSONObject();
        try {
            String unitname = mSettingUnitNameEdit.getText().toString();
            String department = mSettingDepartmentEdit.getText().toString().trim();
            String workDate = mSettingWorkDateEdit.getText().toString().trim();
            String addr = mSettingAdrr.getText().toString().trim();
            // The switch state is encoded as the same "1"/"0" strings stored under "workvisual".
            String visual = switchCompat.isChecked()?"1":"0";
            jsonObject.put("workapartment",unitname);
            jsonObject.put("job",department);
            jsonObject.put("workdate",workDate);
            jsonObject.put("workplace",addr);
            jsonObject.put("workvisual",visual);
            HttpUtil.patchRequestWithokHttp(jsonObject.toString(), URLStr.updateUserInfo,handler,access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //检测是否修改了信息，如果修改了true,否则false
    private void checkModify(){
        // The unit name is compared untrimmed, while the other three texts are trimmed first.
        String unitname = mSettingUnitNameEdit.getText().toString();
        String department = mSettingDepartmentEdit.getText().toString().trim();
        String workDate = mSettingWorkDateEdit.getText().toString().trim();
        String addr = mSettingAdrr.getText().toString().trim();
        String visual = switchCompat.isChecked()?"1":"0";
        // hasModified becomes true if any one of the five values differs from its baseline.
        if (workapartment.equals(unitname)&&job.equals(department)&&workdate.equals(workDate)
                &&workplace.equals(addr)&&onlyOpen.equals(visual)){
            hasModified=false;
        }else {
            hasModified=true;
        }
    }
    /**
     * Seeds the city picker with the current address. Text such as "福建省 福州市" is split on spaces,
     * giving the second part as the city name and the first as the province. This mirrors the
     * "province name" string that onPick writes back.
     */
    private void selectPosition(){
        CityPicker cityPicker = CityPicker.getInstance();
        String local = mSettingAdrr.getText().toString();
        LocatedCity locatedCity;
        // Placeholder text means no address has been chosen yet.
        if ("▼请选择".equals(local)){
            locatedCity = new LocatedCity("无", "无", "10086");
        }else {
            String[] add = local.split(" ");
            if (add.length >= 2){
                locatedCity = new LocatedCity(add[1], add[0], "10086");
            }else {
                // A value with no space is passed whole as the name, with a blank province.
                locatedCity = new LocatedCity(local, " ", "10086");
            }
        }
        //获取当前地址
        cityPicker.setFragmentManager(getSupportFragmentManager())
                .enableAnimation(true)
                .setLocatedCity(locatedCity)
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        if (data != null){
                            String workAdd = data.getProvince() + " " + data.getName();
                            mSettingAdrr.setText(workAdd);
                            // This flag is recomputed by checkModify before any save or back
                            // decision, so the comparison here only sets it early.
                            if (!workAdd.equals(workplace)){
                                hasModified=true;
                            }
                        }
                    }
                    @Override
                    public void onLocate() {

                    }
                })
                .show();
    }
    /**
     * The handler is created on the main thread, so handleMessage runs there and can update views.
     * The value of msg.what is the result code that HttpUtil reports.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0://修改成功
                    // Code 0 means the server accepted the update.
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(),"修改成功",Toast.LENGTH_SHORT).show();
                    //数据储存
                    SharedPreferences.Editor editor = sp.edit();
                    // Stores the values that were sent, so the next bindData shows them. apply
                    // writes them asynchronously.
                    editor.putString("workapartment",mSettingUnitNameEdit.getText().toString());
                    editor.putString("job",mSettingDepartmentEdit.getText().toString().trim());
                    editor.putString("workdate",mSettingWorkDateEdit.getText().toString().trim());
                    editor.putString("workplace",mSettingAdrr.getText().toString().trim());
                    editor.putString("workplace",mSettingAdrr.getText().toString().trim());
                    editor.putString("workvisual",switchCompat.isChecked()?"1":"0");
                    editor.apply();
                    finish();
                    break;
                // For code -1 there is no action, so the progress dialog is left open.
                case -1:
                    break;
                case 1001:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(),"修改失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
                // An expired login: the code hands off to ActivityCollector.logout after telling
                // the user.
                case 403:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(),"登录已过期，请重新登录",Toast.LENGTH_SHORT).show();
                    ActivityCollector.logout(getApplicationContext());
                    break;
                case -999:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(),"连接超时,请稍候重试",Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(),"未知错误",Toast.LENGTH_SHORT).show();
            }
        }
    };
}
