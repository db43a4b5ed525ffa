/*
 * Shows an enterprise verification screen in one of four modes chosen by the "type" intent extra:
 * 0 is a blank form, 1 shows only the auditing panel, 2 loads an approved record from the server
 * for editing, and 3 shows a failure panel whose button reveals the form again. The user fills
 * text fields and pickers, and adds one certificate image and one logo, taken with the camera or
 * picked from the gallery and cropped; onActivityResult writes the resulting local path into
 * picPaths or logoPaths according to picTarget. Submitting validates the inputs. submitAudit then
 * uploads each image that has no known server id, and uploadHandler collects the returned ids
 * until all are counted. After that it posts the form to the statement endpoint (modes 0 and 3) or
 * sends the update (mode 2), and the same handler routes every reply by the keys its text
 * contains.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.adapter.PicSelectAdapter;
import com.dalviren.fzuxiaoyoutong.customview.DateTimePicker;
import com.dalviren.fzuxiaoyoutong.framework.FullyGridLayoutManager;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.dalviren.fzuxiaoyoutong.util.ImageCompressor;
import com.dalviren.fzuxiaoyoutong.util.PathUtil;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;
import cn.pedant.SweetAlert.SweetAlertDialog;
import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 企业认证详细信息状态
 */

public class EnterpriseAuditInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mode read from the "type" extra: 0 new form, 1 waiting, 2 approved and editable, 3 failed.
     * initData and the submit paths branch on these literal values.
     */
    int auditType;

    Toolbar toolbar;
    SharedPreferences prefs;
    String accessToken;
    TextView titleText;
    private ScrollView formScroll;
    private EditText unitNameInput;
    TextView addressText;
    private EditText addressDetailInput;
    TextView certificateTypeText;
    private EditText certificateNumberInput;
    TextView buildTimeText;
    TextView institutionTypeText;
    private EditText contactPersonInput;
    private EditText contactPhoneInput;
    private EditText summaryInput;
    private RecyclerView picsRecycler;
    private RecyclerView logoRecycler;
    private PicSelectAdapter picAdapter; //证件照image
    private PicSelectAdapter logoAdapter; //企业logo
    private Button postButton;
    private RelativeLayout auditingLayout;
    private RelativeLayout failLayout;
    private Button auditAgainButton;
    private TextView deleteText;
    ProgressDialog progressDialog;

    public static final int REQUEST_CAPTURE_IMAGE = 1;
    public static final int REQUEST_PICK_IMAGE = 2;
    public static final int REQUEST_CROP = 3;
    private int picTarget;//0证件照，1logo

    private PopupWindow popupWindow;
    private DateTimePicker timePicker;
    /**
     * Holds the certificate image path. The result handlers replace slot 0 instead of appending,
     * so the list keeps a single entry, matching setSelectMax(1) on its adapter.
     */
    List<String> picPaths = new ArrayList<>();
    /**
     * Maps an image path to the server id it already has. fillForm and each finished upload fill
     * it, so submitAudit skips uploading images that have not changed since.
     */
    HashMap<String, String> picIdMap = new HashMap<>();
    List<String> logoPaths = new ArrayList<>();
    String picPath;
    /**
     * Record id, read from the intent only in mode 2 and used in the load URL, the update URL and
     * the update body.
     */
    String alumniId;
    /**
     * Ids gathered during the current submit, both reused ones and freshly uploaded ones;
     * submitAudit clears it at the start.
     */
    List<String> uploadedIds = new ArrayList<>();
    /**
     * Sets the DateTimePicker's range bounds and initial value. The picker hands back text in this
     * shape, and only the date part before the space is kept.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    String companyName;
    String addressRegion;
    String addressDetail;
    String certificateType;
    String certificateNumber;
    String foundingTime;
    String institutionType;
    String contactPerson;
    String contactPhone;
    String remark;
    /**
     * Server ids for the certificate and the logo. They are set from the loaded record or from an
     * upload reply, chosen by msg.arg1, and sent by buildRequestJson.
     */
    String identityImageId;
    String topImageId;
    /**
     * Counts the images that have a server id during the current submit. When it reaches
     * picPaths.size() + logoPaths.size(), the next request is sent. For example, with both images
     * unchanged it is already 2 right after the loops in submitAudit.
     */
    int loadedCount;

    public static String EXTRA_TYPE = "type";
    public static String EXTRA_ID = "id";

    public static int STATE_NEW = 0, STATE_SUBMITTED = 1, STATE_APPROVED = 2, STATE_AUDITING = 3;

    /**
     * Builds a launch intent without a record id. Mode 2 needs createIntentWithId, because
     * initData reads the id only in that mode.
     */
    public static Intent createIntent(Context context, int type){
        Intent intent = new Intent(context, EnterpriseAuditInfoActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    public static Intent createIntentWithId(Context context, int type, String id){
        Intent intent = new Intent(context, EnterpriseAuditInfoActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enterprise_audit_info);
        initData();
    }

    private void initData() {
        // A missing extra defaults to 0, the blank new form.
        auditType = getIntent().getIntExtra(EXTRA_TYPE, 0);

        // The token is read once here and passed to every upload, post and put. An absent token
        // becomes an empty string.
        prefs = getSharedPreferences("user_info", MODE_PRIVATE);
        accessToken = prefs.getString("access_token", "");

        toolbar = findViewById(R.id.enterprise_audit_info_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = findViewById(R.id.enterprise_audit_info_title_text);

        formScroll = findViewById(R.id.audit_table);
        failLayout = findViewById(R.id.audit_fail_rl);

        // findViews must run before the branches below, which use auditingLayout, postButton and
        // deleteText.
        findViews();

        // Only the form stays visible and the post button is wired; the fail and auditing panels
        // are hidden.
        if(auditType == 0){//新建
            failLayout.setVisibility(View.GONE);
            auditingLayout.setVisibility(View.GONE);

            postButton.setOnClickListener(this);
        }else if(auditType == 1){//已提交待审核
            formScroll.setVisibility(View.GONE);

            failLayout.setVisibility(View.GONE);
        }else if(auditType == 2){ //通过认证
            titleText.setText("审核成功");
            // The form stays INVISIBLE until fillForm sets it VISIBLE, so it appears only after
            // the loaded record reaches loadHandler and is parsed.
            formScroll.setVisibility(View.INVISIBLE);
            failLayout.setVisibility(View.GONE);
            auditingLayout.setVisibility(View.GONE);
            deleteText.setVisibility(View.VISIBLE);

            alumniId = getIntent().getStringExtra(EXTRA_ID);

            postButton.setOnClickListener(this);

            // Fetches the stored record; loadHandler passes the reply to fillForm.
            HttpUtil.get(URLStr.alumniInfo +alumniId, loadHandler);
        }else if(auditType == 3){ //重新保存
            // Only the fail panel stays shown. Its audit-again button reveals the form, whose post
            // button is already wired.
            formScroll.setVisibility(View.GONE);
            auditingLayout.setVisibility(View.GONE);

            postButton.setOnClickListener(this);
        }

        // The audit-again button is wired in every mode, but it can only be tapped while the fail
        // panel is visible.
        initAuditAgainButton();
    }
    private void initAuditAgainButton(){
        auditAgainButton = findViewById(R.id.audit_again_button);
        auditAgainButton.setOnClickListener(this);
    }

    private void findViews() {
        unitNameInput = findViewById(R.id.setting_unit_name_tv1);
        addressText = findViewById(R.id.setting_adrr_tv1);
        addressDetailInput = findViewById(R.id.setting_adrr_detail_tv1);
        certificateTypeText = findViewById(R.id.certificates_type_tv1);
        certificateNumberInput = findViewById(R.id.certificates_number_tv1);
        buildTimeText = findViewById(R.id.build_time_tv1);
        institutionTypeText = findViewById(R.id.institution_type_tv1);
        contactPersonInput = findViewById(R.id.contact_person_tv1);
        contactPhoneInput = findViewById(R.id.contact_number_tv1);
        summaryInput = findViewById(R.id.summary);
        picsRecycler = findViewById(R.id.enterprise_audit_pics);
        postButton = findViewById(R.id.post_button);
        logoRecycler = findViewById(R.id.enterprise_audit_logo_pics);
        deleteText = findViewById(R.id.delete_btn);
        auditingLayout = findViewById(R.id.auditing_rl);


        // Each grid has three columns but holds one image, because both adapters cap selection at
        // 1. The adapters are given picPaths and logoPaths, and the code edits these lists and
        // then calls notifyDataSetChanged.
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        picsRecycler.setLayoutManager(layoutManager);
        picAdapter = new PicSelectAdapter(this, picCallback);
        picAdapter.setList(picPaths);
        picAdapter.setSelectMax(1);
        picAdapter.setEditable(false);
        picsRecycler.setAdapter(picAdapter);


        FullyGridLayoutManager logoLayoutManager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        logoRecycler.setLayoutManager(logoLayoutManager);
        logoAdapter = new PicSelectAdapter(this, logoCallback);
        logoAdapter.setList(logoPaths);
        logoAdapter.setSelectMax(1);
        logoAdapter.setEditable(false);
        logoRecycler.setAdapter(logoAdapter);

        initTimePicker();

        addressText.setOnClickListener(this);
        buildTimeText.setOnClickListener(this);
        institutionTypeText.setOnClickListener(this);
        certificateTypeText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    /**
     * Handles certificate-grid events. Adding opens the source popup with target 0; deleting
     * removes the path, so the next submit asks for a new image.
     */
    private PicSelectAdapter.OnPictureActionListener picCallback = new PicSelectAdapter.OnPictureActionListener() {
        @Override
        public void onSelect() {
            showPickDialog(0);
        }

        @Override
        public void onDelete(int position) {
            picPaths.remove(position);
            picAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPreview(int position) {
        }
    };
    /**
     * Same handling for the logo grid, using target 1 and logoPaths.
     */
    private PicSelectAdapter.OnPictureActionListener logoCallback = new PicSelectAdapter.OnPictureActionListener() {
        @Override
        public void onSelect() {
            showPickDialog(1);
        }

        @Override
        public void onDelete(int position) {
            logoPaths.remove(position);
            logoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPreview(int position) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Three request codes make two image paths. The camera writes output.jpg, which is
        // compressed and stored directly. A gallery pick is first sent through cropImage and comes
        // back as REQUEST_CROP. picTarget, set by showPickDialog before either activity starts,
        // selects the list to update.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        // The camera wrote into output.jpg through EXTRA_OUTPUT in openCamera.
                        // compress returns the path of a copy in the cache dir, and that path
                        // fills or replaces slot 0. Any failure is only logged and leaves the list
                        // unchanged.
                        String path = ImageCompressor.compress(getExternalCacheDir().getPath() + "/output.jpg", getExternalCacheDir().getPath());
                        if(picTarget == 0){
                            if(picPaths.size() == 0) picPaths.add(path);
                            else picPaths.set(0, path);
                            picAdapter.notifyDataSetChanged();
                        }
                        else if(picTarget == 1){
                            if(logoPaths.size() == 0) logoPaths.add(path);
                            else logoPaths.set(0, path);
                            logoAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    String imagePath;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        imagePath = PathUtil.getImagePath(data, this);
                    } else {
                        imagePath = PathUtil.getImagePath(data, this);
                    }
                    // An empty path means the pick could not be resolved to a file, so no crop is
                    // started.
                    if (!"".equals(imagePath)) {
                        File file = new File(imagePath);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(this, "com.dalviren.fzuxiaoyoutong.provider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        cropImage(uri);
                    }
                }
                break;
            case REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // The crop app wrote small.jpg to the output Uri given in cropImage. The
                    // compressed copy's path is stored like a camera shot, and because it is not
                    // yet in picIdMap it is uploaded on the next submit.
                    picPath = ImageCompressor.compress(getExternalCacheDir() + "/small.jpg", getExternalCacheDir().getPath());//文件路径：path - 目标路径

                    if(picTarget == 0){
                        if(picPaths.size() == 0) picPaths.add(picPath);
                        else picPaths.set(0, picPath);
                        picAdapter.notifyDataSetChanged();
                    }
                    else if(picTarget == 1){
                        if(logoPaths.size() == 0) logoPaths.add(picPath);
                        else logoPaths.set(0, picPath);
                        logoAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_adrr_tv1:
                // The keyboard is hidden first so it does not cover the city picker.
                InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                showCityPicker();
                break;
            case R.id.build_time_tv1:
                // The picker opens at the current time, which is also the upper bound set in
                // initTimePicker.
                String initDate = dateTimeFormat.format(new Date());
                timePicker.show(initDate);
                break;
            case R.id.institution_type_tv1:
                InputMethodManager imm2 = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Only the picked text is kept; the index is ignored. collectInputs later reads
                // the text as the business type.
                ArrayList<String> list1 = new ArrayList<>();
                list1.add("企业法人");
                list1.add("企业媒体");
                list1.add("政府");
                list1.add("非盈利组织");
                list1.add("民办企业");
                list1.add("盈利组织");
                list1.add("社会团体");
                list1.add("事业单位");
                list1.add("事业单位媒体");
                list1.add("个体工商户");
                SinglePicker<String> picker2 = new SinglePicker<>(this, list1);
                picker2.setOnItemPickListener(new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        institutionTypeText.setText(item);
                    }
                });
                picker2.setWheelModeEnable(true);
                picker2.setSelectedTextColor(getResources().getColor(R.color.red));
                LineConfig divider = new LineConfig();
                divider.setColor(getResources().getColor(R.color.red));
                picker2.setLineConfig(divider);
                picker2.setTitleText("请选择身份");
                picker2.show();
                break;
            case R.id.certificates_type_tv1:
                InputMethodManager imm3 = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm3.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Certificate types work the same way: the picked label goes into
                // certificateTypeText and is sent as identityType.
                ArrayList<String> list2 = new ArrayList<>();
                list2.add("企业工商营业执照");
                list2.add("事业单位法人证书");
                list2.add("其他有效证件照");
                SinglePicker<String> picker1 = new SinglePicker<>(this, list2);
                picker1.setOnItemPickListener(new OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        certificateTypeText.setText(item);
                    }
                });
                picker1.setWheelModeEnable(true);
                picker1.setSelectedTextColor(getResources().getColor(R.color.red));
                LineConfig divider1 = new LineConfig();
                divider1.setColor(getResources().getColor(R.color.red));
                picker1.setLineConfig(divider1);
                picker1.setTitleText("请选择身份");
                picker1.show();
                break;
            case R.id.post_button:
                // collectInputs copies the trimmed view text into fields before each check, so
                // input made only of spaces counts as empty. Checks run in form order, and the
                // first failure shows its toast and leaves the switch, so one message appears per
                // tap.
                collectInputs();
                if("".equals(companyName)){
                    Toasty.normal(this.getApplicationContext(), "别着急，企业名称还没填写呢", Toast.LENGTH_SHORT).show();
                    break;
                }
                if("".equals(addressRegion)){
                    Toasty.normal(this.getApplicationContext(), "别着急，地址还没选择呢", Toast.LENGTH_SHORT).show();
                    break;
                }
                if("".equals(certificateType)){
                    Toasty.normal(this.getApplicationContext(), "别着急，证件类型还没选择呢", Toast.LENGTH_SHORT).show();
                    break;
                }
                if("".equals(certificateNumber)){
                    Toasty.normal(this.getApplicationContext(), "别着急，证件号还没填写呢", Toast.LENGTH_SHORT).show();
                    break;
                }
                if("".equals(foundingTime)){
                    Toasty.normal(this.getApplicationContext(), "别着急，成立时间还没选择呢", Toast.LENGTH_SHORT).show();
                    break;
                }
                if("".equals(institutionType)){
                    Toasty.normal(this.getApplicationContext(), "别着急，机构类型还没选择呢", Toast.LENGTH_SHORT).show();
                    break;
                }
                if("".equals(contactPerson)){
                    Toasty.normal(this.getApplicationContext(), "别着急，联系人还没填写呢", Toast.LENGTH_SHORT).show();
                    break;
                }
                if("".equals(contactPhone)){
                    Toasty.normal(this.getApplicationContext(), "别着急，联系人号码还没填写呢", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The phone must be exactly 11 characters after trimming. For example, a 10-digit
                // entry or one with a +86 prefix is refused. The characters themselves are not
                // checked.
                if(contactPhone.length() != 11){
                    Toasty.normal(this.getApplicationContext(), "手机号长度必须为11位哦", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Both images are required; each list holds at most one path.
                if(picPaths.size() == 0){
                    Toasty.normal(this.getApplicationContext(), "别着急，企业证件照还没选择呢", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(logoPaths.size() == 0){
                    Toasty.normal(this.getApplicationContext(), "别着急，企业logo还没选择呢", Toast.LENGTH_SHORT).show();
                    break;
                }
                final SweetAlertDialog sweetAlertDialog1 = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);

                sweetAlertDialog1.getProgressHelper().setBarColor(R.color.red);
                sweetAlertDialog1.setContentText("是否提交您的企业信息？")
                        .setCancelButton("放弃", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        })
                        .setConfirmButton("确定", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Modes 0, 2 and 3 all start submitAudit. Mode 1 never reaches
                                // this point because its post button has no listener.
                                if(auditType == 0)
                                    submitAudit();
                                else if(auditType == 2)
                                    submitAudit();
                                else if(auditType == 3)
                                    submitAudit();
                                sweetAlertDialog.cancel();
                            }
                        });
                sweetAlertDialog1.setCancelable(true);
                sweetAlertDialog1.show();
                break;
            case R.id.audit_again_button:
                // Switches from the fail panel back to the editable form, keeping whatever the
                // fields already contain.
                failLayout.setVisibility(View.GONE);
                formScroll.setVisibility(View.VISIBLE);
                auditingLayout.setVisibility(View.GONE);
                break;
            // Sent from the popup built in showPostPopup, which registers this activity as its
            // listener. It closes the popup and shows the auditing panel.
            case R.id.finish_button:
                dismissPopup();
                failLayout.setVisibility(View.GONE);
                formScroll.setVisibility(View.GONE);
                auditingLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.delete_btn:
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(EnterpriseAuditInfoActivity.this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.getProgressHelper().setBarColor(R.color.red);
                sweetAlertDialog.setContentText("是否删除您的企业");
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
                    }
                });
                sweetAlertDialog.setCancelable(true);
                sweetAlertDialog.show();
                break;
        }
    }

    private void initTimePicker() {
        // The range runs from 1950 to the moment the picker is built. The handler keeps the text
        // before the first space, e.g. "2001-05-20 00:00" becomes "2001-05-20", and also sets
        // foundingTime directly.
        String beginTime = "1950-01-01 00:00";
        String endTime = dateTimeFormat.format(new Date());

        timePicker = new DateTimePicker(this, new DateTimePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                buildTimeText.setText(time.split(" ")[0]);
                foundingTime = time.split(" ")[0];
            }
        }, beginTime, endTime);
        timePicker.setShowTime(true);
        timePicker.setLoop(true);
        timePicker.setShowTime(false);
    }

    /**
     * 打开摄像头
     */
    final void openCamera() {
        // Deleting and recreating output.jpg gives each capture an empty target instead of the
        // previous photo. Errors here are only logged.
        File file = new File(getExternalCacheDir(), "output.jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            // The write grant lets the camera app write through the content Uri.
            intent1.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.dalviren.fzuxiaoyoutong.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // This file must be the one onActivityResult compresses for REQUEST_CAPTURE_IMAGE.
        intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent1, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * 打开相册
     */
    final void openGallery() {
        // The reply Intent's data is handed to PathUtil.getImagePath in onActivityResult.
        Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
        intent2.setType("image/*");
        startActivityForResult(intent2, REQUEST_PICK_IMAGE);
    }
    /**
     * 裁剪图片
     */
    private void cropImage(Uri uri) {
        // Asks a crop activity for a 4:3 selection scaled to 800 by 600 and written to small.jpg
        // in the external cache, which is the file the REQUEST_CROP branch compresses. The read
        // and write grants let that app open the content Uri passed in.
        Intent intent3 = new Intent("com.android.camera.action.CROP");
        intent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent3.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent3.setDataAndType(uri, "image/*");
        intent3.putExtra("crop", "true");
        intent3.putExtra("aspectX", 4); //x:y=4:3
        intent3.putExtra("aspectY", 3);
        intent3.putExtra("outputX", 800);
        intent3.putExtra("outputY", 600);
        intent3.putExtra("output", Uri.parse("file:///"+ getExternalCacheDir() + "/small.jpg" ));
        startActivityForResult(intent3, REQUEST_CROP);
    }

    @SuppressLint("HandlerLeak")
    Handler uploadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            try {
                JSONObject stateObj = new JSONObject(res);

                // The progress dialog closes while the user reads the statement. Agreeing runs
                // submitAudit again, which opens a new dialog. Because every image path is now in
                // picIdMap, it uploads nothing and goes straight to the follow-up request for the
                // mode.
                if (res.contains("statement")) { //法律声明
                    progressDialog.cancel();
                    SweetAlertDialog alertDialog = new SweetAlertDialog(EnterpriseAuditInfoActivity.this, SweetAlertDialog.WARNING_TYPE);
                    alertDialog.getProgressHelper().setBarColor(R.color.red);
                    alertDialog.setContentText("法律声明：" + stateObj.getString("statement"));
                    alertDialog.setConfirmButton("同意", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            submitAudit();
                            sweetAlertDialog.cancel();
                        }
                    });
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }else if (res.contains("identityImageId")) {
                    // arg1 0 means the certificate and anything else the logo, matching the 0 and
                    // 1 that submitAudit passes to uploadImage. The id is also mapped to the
                    // current slot-0 path so a retry skips this image. Example: with a new
                    // certificate and an unchanged logo, loadedCount is 1 after the loops, and
                    // this reply makes it 2, which starts the next request.
                    loadedCount ++;
                    uploadedIds.add(stateObj.getString("identityImageId"));
                    if (msg.arg1 == 0) identityImageId = stateObj.getString("identityImageId"); else topImageId = stateObj.getString("identityImageId");
                    picIdMap.put(msg.arg1 == 0 ? picPaths.get(0) : logoPaths.get(0), stateObj.getString("identityImageId"));
                    if(loadedCount == picPaths.size() + logoPaths.size()){
                        if(auditType == 0 || auditType == 3)
                            fetchStatement();
                        else if(auditType == 2)
                            updateAudit();
                    }
                } else if (res.contains("id")) {
                    // Any other reply containing "id" is treated as a successful submit, and the
                    // activity closes.
                    progressDialog.cancel();
                    Toasty.normal(EnterpriseAuditInfoActivity.this.getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                } else {
                    // Replies with none of the keys, and replies that are not valid JSON, end the
                    // submit with a retry message. The progress dialog is closed so the screen can
                    // be used again.
                    progressDialog.cancel();
                    Toasty.normal(EnterpriseAuditInfoActivity.this.getApplicationContext(), "发生异常, 请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (JSONException e) {
                progressDialog.cancel();
                Toasty.normal(EnterpriseAuditInfoActivity.this.getApplicationContext(), "发生异常, 请重试", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;

            try {
                // Parse failures are only logged, so in mode 2 the form then stays invisible.
                JSONObject stateObj = new JSONObject(res);

                fillForm(stateObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler submitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Snapshots the trimmed text of every input into the fields read by the checks in onClick and
     * by buildRequestJson. It must run before either uses them.
     */
    private void collectInputs() {
        companyName = unitNameInput.getText().toString().trim();
        addressRegion = addressText.getText().toString().trim();
        addressDetail = addressDetailInput.getText().toString().trim();
        certificateType = certificateTypeText.getText().toString().trim();
        certificateNumber = certificateNumberInput.getText().toString().trim();
        foundingTime = buildTimeText.getText().toString().trim();
        institutionType = institutionTypeText.getText().toString().trim();
        contactPerson = contactPersonInput.getText().toString().trim();
        contactPhone = contactPhoneInput.getText().toString().trim();
        remark = summaryInput.getText().toString().trim();
    }

    private void showCityPicker() {
        // Seeds the picker's located entry from the current address text. The placeholder gives a
        // dummy entry. Text in the "province city" form written by onPick is split back into its
        // two words, and a single word is passed whole.
        String place = addressText.getText().toString();
        LocatedCity locatedCity;
        if("▼请选择".equals(place)){
            // 10086 is only a marker code. onPick returns early for the entry carrying it, so
            // tapping the located entry leaves the address unchanged.
            locatedCity = new LocatedCity("无", "无", "10086");
        }else {
            if(place.split(" ").length >= 2)
                locatedCity = new LocatedCity(place.split(" ")[1], place.split(" ")[0], "10086");
            else
                locatedCity = new LocatedCity(place, " ", "10086");
        }



        CityPicker.getInstance()
                .setFragmentManager(getSupportFragmentManager())
                .enableAnimation(true)
                .setLocatedCity(locatedCity)
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        //获取用户选择的城市
                        if(data.getCode().equals("10086")){
                            return;
                        }
                        // Writing "province name" with one space keeps the format this method
                        // splits and that fillForm's address split expects for its first two
                        // parts.
                        addressText.setText(data.getProvince() + " " + data.getName());
                    }

                    @Override
                    public void onLocate() {
                    }
                })
                .show();
    }

    /**
     * 底部弹出一个dialog
     */
    final void showPickDialog(int target) {
        // picTarget must be set here, before the camera or gallery starts, because
        // onActivityResult reads it to choose the list. The window is dimmed to half opacity while
        // the popup is up and restored on dismiss. Each option, cancel included, closes the popup
        // after acting.
        picTarget = target;
        View view = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView tv_album = view.findViewById(R.id.tv_album);
        TextView tv_camera = view.findViewById(R.id.tv_camera);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);

        // Stored in the shared popupWindow field so dismissPopup can close it; opening the other
        // popup overwrites the reference.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //dismiss 背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //设置触摸外面时消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        //让popupWindow背景成半透明（1普通）
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;//0.0-1.0
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);//设置动画
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);//设置layout显示的位置
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_album:
                        openGallery();
                        break;
                    case R.id.tv_camera:
                        openCamera();
                        break;
                    case R.id.tv_cancel:
                        break;
                }
                dismissPopup();
            }
        };
        tv_album.setOnClickListener(listener);
        tv_camera.setOnClickListener(listener);
        tv_cancel.setOnClickListener(listener);
    }

    /**
     * 居中弹出提交完成的提示
     */
    final void showPostPopup() {
        // Centered popup whose finish button calls back into onClick. Like the bottom popup, it
        // dims the window until dismissed and is tracked in popupWindow.
        View view = View.inflate(this, R.layout.layout_aduit_post_pop, null);
        view.findViewById(R.id.finish_button).setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void dismissPopup() {
        // Clearing the field after dismiss makes a second call do nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    final void submitAudit() {
        // The user cannot cancel this dialog; only uploadHandler closes it, on a statement,
        // success, failure or parse error.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在提交审核...");
        progressDialog.show();

        // Counters restart on each submit. Paths already in picIdMap, such as images loaded by
        // fillForm or uploaded in an earlier attempt, count at once with their stored id. Others
        // are uploaded with tag 0 for the certificate and 1 for the logo, and are counted when
        // uploadHandler receives their ids.
        loadedCount = 0;
        uploadedIds.clear();
        for(int i = 0; i< picPaths.size(); i++){
            if(picIdMap.containsKey(picPaths.get(i))){
                uploadedIds.add(picIdMap.get(picPaths.get(i)));
                loadedCount ++;
            }else {
                HttpUtil.uploadImage(picPaths.get(i), uploadHandler, accessToken, 0);
            }
        }
        for(int i = 0; i< logoPaths.size(); i++){
            if(picIdMap.containsKey(logoPaths.get(i))){
                uploadedIds.add(picIdMap.get(logoPaths.get(i)));
                loadedCount ++;
            }else {
                HttpUtil.uploadImage(logoPaths.get(i), uploadHandler, accessToken, 1);
            }
        }
        // If nothing needed uploading, e.g. an approved record resubmitted with both images
        // unchanged, loadedCount is already 2 and the next request is sent now. Otherwise
        // uploadHandler sends it after the last upload reply.
        if(loadedCount == picPaths.size() + logoPaths.size()){
            if(auditType == 0 || auditType == 3)
                fetchStatement();
            else if(auditType == 2)
                updateAudit();
        }

    }

    // 更新已认证企业的信息
    final void updateAudit() {
        // Inputs are read again because this can run only after uploads finish. The body matches
        // the statement post plus the record id, it is sent as a PUT to the record's URL, and the
        // reply goes through uploadHandler.
        collectInputs();
        JSONObject json = buildRequestJson();
        try {
            json.put("id", alumniId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtil.put(json.toString(), URLStr.alumni + alumniId, uploadHandler, accessToken);
    }

    final void fetchStatement() {
        // Sends the form built from the fields collected at post time. uploadHandler shows the
        // legal statement if the reply contains "statement".
        HttpUtil.post(buildRequestJson().toString(), URLStr.alumniIdentityStatement, uploadHandler, accessToken);
    }

    private JSONObject buildRequestJson(){
        // The address is stored as region and detail joined by one space, e.g. "Fujian Fuzhou" and
        // "Gulou Road 1" give "Fujian Fuzhou Gulou Road 1", which fillForm splits back. imageIds
        // is always sent empty; only the two single ids carry pictures. A put failure is only
        // logged, and the partly filled object is still returned.
        JSONObject json = new JSONObject();

        try {
            json.put("name", companyName);
            json.put("address", addressRegion + " " + addressDetail);
            json.put("identityType", certificateType);
            json.put("identityId", certificateNumber);
            json.put("foundingTime", foundingTime);
            json.put("businessType", institutionType);
            json.put("contactPerson", contactPerson);
            json.put("contactPhone", contactPhone);
            json.put("identityImageId", identityImageId);
            json.put("topImageId", topImageId);
            json.put("imageIds", new JSONArray());
            json.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private void fillForm(JSONObject json){
        try {
            // Reads the record from the reply's "data" object into the same fields collectInputs
            // fills, then copies them into the views.
            json = json.getJSONObject("data");
            companyName = json.getString("name");
            String address = json.getString("address");
            // With three or more space-separated parts, the first two form the region and
            // everything after the following space is the detail, e.g. "Fujian Fuzhou Gulou Road
            // 1" gives "Fujian Fuzhou" and "Gulou Road 1". If the third part is empty, as after a
            // double space, the detail is empty. With fewer parts, the whole text becomes the
            // region.
            String[] splittedAddress = address.split(" ");
            if(splittedAddress.length >= 3) {
                addressRegion = splittedAddress[0] + " " + splittedAddress[1];
                if (splittedAddress[2].length() >= 1) {
                    addressDetail = address.substring(addressRegion.length() + 1);
                } else {
                    addressDetail = "";
                }
            }else{
                addressRegion = address;
                addressDetail = "";
            }

            certificateType = json.getString("identityType");
            certificateNumber = json.getString("identityId");
            foundingTime = json.getString("foundingTime");
            institutionType = json.getString("businessType");
            contactPerson = json.getString("contactPerson");
            contactPhone = json.getString("contactPhone");
            remark = json.getString("remark");

            // The server file names go into the path lists and are mapped to their image ids.
            // submitAudit therefore reuses those ids instead of uploading, unless the user has
            // since picked a new image.
            picPaths.add(json.getString("acPicDiskName"));
            logoPaths.add(json.getString("topPicDiskName"));
            identityImageId = json.getString("identityImageId");
            topImageId = json.getString("topImageId");

            picIdMap.put(json.getString("acPicDiskName"), json.getString("identityImageId"));
            picIdMap.put(json.getString("topPicDiskName"), json.getString("topImageId"));

            picAdapter.notifyDataSetChanged();
            logoAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These calls sit outside the try, so they run even when parsing stops partway, showing
        // whatever the fields held by then.
        unitNameInput.setText(companyName);
        addressText.setText(addressRegion);
        addressDetailInput.setText(addressDetail);
        certificateTypeText.setText(certificateType);
        certificateNumberInput.setText(certificateNumber);
        buildTimeText.setText(foundingTime);
        institutionTypeText.setText(institutionType);
        contactPersonInput.setText(contactPerson);
        contactPhoneInput.setText(contactPhone);

        summaryInput.setText(remark);

        // Showing the form here completes mode 2, where initData left it invisible until the
        // record arrived.
        formScroll.setVisibility(View.VISIBLE);
    }
}
