/*
 * Form for creating or editing an enterprise news post: it collects title, time, address, contact
 * person and number, type, summary and up to five pictures, checks them, and sends them to a
 * preview screen. initViews reads the stored access token, binds the views and the picture grid,
 * and calls fillFromBundle when the launching intent has extras, which preloads an existing post
 * and switches to modify mode. Camera and gallery results come back through onActivityResult, are
 * compressed into the external cache directory and stored in picPaths, whose first entry is the
 * cover. When the preview returns RESULT_OK, this screen reports RESULT_MODIFIED to its caller and
 * closes. Listener and handler helpers are built with this activity and reach its package-visible
 * fields and methods.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.picker.SinglePicker;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.adapter.PicSelectAdapter;
import com.dalviren.fzuxiaoyoutong.bean.EnterpriseActivityBean;
import com.dalviren.fzuxiaoyoutong.framework.FullyGridLayoutManager;
import com.dalviren.fzuxiaoyoutong.util.ImageCompressor;
import com.dalviren.fzuxiaoyoutong.util.PathUtil;
import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterpriseNewActivityActivity extends BaseActivity implements View.OnClickListener
{
    //相机操作返回值
    public static final int REQUEST_CAMERA = 1;
    //相册操作返回值
    public static final int REQUEST_PICK_IMAGE = 2;
    //预览返回界面
    public static final int REQUEST_PREVIEW = 3;

    public static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Result code handed back to the caller once the preview screen reports success, telling it
     * that a post was created or changed.
     */
    public static final int RESULT_MODIFIED = 200;

    /**
     * Read from the "user_info" preferences in initViews; it is an empty string when no token is
     * stored.
     */
    String accessToken;
    private Toolbar toolbar;
    private TextView titleText;
    private EditText titleInput;
    private EditText startTimeInput;
    private EditText addressInput;
    private EditText summaryInput;
    //联系人
    private EditText contactPersonInput;
    private EditText contactNumberInput;
    TextView activityTypeView;
    private RecyclerView picRecyclerView;
    /**
     * Holds the same picPaths list and a cover flag; the cover flag decides where the next picture
     * goes in onActivityResult.
     */
    PicSelectAdapter picAdapter;
    private TextView previewButton;
    private Button deleteButton;
    private PopupWindow popupWindow;
    /**
     * Set only by fillFromBundle and passed to the preview as "ismodify".
     */
    private boolean isModify;

    /**
     * Ordered picture paths; the entry at index 0 counts as the cover once the adapter's cover
     * flag is set.
     */
    List<String> picPaths = new ArrayList<>();
    /**
     * Maps a path of a picture that already belongs to a loaded post to its id; paths not in the
     * map are sent to the preview with id "0".
     */
    private Map<String, String> picIdMap = new HashMap<>();
    /**
     * Stays empty for a new post; fillFromBundle sets it to the edited post's id.
     */
    String activityId = "";

    private PicSelectAdapter.OnPictureActionListener picAdapterListener = new EnterprisePicActionListener(this);

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new DeleteResultHandler(this);


    //相机操作
    final void takePhoto() {
        // A fixed file name is used so that onActivityResult can find the photo again from the
        // same path without extra state.
        File imageFile = new File(getExternalCacheDir(), "output.jpg");
        try {
            // The file is deleted and recreated so an earlier photo cannot be mistaken for the new
            // one.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
        } catch (IOException e) {
            // A failure here is only logged; the camera is still launched with this path.
            e.printStackTrace();
        }

        //调用相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            imageUri =
                    FileProvider.getUriForFile(EnterpriseNewActivityActivity.this,
                            "com.dalviren.fzuxiaoyoutong" +
                                    ".provider",
                            imageFile);
        } else {
            imageUri = Uri.fromFile(imageFile);
        }
        // 图片地址，图片内容列表地址，即将图片保存在哪里
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The photo is written to imageFile; the result is handled under REQUEST_CAMERA.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void initViews() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info",
                MODE_PRIVATE);
        // An empty string stands for a missing token.
        accessToken = sharedPreferences.getString("access_token", "");

        toolbar = findViewById(R.id.enterprise_new_activity_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        titleText = findViewById(R.id.enterprise_new_activity_title_text);

        titleInput = findViewById(R.id.activity_title_tv1);
        startTimeInput = findViewById(R.id.start_activity_time_tv1);
        addressInput
                = findViewById(R.id.activity_addr_tv1);
        summaryInput
                = findViewById(R.id.activity_summary);
        contactPersonInput = findViewById(R.id.contact_person_tv1);
        contactNumberInput = findViewById(R.id.contact_number_tv1);
        picRecyclerView = findViewById(R.id.pic_list);
        previewButton = findViewById(R.id.preview_btn);
        deleteButton = findViewById(R.id.delete_button);
        activityTypeView = findViewById(R.id.activity_type_tv1);

        //设置显示9宫格
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(this, 3,
                FullyGridLayoutManager.VERTICAL,
                false);
        // Three columns, so the five-picture limit below fills at most two rows.
        picRecyclerView.setLayoutManager(layoutManager);
        picAdapter = new PicSelectAdapter(this, picAdapterListener);
        picAdapter.setPicList(picPaths);
        //设置最多显示数
        picAdapter.setMaxCount(5);
        // Item taps go to EnterprisePicItemListener, while picAdapterListener handles the
        // adapter's picture actions.
        picAdapter.setOnItemClickListener(new EnterprisePicItemListener(this));
        picRecyclerView.setAdapter(picAdapter);

        activityTypeView.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // Any extras put the screen into edit mode, and fillFromBundle then requires a serialized
        // "data" entry.
        if (bundle != null) {
            //修改活动
            titleText.setText("修改资讯");
            fillFromBundle(bundle);
        }
    }

    final void pickImage() {
        // Opens any app that can return an image; the result is handled under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Shows a bottom sheet with album, camera and cancel choices, each handled by one shared click
     * listener.
     */
    final void showPhotoDialog() {
        //弹窗初始化
        View contentView = View.inflate(this, R.layout.layout_bottom_dialog,
                null);
        TextView tvAlbum = contentView.findViewById(R.id.tv_album);
        TextView tvCamera = contentView.findViewById(R.id.tv_camera);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        //创建一个PopupWindow
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // Focusable plus outside-touchable lets a tap outside the sheet or the back key dismiss
        // it.
        popupWindow.setFocusable(true);

        //设置窗口半透明
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity while the sheet is shown; this change stays on the window until
        // something resets the alpha.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //弹窗消失监听
        popupWindow.setOnDismissListener(new EnterprisePhotoPopupDismissListener(this));
        //设置弹出窗体的动画效果
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);

        //设置点击事件
        EnterprisePhotoDialogClickListener listener = new EnterprisePhotoDialogClickListener(this);
        tvAlbum.setOnClickListener(listener);
        tvCamera.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with non-OK codes are ignored in every branch, so cancelling the camera, the
        // gallery or the preview changes nothing.
        switch (requestCode) {
            case REQUEST_PREVIEW:
                if (RESULT_OK == resultCode) {
                    setResult(RESULT_MODIFIED);
                    finish();
                }
                break;
            case REQUEST_CAMERA:
                //拍照
                if (resultCode == RESULT_OK) {
                    try {
                        // Same path that takePhoto told the camera to write to.
                        String picName = getExternalCacheDir().getPath() + "/output" +
                                ".jpg";
                        // The compressed copy is stored in the cache directory, and its new path
                        // replaces the original one.
                        picName = ImageCompressor.compress(picName, getExternalCacheDir().getPath());
                        // With a cover already chosen, the photo is appended. Without one, it
                        // becomes the cover: [a, b] turns into [c, b], and an empty list turns
                        // into [c].
                        if (picAdapter.isCoverSelected()) {
                            picPaths.add(picName);

                        } else {
                            if (picPaths.size() == 0) {
                                picPaths.add(picName);
                            } else {
                                picPaths.set(0, picName);
                            }
                            picAdapter.setCoverSelected(true);
                        }
                        picAdapter.setPicList(picPaths);
                        picAdapter.notifyPicsChanged();
                    } catch (Exception e) {
                        // Any failure, such as in compression, is logged and leaves picPaths
                        // unchanged.
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_PICK_IMAGE:
                //相册
                if (resultCode == RESULT_OK) {
                    String picName = "";
                    //判断手机系统版本号
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //4.4及以上系统使用这个方法处理图片
                        picName = PathUtil.getImagePath(data, this);
                    } else {
                        //4.4以下系统使用这个方法处理图片
                        picName = PathUtil.getImagePath(data, this);
                    }
                    // An empty path means the returned image could not be resolved to a file, so
                    // nothing is added.
                    if (!"".equals(picName)) {
                        //进行压缩,并重定向
                        picName = ImageCompressor.compress(picName,
                                getExternalCacheDir().getPath());
                        // Same cover rule as for camera photos.
                        if (picAdapter.isCoverSelected()) {
                            picPaths.add(picName);

                        } else {
                            if (picPaths.size() == 0) {
                                picPaths.add(picName);
                            } else {
                                picPaths.set(0, picName);
                            }
                            picAdapter.setCoverSelected(true);
                        }
                        picAdapter.setPicList(picPaths);
                        picAdapter.notifyPicsChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_type_tv1:
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so it does not cover the wheel picker.
                inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //显示类型选择器
                final List<String> list = new ArrayList<>();
                list.add("招聘类");
                list.add("合作类");
                list.add("优惠活动");
                list.add("其他类");

                SinglePicker<String> picker = new SinglePicker<>(this, list);
                // The chosen label is handled by TypePickedListener and is later sent to the
                // preview as "type".
                picker.setOnItemPickListener(new TypePickedListener(this));
                picker.setWheelModeEnable(true);
                picker.setSelectedTextColor(getResources().getColor(R.color.red));
                LineConfig style = new LineConfig();
                style.setColor(getResources().getColor(R.color.red));
                picker.setLineConfig(style);
                picker.setTitleText("请选择类型");
                picker.show();
                break;
            case R.id.preview_btn:
                //先判空
                if (titleInput.getText().toString().trim().equals("")) {
                    Toasty.normal(getApplicationContext(), "别着急，标题还没填写呢",
                            Toast.LENGTH_SHORT).show();
                } else if (startTimeInput.getText().toString().trim().equals(
                        "")) {
                    Toasty.normal(getApplicationContext(), "别着急，时间还没填写呢",
                            Toast.LENGTH_SHORT).show();
                } else if (addressInput.getText().toString().trim().equals(
                        "")) {
                    Toasty.normal(getApplicationContext(), "别着急，地址还没填写呢",
                            Toast.LENGTH_SHORT).show();
                } else if (contactPersonInput.getText().toString().trim().equals(
                        "")) {
                    Toasty.normal(getApplicationContext(), "别着急，联系人还没填写呢",
                            Toast.LENGTH_SHORT).show();
                } else if (contactNumberInput.getText().toString().trim().equals(
                        "")) {
                    Toasty.normal(getApplicationContext(), "别着急，联系人号码还没填写呢",
                            Toast.LENGTH_SHORT).show();
                } else if (contactNumberInput.getText().toString().trim().length()!=11) {
                    Toasty.normal(getApplicationContext(), "手机号长度必须为11位哦",
                            Toast.LENGTH_SHORT).show();
                }  else if (activityTypeView.getText().toString().trim().equals(
                        "▼请选择")) {
                    Toasty.normal(getApplicationContext(), "别着急，类型还没选择呢",
                            Toast.LENGTH_SHORT).show();
                } else if (summaryInput.getText().toString().trim().equals(
                        "")) {
                    Toasty.normal(getApplicationContext(), "别着急，内容还没填写呢",
                            Toast.LENGTH_SHORT).show();
                } else if (picPaths.size() > 1 && !picAdapter.isCoverSelected() || picPaths.size() == 0) {
                    Toasty.normal(getApplicationContext(), "别着急，资讯封面还没选择呢", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, EnterpriseActivityPreviewActivity.class);
                    intent.putExtra("title", titleInput.getText().toString().trim());
                    intent.putExtra("startTime", startTimeInput.getText().toString().trim());
                    intent.putExtra("position", addressInput.getText().toString().trim());
                    intent.putExtra("summary", summaryInput.getText().toString().trim());
                    intent.putExtra("contact_person", contactPersonInput.getText().toString().trim());
                    intent.putExtra("contact_number", contactNumberInput.getText().toString().trim());
                    intent.putExtra("type", activityTypeView.getText().toString().trim());

                    // Parallel lists in the same order as picPaths, for example [old, new] with
                    // old mapped to "7" gives paths [old, new] and ids ["7", "0"].
                    ArrayList<String> idAndPicPath = new ArrayList<>();
                    ArrayList<String> idAndPicId = new ArrayList<>();
                    for (String s : picPaths) {
                        idAndPicPath.add(s);
                        if (picIdMap.containsKey(s)) {
                            idAndPicId.add(picIdMap.get(s));
                        } else {
                            idAndPicId.add("0");
                        }
                    }
                    intent.putStringArrayListExtra("picPath", idAndPicPath);
                    intent.putStringArrayListExtra("idPath", idAndPicId);
                    intent.putExtra("ismodify", isModify);
                    intent.putExtra("activityId", activityId);
                    // Started for a result so that a successful preview can close this screen with
                    // RESULT_MODIFIED.
                    startActivityForResult(intent, REQUEST_PREVIEW);
                }
                break;
            case R.id.delete_button:
                // Confirm and cancel are handled by separate listener classes that receive this
                // activity.
                SweetAlertDialog deleteDialog = new SweetAlertDialog(this,
                        SweetAlertDialog.WARNING_TYPE);
                deleteDialog.getProgressHelper().setBarColor(R.color.red);
                deleteDialog.setContentText("是否删除您的资讯");
                deleteDialog.setCancelButton("取消",
                        new DeleteCancelListener(this));
                deleteDialog.setConfirmButton("确认",
                        new DeleteConfirmListener(this));
                deleteDialog.setCancelable(true);
                deleteDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_new_activity);
        initViews();
    }

    //销毁Popup
    public void dismissPopup() {
        // Clearing the reference means the next showPhotoDialog builds a new popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    //如果是修改活动，初始化数据
    private void fillFromBundle(Bundle bundle) {
        // Expects an EnterpriseActivityBean under "data"; its absence would fail on the first
        // getter.
        EnterpriseActivityBean data = (EnterpriseActivityBean) bundle.getSerializable("data");
        activityId = data.getId();
        String title = data.getTitle();
        String startTime = data.getTime();
        String address = data.getAddr();
        String contactPerson = data.getContact();
        String contactNumber = data.getContactPhone();
        String content = data.getSummary();
        List<String> ids = data.getIds();
        String state=data.getState();

        titleInput.setText(title);
        startTimeInput.setText(startTime);
        addressInput.setText(address);
        contactPersonInput.setText(contactPerson);
        contactNumberInput.setText(contactNumber);
        summaryInput.setText(content);
        activityTypeView.setText(data.getType());
        // picPaths is replaced by the bean's list, and the adapter is given that same list, so
        // both keep working on one list.
        picPaths = data.getPics();
        picAdapter.setPicList(picPaths);
        picAdapter.notifyPicsChanged();

        // An existing post's first picture is treated as its cover.
        if (picPaths.size() > 0) {
            picAdapter.setCoverSelected(true);
        }
        // Pairs paths and ids by index, so ids must have at least as many entries as pics.
        for (int i = 0; i < picPaths.size(); i++) {
            picIdMap.put(picPaths.get(i), ids.get(i));
        }

        // The delete button is only shown for posts in state "Accept"; the state must not be null.
        if(state.equals("Accept")) {
            deleteButton.setVisibility(View.VISIBLE);
        }

        isModify = true;
    }

}
