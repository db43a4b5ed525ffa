/*
 * Lets the signed-in user view and edit their profile. onCreate reads the access token from the
 * "user_info" preferences, shows a blocking loading overlay and requests the user's info; initView
 * then fills the form from those preferences and from alumniCards. A new avatar goes through
 * gallery or camera, then the system crop screen, then compression in onActivityResult, which
 * leaves its file path in imagePath. Saving validates the edited fields, then either sends the
 * JSON form straight away through modifyInfo(0) or first uploads the image through HttpUtil; both
 * use saveHandler as the callback. The photo and gender popups share one popupWindow field and dim
 * the window to half alpha while open.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.content.FileProvider;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.activity.BindAnotherTelActivity;
import com.dalviren.fzuxiaoyoutong.activity.EditWorkInfoActivity;
import com.dalviren.fzuxiaoyoutong.activity.ModifyPswActivity;
import com.dalviren.fzuxiaoyoutong.bean.AlumniCardBean;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.dalviren.fzuxiaoyoutong.util.ImageCompressor;
import com.dalviren.fzuxiaoyoutong.widget.loading.LoadingHelper;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.model.LocatedCity;

import de.hdodenhof.circleimageview.CircleImageView;
import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult switches on; the phone rebinding screen uses the literal
     * 100 instead.
     */
    public static final int REQUEST_CAPTURE = 1;
    public static final int REQUEST_PICK_IMAGE = 2;
    public static final int REQUEST_CROP = 3;
    public static final int REQUEST_PERMISSION_STORAGE = 4;
    public static final int REQUEST_CODE_200 = 200;

    private static final String TAG = "MineSettingActivity";

    TextView sexText;
    TextView regionText;
    TextView phoneText;
    EditText qqEdit;
    EditText wechatEdit;
    EditText emailEdit;
    EditText nameEdit;

    /**
     * Read once in onCreate and passed with every HTTP call here: info fetch, image upload and
     * profile update.
     */
    String accessToken;
    ProgressDialog progressDialog;

    private CircleImageView headImage;
    private PopupWindow popupWindow;
    /**
     * Empty means the avatar was not changed; it is set only after a successful crop, and the save
     * button uses it to choose between a direct save and an upload first.
     */
    private String imagePath = "";

    private TextView belongText;

    private LoadingHelper loadingHelper;

    /**
     * Baseline values loaded in initView; on save, the trimmed text of the name, QQ, WeChat and
     * email fields is compared with displayName, qq, weixin and email to detect edits.
     */
    String gender, address, displayName, qq, weixin, email;
    private String identityAuth;
    SwitchCompat visibleSwitch;
    private LinearLayout schoolStatusLayout;

    /**
     * cameraUri is set by openCamera and handed to the crop screen when the capture returns;
     * cropUri is where the crop screen writes its output.
     */
    Uri cameraUri;
    Uri cropUri;

    SharedPreferences prefs = null;
    /**
     * Starts false and is only ever set to true, by a field difference, an opened alumni picker or
     * a finished crop; a save request goes ahead only when it is true.
     */
    boolean modified = false;
    String draftText = "";
    private String draftEmail = "";
    /**
     * Holds the stored "isvisual" value as the baseline; the save click handler declares a local
     * of the same name, so it reads this one as this.visibleFlag.
     */
    String visibleFlag = "1";
    /**
     * Set as soon as the alumni picker is opened, not when it returns, so any visit to that screen
     * makes the next save go through.
     */
    private boolean belongChanged = false;

    /**
     * initView puts entry 0 into the static views and inflates one extra row for each later entry,
     * so this list must be filled before initView runs.
     */
    List<AlumniCardBean> alumniCards = new ArrayList<>();

    /**
     * Both handlers receive the activity itself and get the results of the HTTP calls: saveHandler
     * for the upload and the profile update, userInfoHandler for the info fetch.
     */
    @SuppressLint("HandlerLeak")
    Handler saveHandler = new SaveInfoHandler(this);
    @SuppressLint("HandlerLeak")
    Handler userInfoHandler = new UserInfoHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);
        prefs = getSharedPreferences("user_info", MODE_PRIVATE);
        accessToken = prefs.getString("access_token", "");
        // The overlay cannot be cancelled, so the user waits until initView dismisses it once the
        // form is filled.
        loadingHelper = new LoadingHelper(this);
        loadingHelper.show();
        loadingHelper.setCancelable(false);
        // Only starts the fetch; the form is not built here, and the response is delivered to
        // userInfoHandler.
        HttpUtil.get(URLStr.getInfoByToken, accessToken, userInfoHandler);

    }

    /**
     * 动态权限申请的回调
     *
     * @param requestCode  请求码
     * @param grantResults 授权结果对应的是数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @android.support.annotation.NonNull String[] permissions,
                                           @android.support.annotation.NonNull int[] grantResults) {

        // Code 1 opens the gallery and code 2 opens the camera once the first permission is
        // granted; an empty grantResults, as when the request is interrupted, falls into the
        // denial toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toasty.normal(MineSettingActivity.this, "您已拒绝读取SD卡权限，请前往设置授权该应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toasty.normal(MineSettingActivity.this, "您已拒绝读拍照，请前往设置授权该应用", Toast.LENGTH_SHORT).show();
                }
        }
    }

    @SuppressLint("CutPasteId")
    final void initView() {
        Toolbar toolbar = findViewById(R.id.setting_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        RelativeLayout modifyHeadImgR1 = findViewById(R.id.setting_headimg_r1);
        modifyHeadImgR1.setOnClickListener(this);
        headImage = findViewById(R.id.mine_setting_head);

        toolbar.setNavigationOnClickListener(new NavigateBackListener(this));
        // The placeholder style is chosen by the stored gender, defaulting to "保密"; Glide loads
        // the stored headPicUrl into the round avatar.
        RequestOptions options = HeadImgUtil.getHeadImgOptions(prefs.getString("gender", "保密"));
        Glide.with(this)
                .load(prefs.getString("headPicUrl", ""))
                .apply(options)
                .into(headImage);
        phoneText = findViewById(R.id.setting_phonenumber_tv1);
        phoneText.setOnClickListener(this);
        sexText = findViewById(R.id.setting_sex_tv1);
        sexText.setOnClickListener(this);
        sexText = findViewById(R.id.setting_sex_tv1);
        sexText.setOnClickListener(this);
        regionText = findViewById(R.id.setting_region_tv1);
        regionText.setOnClickListener(this);
        qqEdit = findViewById(R.id.setting_qqnumber_tv1);
        qqEdit.setOnClickListener(this);
        wechatEdit = findViewById(R.id.setting_wechatnumber_tv1);
        wechatEdit.setOnClickListener(this);
        emailEdit = findViewById(R.id.setting_email_tv1);
        TextView nameLable = findViewById(R.id.setting_name_tv);
        nameEdit = findViewById(R.id.setting_name_tv1);
        visibleSwitch = findViewById(R.id.is_visual);
        belongText = findViewById(R.id.modify_belong_tv1);

        gender = prefs.getString("gender", "保密");
        // A missing phone number is shown as the literal "-1".
        String phone = prefs.getString("phone", "-1");
        address = prefs.getString("address", "");
        // An empty address is shown as the "请选择" placeholder, which showCityPicker and modifyInfo
        // both treat as no region chosen.
        if ("".equals(address)) {
            address = "请选择";
        }

        // Level 0 accounts get a "昵称" label and a name field made editable and loaded from
        // nickName; any other level shows realname, with focusability left as the layout sets it.
        // modifyInfo only sends nickName for level 0.
        if (prefs.getInt("level", 0) == 0) {
            nameLable.setText("昵称");
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            displayName = prefs.getString("nickName", "未认证用户");
        } else {
            displayName = prefs.getString("realname", "");
        }
        qq = prefs.getString("qq", "");
        weixin = prefs.getString("weixin", "");
        email = prefs.getString("email", "");
        identityAuth = prefs.getString("identityauth", "");


        sexText.setText(gender);
        regionText.setText(address);
        phoneText.setText(phone);
        nameEdit.setText(displayName);
        qqEdit.setText(qq);
        wechatEdit.setText(weixin);
        emailEdit.setText(email);

        // Defaults to an empty string, so the switch is checked only when the stored value is
        // exactly "1".
        visibleFlag = prefs.getString("isvisual", "");

        if (visibleFlag.equals("1")) {
            visibleSwitch.setChecked(true);
        }

        schoolStatusLayout = findViewById(R.id.add_layout);
        TextView identityAuth1 = findViewById(R.id.mine_setting_identityauth);
        TextView stunum1 = findViewById(R.id.mine_setting_stunum);
        TextView collage1 = findViewById(R.id.mine_setting_collage);
        TextView major1 = findViewById(R.id.mine_setting_major);
        TextView grade1 = findViewById(R.id.mine_setting_grade);
        // For example, three cards fill the static views from card 0 and append two inflated rows
        // for cards 1 and 2; an empty list leaves the static views as the layout defines them.
        if (alumniCards.size() >= 1) {
            identityAuth1.setText(alumniCards.get(0).getIdentityauth());
            stunum1.setText(alumniCards.get(0).getStunum());
            collage1.setText(alumniCards.get(0).getCollage());
            major1.setText(alumniCards.get(0).getDepartment());
            grade1.setText(alumniCards.get(0).getGrade());
            if (alumniCards.size() >= 2) {
                for (int i = 1; i < alumniCards.size(); i++) {
                    // Inflated with no parent; addView below attaches each row to add_layout.
                    View view = LayoutInflater.from(this).inflate(R.layout.mine_setting_schoolstatus, null);
                    TextView identityAuth2 = view.findViewById(R.id.mine_setting_identityauth);
                    TextView stunum2 = view.findViewById(R.id.mine_setting_stunum);
                    TextView collage2 = view.findViewById(R.id.mine_setting_collage);
                    TextView major2 = view.findViewById(R.id.mine_setting_major);
                    TextView grade2 = view.findViewById(R.id.mine_setting_grade);

                    identityAuth2.setText(alumniCards.get(i).getIdentityauth());
                    stunum2.setText(alumniCards.get(i).getStunum());
                    collage2.setText(alumniCards.get(i).getCollage());
                    major2.setText(alumniCards.get(i).getDepartment());
                    grade2.setText(alumniCards.get(i).getGrade());
                    schoolStatusLayout.addView(view);
                }
            }
        }
        TextView modifyInfoBtn = findViewById(R.id.modifyinfo_btn);
        modifyInfoBtn.setOnClickListener(this);
        RelativeLayout modifyPasswordR1 = findViewById(R.id.modify_password_r1);
        modifyPasswordR1.setOnClickListener(this);
        RelativeLayout modifyPositionR1 = findViewById(R.id.modify_work_addr_r1);
        modifyPositionR1.setOnClickListener(this);
        RelativeLayout modifyBelongR1 = findViewById(R.id.modify_belong_r1);
        modifyBelongR1.setOnClickListener(this);

        // Closes the overlay shown in onCreate, so the screen stays blocked until the form is
        // filled.
        loadingHelper.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; the save button case below does the edit
        // detection, validation and upload.
        switch (view.getId()) {

            //点击切换头像
            case R.id.setting_headimg_r1:
                showPhotoPopup();
                break;
            //点击修改手机号
            case R.id.setting_phonenumber_tv1:
                Intent intent = new Intent(MineSettingActivity.this, BindAnotherTelActivity.class);
                // The result comes back under request code 100, where onActivityResult reads the
                // "newTel" extra into the phone field.
                startActivityForResult(intent, 100);
                break;
            //点击修改性别
            case R.id.setting_sex_tv1:
                showSexPopup();
                break;
            //点击修改地区
            case R.id.setting_region_tv1:
                showCityPicker();
                break;
            //点击查看修改密码
            case R.id.modify_password_r1:
                Intent passwordIntent = new Intent(MineSettingActivity.this, ModifyPswActivity.class);
                startActivity(passwordIntent);
                break;
            //点击修改工作信息
            case R.id.modify_work_addr_r1:
                Intent workInfoIntent = new Intent(MineSettingActivity.this, EditWorkInfoActivity.class);
                startActivity(workInfoIntent);
                break;
            case R.id.modify_belong_r1:
                Intent alumniIntent = new Intent(MineSettingActivity.this, SelectAlumniActivity.class);
                startActivity(alumniIntent);
                // Marked before the picker has returned anything; see belongChanged.
                belongChanged = true;
                break;
            //点击保存
            case R.id.modifyinfo_btn:
                // These locals shadow the qq, email and visibleFlag fields, so the edit check
                // below reads the stored baselines through this.
                String name = nameEdit.getText().toString().trim();
                String qq = qqEdit.getText().toString().trim();
                String wechat = wechatEdit.getText().toString().trim();
                String email = emailEdit.getText().toString().trim();
                String visibleFlag = "0";
                if (visibleSwitch.isChecked()) {
                    visibleFlag = "1";
                }

                //检查是否有修改
                if (!displayName.equals(name) || !this.qq.equals(qq) || !weixin.equals(wechat) || !this.email.equals(email) || !this.visibleFlag.equals(visibleFlag)) {
                    modified = true;
                }

                if (belongChanged) {
                    modified = true;
                }
                // Checks run in order and the first failure shows a toast and returns before the
                // progress dialog appears. For example, name "A" fails the length check; QQ "1234"
                // passes the digits check but fails the five-digit minimum; WeChat "ab-c_1" passes
                // both its checks. An empty QQ, WeChat or email skips that field's checks.
                if (modified) {
                    if (name.length() < 2) {
                        Toasty.normal(this, "昵称长度不得低于2", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!"".equals(qq) && !qq.matches("^[0-9]+$")) {
                        Toasty.normal(this, "QQ格式有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!"".equals(qq) && qq.length() < 5) {
                        Toasty.normal(this, "QQ长度不得小于5位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!"".equals(wechat) && !wechat.matches("^[-_a-zA-Z0-9]+$")) {
                        Toasty.normal(this, "微信格式有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!"".equals(wechat) && wechat.length() < 6) {
                        Toasty.normal(this, "微信长度不得小于6位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                    if (!"".equals(email) && !email.matches(regex)) {
                        Log.d("MineSetting", "onClick: "+email);
                        Toasty.normal(this, "邮箱格式有误", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Not cancellable, so the screen stays blocked while the request is in flight.
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("正在修改信息...");
                    progressDialog.show();
                    // Empty imagePath means no new avatar, so modifyInfo(0) sends the form without
                    // a headPicId; otherwise the compressed file is uploaded first, with
                    // saveHandler getting the result.
                    if ("".equals(imagePath)) {
                        //未更改头像，直接保存信息
                        modifyInfo(0);
                    } else {
                        HttpUtil.uploadImage(imagePath, saveHandler, accessToken, 0);
                    }
                } else {
                    // Reached only when modified is still false after the edit check and the
                    // belongChanged check.
                    Toasty.normal(getApplicationContext(), "您未修改任何信息,无需保存", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 4.4以下版本从相册返回的数据中获取图片路径
     *
     * @param intent data数据
     */
    private String getImagePathLegacy(Intent intent) {
        // Queries the _data column of the returned Uri directly, with no document handling.
        Uri uri = intent.getData();
        return queryDataPath(uri, null);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getImagePathKitKat(Intent intent) {
        // Returns null for document Uris outside the three cases below and for schemes other than
        // content and file. Examples: media document id "image:42" becomes the selection "_id=42"
        // on external images; downloads id "raw:/sdcard/a.jpg" becomes "/sdcard/a.jpg"; downloads
        // id "17" becomes public_downloads/17 and is queried.
        String imagePath = null;
        Uri uri = intent.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的Uri,则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // 解析出数字格式的id
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryDataPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.startsWith("raw:")) {
                // newer systems give the file's path after "raw:" instead of a numeric id
                imagePath = docId.substring(4);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.matches("[0-9]+")) {
                // A numeric downloads document id is appended to the public downloads Uri.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = queryDataPath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri
            imagePath = queryDataPath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri,直接获取图片路径即可
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    final void openGallery() {
        // The picked Uri returns under REQUEST_PICK_IMAGE and is resolved to a file path before
        // cropping.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    final void openCamera() {

        // output.jpg in the external cache is recreated for each capture; an IOException is only
        // logged and the camera is still launched.
        File file = new File(getExternalCacheDir(), "output.jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //将拍摄的照片存入该URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraUri = FileProvider.getUriForFile(this, "com.dalviren.fzuxiaoyoutong.provider", file);
        } else {
            cameraUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The camera writes to cameraUri, and the REQUEST_CAPTURE case passes that same Uri to
        // cropImage.
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void showPhotoPopup() {

        // Bottom sheet with album, camera and cancel; the three buttons share one
        // PhotoPopupClickListener that holds this activity.
        View bottomView = View.inflate(this, R.layout.layout_bottom_dialog, null);

        TextView mAlbum = bottomView.findViewById(R.id.tv_album);
        TextView mCamera = bottomView.findViewById(R.id.tv_camera);
        TextView mCancel = bottomView.findViewById(R.id.tv_cancel);
        // Overwrites the shared field, so dismissPopup always acts on the most recently opened
        // popup.
        popupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // Focusable plus outside touchable lets a tap outside or the back key close the popup,
        // which then runs PhotoPopupDismissListener.
        popupWindow.setFocusable(true);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PhotoPopupDismissListener(this));
        //设置动画
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        //设置位置
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        PhotoPopupClickListener onClickListener = new PhotoPopupClickListener(this);

        //为按钮绑定事件监听器
        mAlbum.setOnClickListener(onClickListener);
        mCamera.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);

    }

    private void showSexPopup() {
        // Reuses the map chooser layout and relabels its three entries as the gender options; the
        // four views share one GenderPopupClickListener.
        View bottomView = View.inflate(this, R.layout.layout_bottom_mapdialog, null);
        TextView maleText = bottomView.findViewById(R.id.baidumap_layout);
        TextView femaleText = bottomView.findViewById(R.id.gaodemap_layout);
        TextView secretText = bottomView.findViewById(R.id.othermap_layout);
        maleText.setText("男");
        femaleText.setText("女");
        secretText.setText("保密");
        TextView mCancel = bottomView.findViewById(R.id.mapdialog_closebtn);
        popupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new GenderPopupDismissListener(this));
        //设置动画
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        //设置位置
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        GenderPopupClickListener onClickListener = new GenderPopupClickListener(this);
        //为按钮绑定事件监听器
        maleText.setOnClickListener(onClickListener);
        femaleText.setOnClickListener(onClickListener);
        secretText.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);

    }

    private void showCityPicker() {
        // The region text is split on spaces to seed the picker. "请选择" gives a city of "无" in "无";
        // a text "P C" with two or more tokens passes "C" as the first argument and "P" as the
        // second; a single token is passed whole, with " " as the second argument.
        String region = regionText.getText().toString();
        LocatedCity locatedCity = null;
        if ("请选择".equals(region)) {
            locatedCity = new LocatedCity("无", "无", "10086");
        } else {
            if (region.split(" ").length >= 2) {
                locatedCity = new LocatedCity(region.split(" ")[1], region.split(" ")[0], "10010");
            } else {
                locatedCity = new LocatedCity(region, " ", "10086");
            }
        }

        //设置回调
        CityPicker.getInstance()
                .setFragmentManager(getSupportFragmentManager())
                .enableAnimation(true)
                .setLocatedCity(locatedCity)
                .setOnPickListener(new CityPickListener(this))
                .show();
    }

    /**
     *  根据Uri和查询条件获取图片路径
     * @param uri 图像Uri
     * @param selection 查询条件
     * @return 获取图像路径
     */
    private String queryDataPath(Uri uri, String selection) {
        // Returns null when the resolver gives no cursor or no rows; otherwise returns the _data
        // column of the first row. The cursor is closed in both cases.
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 调用系统裁剪，裁剪相册或相机的图片
     *
     * @param uri data数据
     */
    private void cropImage(Uri uri) {

        // Asks the system crop activity for a square 300 by 300 result from the given Uri, with
        // read and write grants so it can open a FileProvider Uri, and writes the output to
        // small.jpg in the external cache.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("circleCrop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        cropUri = Uri.parse("file:///" + getExternalCacheDir() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // The result arrives under REQUEST_CROP, which reads small.jpg back by path rather than
        // through cropUri.
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three steps chain through this method: a capture or a pick leads to cropImage, and the
        // crop result becomes the new avatar.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAPTURE:

                if (resultCode == RESULT_OK) {
                    try {
                        // Any exception from starting the crop, such as no activity handling the
                        // crop action, is logged and the capture is dropped.
                        cropImage(cameraUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {

                    // This local shadows the imagePath field; only the crop case below writes the
                    // field.
                    String imagePath = "";
                    // 如果是4.4及以上版本
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        imagePath = getImagePathKitKat(data);
                    } else {
                        // 如果是4.4以下版本
                        imagePath = getImagePathLegacy(data);
                    }
                    // A path that cannot be resolved, null or empty, ends the flow with no crop
                    // and no message.
                    if (imagePath != null && !"".equals(imagePath)) {
                        File file = new File(imagePath);
                        Uri contentUri;
                        // Same rule as in openCamera: the file is wrapped in a FileProvider Uri
                        // from Android N on before it goes to the crop activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            contentUri = FileProvider.getUriForFile(this, "com.dalviren.fzuxiaoyoutong.provider", file);
                        } else {
                            contentUri = Uri.fromFile(file);
                        }
                        cropImage(contentUri);
                    }
                }
                break;
            case REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    modified = true;
                    //修改成功后，置换为小的
                    this.imagePath = ImageCompressor.compress(getExternalCacheDir() + "/small.jpg", getExternalCacheDir().getPath());
                    RequestOptions options = HeadImgUtil.getHeadImgOptions(prefs.getString("gender", "保密"));
                    // Previews the new avatar at once; the stored headPicUrl is not changed here.
                    Glide.with(this)
                            .load(this.imagePath)
                            .apply(options)
                            .into(headImage);
                }
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    // BindAnotherTelActivity returns the new number in the "newTel" extra; only
                    // the label is updated here.
                    String newPhone = data.getStringExtra("newTel");
                    phoneText.setText(newPhone);
                }
                break;
        }
    }


    /**
     * @param headPicId 头像图片id，为0时表示未更改头像
     */
    final void modifyInfo(int headPicId) {
        //表单数据
        String region = regionText.getText().toString().trim();


        // Builds the update body. Gender, qq, weixin, email and isvisual ("1" or "0" from the
        // switch) are always sent, even when empty. address is left out for the "无" and "请选择"
        // placeholders, headPicId is left out when it is 0, and nickName is sent only for level 0
        // accounts.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gender", sexText.getText().toString().trim());
            if (!"无".equals(region) && !"请选择".equals(region)) {
                jsonObject.put("address", region);
            }

            if (headPicId != 0) {
                jsonObject.put("headPicId", headPicId);
            }

            if (prefs.getInt("level", 0) == 0) {
                jsonObject.put("nickName", nameEdit.getText().toString().trim());
            }

            String visibleFlag = "0";
            if (visibleSwitch.isChecked()) {
                visibleFlag = "1";
            }
            jsonObject.put("qq", qqEdit.getText().toString().trim());
            jsonObject.put("weixin", wechatEdit.getText().toString().trim());
            jsonObject.put("email", emailEdit.getText().toString().trim());
            jsonObject.put("isvisual", visibleFlag);
            Log.d(TAG, "modifyInfo: " + jsonObject.toString());
            // The response goes to saveHandler, the same handler that receives the image upload
            // result.
            HttpUtil.sendJson(jsonObject.toString(), URLStr.updateUserInfo, saveHandler, accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 保存图片到缓存目录
     */
    public String saveBitmap(String pictureName, Bitmap bitmap) {
        // Writes the bitmap as a JPEG at quality 100 into the external cache, replacing any file
        // of that name, and returns its absolute path, or null if writing fails. For example,
        // "head" becomes ".../head.jpg".
        File bitmapDir = new File(getExternalCacheDir().getPath());
        if (!bitmapDir.exists()) {
            bitmapDir.mkdir();
        }
        pictureName = pictureName + ".jpg";
        File f = new File(bitmapDir, pictureName);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return f.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 点击屏幕、popupwindow消失
     */
    public void dismissPopup() {
        // Safe to call when no popup exists; the field is cleared only when the popup was still
        // showing.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();//关闭popupWindow
                popupWindow = null;
            }
        }
    }
}
