/*
 * Lets a signed-in user edit their profile: init fills the views from the "user_info"
 * SharedPreferences and keeps those values as a baseline, and gender, region and head-image
 * pickers set hasModified when they change something. On save, the input is validated, then either
 * modifyInfo sends a PATCH directly, or the compressed head image is uploaded first and its 200
 * reply passes the new picture id on to modifyInfo. Every network outcome arrives at the one
 * handler, keyed by msg.what. On success the handler writes the shown values back to the
 * preferences, returns RESULT_OK and closes the screen. The head image goes from a bottom popup,
 * through a permission check, to the album or camera, then onActivityResult, the system crop, and
 * compression into the external cache.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.Manifest;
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
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.dalviren.fzuxiaoyoutong.util.ImageCompressor;
import com.dalviren.fzuxiaoyoutong.util.StoreInfoUtil;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MineSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult that onActivityResult matches; the phone-binding
     * screen uses the literal 100 instead of one of these.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int CHOOSE_PHOTO = 2;
    public static final int CROP_REQUEST_CODE = 3;
    public static final int EDIT_WORK = 4;

    /**
     * Holds whichever bottom popup is showing; showImagePop and showGenderPop both assign it, and
     * closePopupWindow dismisses and clears it.
     */
    private PopupWindow pop;

    /**
     * Path of the compressed, cropped head image; while it stays empty, saving skips the upload
     * and calls modifyInfo(0).
     */
    private String selectHeadImg = "";

    private ProgressDialog progressDialog;

    SharedPreferences sp = null;
    /**
     * Baseline values read once in init; save and back compare the edit fields against name, qq,
     * wechat and email, and the pickers compare against gender and address.
     */
    private String access_token, gender, address, name, qq, wechat, email;

    private TextView tel;
    private TextView positionSelect;
    private TextView sexType;
    private EditText qqEdit;
    private EditText wechatEdit;
    private EditText emailEdit;
    private EditText nameEdit;
    private CircleImageView headImg;

    /**
     * Set to true by gender or region picks that differ from the baseline, by a finished crop, and
     * by the text comparison; nothing here sets it back to false.
     */
    private boolean hasModified = false;
    /**
     * Filled from the upload reply; it stays empty when no image was uploaded, so the success
     * branch then keeps the old headPicUrl.
     */
    private String newHeadImgUrl = "";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The saved profile is taken from the views as displayed, not from the JSON sent,
                // so preferences match what the user sees.
                case 0:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("address", positionSelect.getText().toString());
                    editor.putString("gender", sexType.getText().toString());
                    editor.putString("phone", tel.getText().toString());
                    editor.putString("qq", qqEdit.getText().toString().trim());
                    editor.putString("weixin", wechatEdit.getText().toString().trim());
                    editor.putString("email", emailEdit.getText().toString().trim());
                    // Only level 0 accounts edit a nickname; the same level test in modifyInfo
                    // decides whether "nickname" is sent, and other levels show a real name that
                    // is never written back.
                    if (sp.getInt("level", 0) == 0) {
                        //只保存昵称
                        editor.putString("nickName", nameEdit.getText().toString());
                    }
                    if (!"".equals(newHeadImgUrl))
                        editor.putString("headPicUrl", newHeadImgUrl);
                    // apply() commits the preferences asynchronously; StoreInfoUtil.getInfo is
                    // then called with the token before RESULT_OK is returned to the caller.
                    editor.apply();
                    //更新身份信息
                    StoreInfoUtil storeInfoUtil = new StoreInfoUtil(MineSettingActivity.this);
                    storeInfoUtil.getInfo(access_token);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 500:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case -999:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(), "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    break;
                case 200:
                    try {
                        // The body is read as the image upload reply: status 0 keeps data.url for
                        // the preferences and passes data.id to modifyInfo, so the progress dialog
                        // stays open across both requests. A 403 here only shows a toast, while
                        // the outer 403 branch also logs out.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int status = jsonObject.getInt("status");
                        switch (status) {
                            case 0:
                                newHeadImgUrl = jsonObject.getJSONObject("data").getString("url");
                                //然后提交修改信息
                                modifyInfo(jsonObject.getJSONObject("data").getInt("id"));
                                break;
                            case 403:
                                progressDialog.cancel();
                                Toasty.normal(getApplicationContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                progressDialog.cancel();
                                Toasty.normal(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 403:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                    //注销全部活动
                    ActivityCollector.logout(getApplicationContext());
                    break;
                default:
                    progressDialog.cancel();
                    Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);
        //初始化
        init();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches clicks from the rows registered in init: head image, phone, region, gender,
        // save, password and work address.
        switch (v.getId()) {
            case R.id.setting_headimg_r1:
                showImagePop();
                break;
            case R.id.setting_phonenumber_tv1:
                intent = new Intent(this, BindAnotherTelActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.setting_region_tv1:
                selectPosition();
                break;
            case R.id.setting_sex_tv1:
                showGenderPop();
                break;
            case R.id.modifyinfo_btn:
                // The name is compared untrimmed while the other fields are trimmed, so "ab "
                // against a stored "ab" counts as a change and has length 3 in the check below.
                String newName = nameEdit.getText().toString();
                String newQQ = qqEdit.getText().toString().trim();
                String newWeChat = wechatEdit.getText().toString().trim();
                String newEmail = emailEdit.getText().toString().trim();
                //判断是否更改
                if (!(name.equals(newName) && qq.equals(newQQ) && wechat.equals(newWeChat) && email.equals(newEmail))) {
                    hasModified = true;
                }
                //判断是否更改信息
                if (hasModified) {
                    if (newName.length() < 2) {
                        Toasty.normal(this, "昵称长度不得低于2", Toast.LENGTH_SHORT).show();
                    } else if (!"".equals(newQQ) && !newQQ.matches("^[0-9]+$")) {
                        Toasty.normal(this, "QQ格式有误", Toast.LENGTH_SHORT).show();
                    } else if (!"".equals(newQQ) && newQQ.length() < 5) {
                        Toasty.normal(this, "QQ长度不得小于5位", Toast.LENGTH_SHORT).show();
                    } else if (!"".equals(newWeChat) && !newWeChat.matches("^[a-z0-9A-Z]+$")) {
                        Toasty.normal(this, "微信格式有误", Toast.LENGTH_SHORT).show();
                    } else if (!"".equals(newWeChat) && newWeChat.length() < 6) {
                        Toasty.normal(this, "微信长度不得小于6位", Toast.LENGTH_SHORT).show();
                    } else if (!"".equals(newEmail) && !newEmail.matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
                        Log.d("MineSetting", "onClick: " + newEmail);
                        Toasty.normal(this, "邮箱格式有误", Toast.LENGTH_SHORT).show();
                    } else {
                        // Made non-cancelable so the user cannot act again mid-request; only
                        // handler branches close it.
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("正在修改信息...");
                        progressDialog.show();
                        //先上传头像、设置
                        if ("".equals(selectHeadImg)) {
                            modifyInfo(0);
                        } else {
                            HttpUtil.uploadFile(selectHeadImg, handler, access_token, 0);
                        }
                    }
                } else {
                    Toasty.normal(getApplicationContext(), "您未修改任何信息,无需保存", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.modify_password_r1:
                intent = new Intent(this, ModifyPswActivity.class);
                startActivity(intent);
                break;
            case R.id.modify_work_addr_r1:
                intent = new Intent(this, EditWorkInfoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /*修改信息的方法*/
    private void modifyInfo(int id) {

        // Builds the PATCH body. Id 0 means no new picture, so headPicId is left out. The "无" and
        // "请选择" placeholders leave address out. Nickname is sent only at level 0, and qq, weixin
        // and email are always sent, even when empty. The reply goes to the handler.
        String newAddr = positionSelect.getText().toString().trim();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gender", sexType.getText().toString().trim());
            if (!"无".equals(newAddr) && !"请选择".equals(newAddr))
                jsonObject.put("address", newAddr);
            if (id != 0)
                jsonObject.put("headPicId", id);
            if (sp.getInt("level", 0) == 0)
                jsonObject.put("nickname", nameEdit.getText().toString().trim());
            jsonObject.put("qq", qqEdit.getText().toString().trim());
            jsonObject.put("weixin", wechatEdit.getText().toString().trim());
            jsonObject.put("email", emailEdit.getText().toString().trim());
            // The token read in init is passed along with the body; an empty token is sent as-is.
            HttpUtil.patchRequestWithokHttp(jsonObject.toString(), URLStr.updateUserInfo, handler, access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //请求返回方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imagePath;
        switch (requestCode) {
            // The camera wrote into the file behind cameraUri, set in getPhotoByCamera, so that
            // URI is handed straight to the crop.
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        cropPhoto(cameraUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CHOOSE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // From API 19 the album may return document URIs, which need the longer
                    // resolution path.
                    if (Build.VERSION.SDK_INT >= 19) {
                        imagePath = handleImageOnKitKat(data);
                    } else {
                        imagePath = handleImageBeforeKitKat(data);
                    }
                    // A URI that could not be turned into a file path yields null, and the pick is
                    // then dropped without a message.
                    if (imagePath != null && !"".equals(imagePath)) {
                        File file = new File(imagePath);
                        // From Android N the file is wrapped in a FileProvider content URI, using
                        // the same authority as the camera path, instead of a raw file URI.
                        cropPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                FileProvider.getUriForFile(this, "com.dalviren.fzuxiaoyoutong.provider", file) : Uri.fromFile(file));
                    }
                }
                break;
            case CROP_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    //修改文件流,转移到cache
                    hasModified = true;
                    // The crop wrote small.jpg in the external cache (cropUri); ImageCompressor
                    // turns that into a new file in the cache directory whose path becomes
                    // selectHeadImg. The preview placeholder follows the stored gender, not the
                    // one just picked.
                    selectHeadImg = ImageCompressor.compress(getExternalCacheDir() + "/small.jpg", getExternalCacheDir().getPath());
                    //修改头像
                    RequestOptions headImgOptions = HeadImgUtil.getHeadImgOptions(sp.getString("gender", "保密"));
                    Glide.with(this).load(selectHeadImg).apply(headImgOptions).into(headImg);
                }
                break;
            // Result of BindAnotherTelActivity; only the shown number changes here, and the
            // success branch later stores whatever tel displays.
            case 100:
                if (resultCode == RESULT_OK) {
                    tel.setText(data.getStringExtra("newTel"));
                }
                break;
        }
    }

    private void selectPosition() {
        // Seeds the picker's located city from the shown text. "福建 福州" splits into ["福建","福州"], so
        // the part after the space is the first LocatedCity argument and the part before is the
        // second. A single word is used whole with " " as the second argument, and the "请选择"
        // placeholder becomes "无","无".
        String currentUserAddr = positionSelect.getText().toString();
        LocatedCity locatedCity;
        if (!"请选择".equals(currentUserAddr)) {
            if (currentUserAddr.split(" ").length >= 2) {
                locatedCity = new LocatedCity(currentUserAddr.split(" ")[1],
                        currentUserAddr.split(" ")[0], "10010");
            } else {
                locatedCity = new LocatedCity(currentUserAddr, " ", "10086");
            }
        } else {
            locatedCity = new LocatedCity("无", "无", "10086");
        }
        //城市选择器
        CityPicker.getInstance()
                .setFragmentManager(getSupportFragmentManager())
                .enableAnimation(true)    //启用动画
                .setLocatedCity(locatedCity)
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        if (data != null) {
                            // Written as "province name", the same space-separated form the split
                            // above reads, so reopening the picker seeds it with the current
                            // choice.
                            String currentCity = data.getProvince() + " " + data.getName();
                            positionSelect.setText(currentCity);
                            // Compared with the address from init, so choosing the stored city
                            // again does not mark a change.
                            if (!currentCity.equals(address)) {
                                hasModified = true;
                            }
                        }
                    }

                    @Override
                    public void onLocate() {
                    }
                })
                .show();
    }

    /*
     * 弹出底部框*/
    private void showImagePop() {
        // Builds the head-image menu. The window is dimmed to alpha 0.5 while it shows, and the
        // dismiss listener restores 1.0 however the popup closes: outside touch, cancel or a
        // choice.
        View contentView = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView photoChooseTextView = contentView.findViewById(R.id.tv_album);
        TextView captureTextView = contentView.findViewById(R.id.tv_camera);
        TextView cancelTextView = contentView.findViewById(R.id.tv_cancel);
        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        //设置屏幕透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置屏幕透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_album:
                        // The album path needs WRITE_EXTERNAL_STORAGE; request code 1 resumes it
                        // in onRequestPermissionsResult after the user answers.
                        if (ContextCompat.checkSelfPermission(MineSettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MineSettingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        } else {
                            openAlbum();
                        }
                        break;
                    case R.id.tv_camera:
                        //检查权限
                        if (ContextCompat.checkSelfPermission(MineSettingActivity.this, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Only CAMERA is checked, but CAMERA and storage are both requested
                            // under code 2; the result handler looks at grantResults[0], which is
                            // the CAMERA answer.
                            ActivityCompat.requestPermissions(MineSettingActivity.this, new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        } else {
                            getPhotoByCamera();
                        }
                        break;
                    default:
                        break;
                }
                // Runs for all three rows, including cancel, so the popup is gone before any
                // permission dialog or picker appears.
                closePopupWindow();
            }
        };
        photoChooseTextView.setOnClickListener(listener);
        captureTextView.setOnClickListener(listener);
        cancelTextView.setOnClickListener(listener);
    }

    /*
     * 弹出底部框*/
    private void showGenderPop() {
        // Reuses the map-choice layout and relabels its three rows as 男, 女 and 保密, so the click
        // cases match those map-named ids.
        View contentView = View.inflate(this, R.layout.layout_bottom_mapdialog, null);
        TextView maleTextView = contentView.findViewById(R.id.baidumap_layout);
        TextView femaleTextView = contentView.findViewById(R.id.gaodemap_layout);
        TextView secretTextView = contentView.findViewById(R.id.othermap_layout);
        maleTextView.setText("男");
        femaleTextView.setText("女");
        secretTextView.setText("保密");
        TextView cancelTextView = contentView.findViewById(R.id.mapdialog_closebtn);

        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        //设置屏幕透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置屏幕透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.baidumap_layout:
                        // Checked against the gender from init, so re-picking the stored value
                        // alone does not mark a change; an earlier change stays marked.
                        if (!"男".equals(gender)) {
                            hasModified = true;
                        }
                        sexType.setText("男");
                        break;
                    case R.id.gaodemap_layout:
                        if (!"女".equals(gender)) {
                            hasModified = true;
                        }
                        sexType.setText("女");
                        break;
                    case R.id.othermap_layout:
                        if (!"保密".equals(gender)) {
                            hasModified = true;
                        }
                        sexType.setText("保密");
                        break;
                    default:
                        break;
                }
                closePopupWindow();
            }
        };
        maleTextView.setOnClickListener(listener);
        femaleTextView.setOnClickListener(listener);
        secretTextView.setOnClickListener(listener);
        cancelTextView.setOnClickListener(listener);
    }

    public void closePopupWindow() {
        // After an outside touch the popup is already dismissed, so pop keeps its stale reference
        // until the next show replaces it.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    @SuppressLint("CutPasteId")
    private void init() {
        Toolbar toolbar = findViewById(R.id.setting_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        // Back applies the same comparison as save. If anything changed, a dialog appears: "放弃"
        // finishes and drops the edits, and "继续编辑" only closes the dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回时判断是否有修改
                String newName = nameEdit.getText().toString();
                String newQQ = qqEdit.getText().toString().trim();
                String newWeChat = wechatEdit.getText().toString().trim();
                String newEmail = emailEdit.getText().toString().trim();

                //判断是否更改
                if (!(newName.equals(name) && newQQ.equals(qq) && newWeChat.equals(wechat) && newEmail.equals(email))) {
                    hasModified = true;
                }
                if (hasModified) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MineSettingActivity.this, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.getProgressHelper().setBarColor(R.color.red);
                    sweetAlertDialog.setContentText("是否放弃对信息的修改？");
                    sweetAlertDialog.setCancelButton("  放弃  ", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            finish();
                        }
                    });
                    sweetAlertDialog.setConfirmButton("继续编辑", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    });
                    sweetAlertDialog.setCancelable(true);
                    sweetAlertDialog.show();
                } else {
                    finish();
                }
            }
        });

        // Loaded before every read below and before any handler branch, all of which use sp.
        sp = getSharedPreferences("user_info", MODE_PRIVATE);

        RelativeLayout headImgLayout = findViewById(R.id.setting_headimg_r1);
        headImgLayout.setOnClickListener(this);

        headImg = findViewById(R.id.mine_setting_head);
        RequestOptions setHeadImgOptions = HeadImgUtil.getHeadImgOptions(sp.getString("gender", "保密"));
        // An empty stored URL falls back to the gender-based options from HeadImgUtil.
        Glide.with(this).load(sp.getString("headPicUrl", "")).apply(setHeadImgOptions).into(headImg);

        tel = findViewById(R.id.setting_phonenumber_tv1);
        tel.setOnClickListener(this);

        sexType = findViewById(R.id.setting_sex_tv1);
        sexType.setOnClickListener(this);

        sexType = findViewById(R.id.setting_sex_tv1);
        sexType.setOnClickListener(this);

        positionSelect = findViewById(R.id.setting_region_tv1);
        positionSelect.setOnClickListener(this);

        qqEdit = findViewById(R.id.setting_qqnumber_tv1);
        qqEdit.setOnClickListener(this);

        wechatEdit = findViewById(R.id.setting_wechatnumber_tv1);
        wechatEdit.setOnClickListener(this);

        emailEdit = findViewById(R.id.setting_email_tv1);

        TextView nickname_tv = findViewById(R.id.setting_name_tv);
        nameEdit = findViewById(R.id.setting_name_tv1);

        // Defaults: token "", gender 保密, phone "-1" and address "". An empty address becomes the
        // "请选择" placeholder that modifyInfo and selectPosition both recognise.
        access_token = sp.getString("access_token", "");
        gender = sp.getString("gender", "保密");
        String phone = sp.getString("phone", "-1");
        address = sp.getString("address", "");

        if ("".equals(address)) {
            address = "请选择";
        }

        // Level 0 accounts get the "昵称" label and a name field made focusable here; other levels
        // show realname.
        if (sp.getInt("level", 0) == 0) {
            nickname_tv.setText("昵称");
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            name = sp.getString("nickName", "未认证用户");
        } else {
            name = sp.getString("realname", "");
        }

        qq = sp.getString("qq", "");
        wechat = sp.getString("weixin", "");
        email = sp.getString("email", "");

        sexType.setText(gender);
        positionSelect.setText(address);

        tel.setText(phone);
        nameEdit.setText(name);

        qqEdit.setText(qq);
        wechatEdit.setText(wechat);
        emailEdit.setText(email);

        TextView stunum = findViewById(R.id.mine_setting_stunum);
        TextView collage = findViewById(R.id.mine_setting_collage);
        TextView major = findViewById(R.id.mine_setting_major);
        TextView grade = findViewById(R.id.mine_setting_grade);

        // Student number, academy, major and year are displayed only and never sent in modifyInfo.
        stunum.setText(sp.getString("studentId", ""));
        collage.setText(sp.getString("academy", ""));
        major.setText(sp.getString("major", ""));
        grade.setText(sp.getString("yearOfAttendance", ""));

        //修改信息按钮设置监听器
        TextView btn = findViewById(R.id.modifyinfo_btn);
        btn.setOnClickListener(this);
        //设置修改监听
        RelativeLayout modify = findViewById(R.id.modify_password_r1);
        modify.setOnClickListener(this);
        //设置修改监听
        RelativeLayout editAddress = findViewById(R.id.modify_work_addr_r1);
        editAddress.setOnClickListener(this);
    }

    /*
     * 响应权限请求*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 1 resumes the album and code 2 the camera. Only the first result is checked, and an
        // empty array (an interrupted request) counts as a denial.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    Toasty.normal(MineSettingActivity.this, "您已拒绝读取SD卡权限，请前往设置授权该应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPhotoByCamera();
                } else {
                    Toasty.normal(MineSettingActivity.this, "您已拒绝读拍照，请前往设置授权该应用", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void openAlbum() {   //打开相册
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PHOTO);
    }

    /*
     * 4.4之后，对uri进行解析*/
    @TargetApi(19)
    private String handleImageOnKitKat(Intent data) {
        // Turns the picked URI into a file path. For a media document, "image:1234" gives id 1234
        // and the query "_id=1234" on external images. A "raw:/storage/x.jpg" downloads id gives
        // "/storage/x.jpg". A numeric downloads id is appended to public_downloads and queried.
        // Other document authorities return null.
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.startsWith("raw:")) {
                // newer systems give the file's path after "raw:" instead of a numeric id
                imagePath = docId.substring(4);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.matches("[0-9]+")) {
                // Long.valueOf is reached only after the digits-only match, so it cannot get a
                // non-numeric id here.
                Uri contentUri =
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //content类型的uri，直接获取路径
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    private String handleImageBeforeKitKat(Intent data) {
        // Before API 19 the album returns plain content URIs, which can be queried directly.
        Uri uri = data.getData();
        return getImagePath(uri, null);
    }

    private String getImagePath(Uri uri, String selection) {
        // Returns the DATA column of the first row, or null when the query returns no cursor or no
        // rows; the cursor is always closed before returning.
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }


    /*
     * 使用系统相机*/
    Uri cameraUri;//照相机拍照得到的图片的路径

    private void getPhotoByCamera() {
        //创建file对象
        File outputImage = new File(getExternalCacheDir(), "output.jpg");
        try {
            //file已经存在删除
            if (outputImage.exists()) {
                outputImage.delete();
            }
            //创建
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //调用相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android N the camera gets a FileProvider content URI plus a write grant instead of
        // a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            /*
             * 7.0以上解决直接使用本地真实的URI路径的方式被认为是不安全的，
             * 会抛异常:android.os.FileUriExposedException
             * */
            cameraUri = FileProvider.getUriForFile(this, "com.dalviren.fzuxiaoyoutong.provider", outputImage);
        } else {
            cameraUri = Uri.fromFile(outputImage);
        }
        //设置拍照得到的照片文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        //进行跳转
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * Fixed cache path for the crop output; the CROP_REQUEST_CODE branch rebuilds the same path as
     * a string rather than reading this field.
     */
    Uri cropUri;//裁剪后的图片的路径

    /*
     * 对图片进行裁剪*/
    private void cropPhoto(Uri photoUri) {
        // Asks the system crop for a 1:1 circle at 300x300. The read and write grants let it open
        // content URIs from FileProvider, and the result arrives as CROP_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        // 圆形裁剪
        intent.putExtra("circleCrop", "true");
        // x:y=1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 输出图片的尺寸
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        cropUri = Uri.parse("file:///" + getExternalCacheDir() + "/small.jpg");
        //设置裁剪后的图片路径并跳转
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /*
     * 保存到缓存目录*/
    public String saveImage(String imageName, Bitmap bmp) {
        // Writes the bitmap to the external cache as imageName plus ".jpg" and returns its
        // absolute path, or null after an IOException. It is encoded as PNG, which ignores the
        // quality value of 100.
        File appDir = new File(getExternalCacheDir().getPath());
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        imageName = imageName + ".jpg";
        File file = new File(appDir, imageName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
