/*
 * Builds the form for creating or editing an alumni activity: organizer type, title, location,
 * start, end and sign-up deadline times, a participant limit, detail text and up to five pictures.
 * onCreate calls initViews first, which wires the listeners and creates the three date pickers.
 * When an intent extra "data" is present, initViews also fills the form from JSON and switches to
 * modify mode; initPicList then binds picPaths to the picture grid. The camera, gallery, map and
 * preview screens report back through onActivityResult, which updates picPaths or the coordinates,
 * or closes this screen. The preview button checks the fields in a fixed order and forwards
 * everything, with picture URLs paired with server ids, to ActivityDetailPreviewActivity.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.adapter.PicSelectAdapter;
import com.dalviren.fzuxiaoyoutong.customview.DateTimePicker;
import com.dalviren.fzuxiaoyoutong.customview.EditTextWithScrollView;
import com.dalviren.fzuxiaoyoutong.framework.FullyGridLayoutManager;
import com.dalviren.fzuxiaoyoutong.util.DateUtil;
import com.dalviren.fzuxiaoyoutong.util.ImageCompressor;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitiateNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the camera capture result. It is also the permission request code for the
     * storage read, and granting that opens the gallery.
     */
    public static final int REQUEST_CAMERA = 0x000000001;

    /**
     * Request code for the gallery pick result. It is also the permission request code for CAMERA,
     * and granting that opens the camera.
     */
    public static final int REQUEST_GALLERY = 0x000000002;

    /**
     * Request code for the MapActivity result that carries the address and the coordinates.
     */
    private static final int REQUEST_LOCATION = 0x00000012c;

    /**
     * Upper bound handed to picAdapter.setMaxCount.
     */
    private static final int MAX_PIC_COUNT = 5;

    private EditText titleInput;

    private TextView locationView;

    EditTextWithScrollView detailInput;

    private EditText limitInput;

    TextView typeView;

    TextView startTimeView;

    TextView endTimeView;

    TextView deadlineView;

    PicSelectAdapter picAdapter;

    /**
     * Ordered picture list handed to picAdapter through setData after every change. Index 0 is the
     * cover slot: while the adapter has no cover, a new picture lands there.
     */
    List<String> picPaths = new ArrayList<>();

    /**
     * Maps each URL loaded in modify mode to its server id, with -1 for the cover. Pictures added
     * later are absent from this map and are sent with id 0.
     */
    private Map<String, Integer> picIds = new HashMap<>();

    /**
     * The bottom popup currently built by showTypeDialog or showPhotoDialog; dismissPopup sets it
     * back to null.
     */
    private PopupWindow popupWindow;

    /**
     * Set from the MapActivity result or from the loaded JSON; stays 0.0 until one of them runs.
     */
    private double longitude;

    private double latitude;

    private DateTimePicker startTimePicker;

    private DateTimePicker endTimePicker;

    private DateTimePicker deadlinePicker;

    /**
     * Server id of the activity being edited; stays 0 for a new one and is forwarded to the
     * preview as "activityId".
     */
    private int activityId = 0;

    /**
     * Becomes true after the "data" extra is parsed; it selects the id-pairing branch and request
     * code 666 in onClick.
     */
    private boolean isModified = false;

    /**
     * Raw JSON of the edited activity, forwarded unchanged to the preview; empty when creating a
     * new one.
     */
    private String activityInfo = "";

    /**
     * Organizer code: 2 for the general association, 1 for a branch and 0 for personal. The
     * preview check reads typeView's text, so this default alone does not pass validation.
     */
    int activityType = 1;

    /**
     * Created in a field initializer, which runs before onCreate, and later handed to PicSelectAdapter
     * in initPicList.
     */
    private PicSelectAdapter.OnPicClickListener picListener = new PicClickListener(this);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The codes match their use in showPhotoDialog: REQUEST_CAMERA carries the storage request
        // and REQUEST_GALLERY carries the CAMERA request. So a storage grant opens the gallery and
        // a camera grant opens the camera.
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty grantResults array, which Android delivers for an interrupted request,
                // is handled as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toasty.normal(this, "您已拒绝读取SD卡权限，请前往设置授权该应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_GALLERY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toasty.normal(this, "您已拒绝拍照，请前往设置授权该应用", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the map-chooser bottom layout to offer three organizer types. Each choice sets
     * typeView's text and activityType together, using the same mapping that parseActivityData
     * applies when loading.
     */
    final void showTypeDialog(){
        View view = View.inflate(this, R.layout.layout_bottom_mapdialog, null);
        TextView generalOption = view.findViewById(R.id.baidumap_layout);
        TextView branchOption = view.findViewById(R.id.gaodemap_layout);
        TextView personalOption = view.findViewById(R.id.othermap_layout);
        TextView closeButton = view.findViewById(R.id.mapdialog_closebtn);
        generalOption.setText("校友总会举办");
        branchOption.setText("分校友会举办");
        personalOption.setText("个人举办");
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable and outside-touchable together let a tap outside the popup or the back key
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        //设置背景色
        WindowManager.LayoutParams lp =getWindow().getAttributes();
        // Dims the window to half opacity while the popup is shown. The dismiss listener restores
        // 1.0 however the popup closes, whether by outside touch, back or dismissPopup.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the view id, not on the local variable names. The close button
                // only dismisses, so any earlier type choice is kept.
                switch (v.getId()) {
                    case R.id.baidumap_layout:
                        typeView.setText("校友总会举办");
                        activityType = 2;
                        dismissPopup();
                        break;
                    case R.id.gaodemap_layout:
                        typeView.setText("分校友会举办");
                        activityType = 1;
                        dismissPopup();
                        break;
                    case R.id.othermap_layout:
                        typeView.setText("个人举办");
                        activityType = 0;
                        dismissPopup();
                        break;
                    case R.id.mapdialog_closebtn:
                        dismissPopup();
                        break;
                    default:
                        break;
                }
            }
        };
        generalOption.setOnClickListener(listener);
        branchOption.setOnClickListener(listener);
        personalOption.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
    }
    /**
     * The camera writes the full image to output.jpg in the external cache. The REQUEST_CAMERA
     * branch of onActivityResult reads this same path back, so the two file names must stay in
     * sync.
     */
    final void openCamera() {
        File file = new File(getExternalCacheDir(), "output.jpg");
        try {
            // Deletes and recreates the file so that each capture starts from an empty file. An
            // IOException is only printed, and the camera is launched anyway.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri imageUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(this, "com.dalviren.fzuxiaoyoutong.provider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * parseActivityData runs last here because it writes into the views and pickers found and
     * created above. Calling it earlier would hit null fields.
     */
    private void initViews() {
        //Toolbar设置
        Toolbar toolbar = findViewById(R.id.initiate_new_activity_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new Toolbar.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation finishes without setting a result.
                finish();
            }
        });

        limitInput = findViewById(R.id.initiate_new_activity_limit1);
        limitInput.addTextChangedListener(new LimitTextWatcher(this));

        Button preview = findViewById(R.id.preview_btn);
        preview.setOnClickListener(this);

        typeView = findViewById(R.id.initiate_new_activity_type);
        typeView.setOnClickListener(new TypeClickListener(this));
        //让文本框不可点击键盘,点击后不能输入
        typeView.setInputType(InputType.TYPE_NULL);

        titleInput = findViewById(R.id.initiate_new_activity_theme);
        locationView = findViewById(R.id.initiate_new_activity_location);
        locationView.setOnClickListener(this);

        TextView detailNum = findViewById(R.id.initiate_new_activity_detail_num);
        detailInput = findViewById(R.id.initiate_new_activity_detail);
        //设置内容框文字变化监听
        detailInput.addTextChangedListener(new DetailTextWatcher(this, detailNum));

        //时间文本框设置
        initTimePickers();

        //获取修改活动信息
        String data = getIntent().getStringExtra("data");
        // The presence of the "data" extra is what turns this screen into edit mode.
        if (data != null) {
            activityInfo = data;
            parseActivityData(data);
            isModified = true;
        }
    }

    private void initTimePickers() {
        startTimeView = findViewById(R.id.initiate_new_activity_starttime);
        startTimeView.setInputType(InputType.TYPE_NULL);
        startTimeView.setOnClickListener(this);

        endTimeView = findViewById(R.id.initiate_new_activity_endtime);
        endTimeView.setInputType(InputType.TYPE_NULL);
        endTimeView.setOnClickListener(this);

        deadlineView = findViewById(R.id.initiate_new_activity_deadline);
        deadlineView.setInputType(InputType.TYPE_NULL);
        deadlineView.setOnClickListener(this);

        // Each picker allows values from the current minute up to the end of 2035. It uses the
        // same "yyyy-MM-dd HH:mm" format that onClick and the JSON time strings are compared in.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        startTimePicker = new DateTimePicker(this, new StartTimeCallback(this), now, "2035-12-31 23:59");
        startTimePicker.setCyclic(true);
        startTimePicker.setCanShowPreciseTime(true);

        endTimePicker = new DateTimePicker(this, new EndTimeCallback(this), now, "2035-12-31 23:59");
        endTimePicker.setCyclic(true);
        endTimePicker.setCanShowPreciseTime(true);

        deadlinePicker = new DateTimePicker(this, new DeadlineCallback(this), now, "2035-12-31 23:59");
        deadlinePicker.setCyclic(true);
        deadlinePicker.setCanShowPreciseTime(true);
    }

    private void initPicList() {
        RecyclerView picList = findViewById(R.id.initial_addpic);
        // Three-column vertical grid for the picture thumbnails.
        picList.setLayoutManager(new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        picAdapter = new PicSelectAdapter(this, picListener);
        picAdapter.setData(picPaths);
        // In edit mode, parseActivityData has already filled picPaths by this point, so the cover
        // flag starts set. For a new activity it starts unset, so the first picture takes the
        // cover branch in onActivityResult.
        if (picPaths.size() > 0)
            picAdapter.setHasCover(true);
        picAdapter.setMaxCount(MAX_PIC_COUNT);
        picList.setAdapter(picAdapter);
        // Item events from the grid go to PicItemListener, built with this activity.
        picAdapter.setItemListener(new PicItemListener(this));
    }

    final void openGallery() {
        // ACTION_GET_CONTENT accepts any image type; onActivityResult turns the returned Uri into
        // a file path.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    final void showPhotoDialog() {
        View view = View.inflate(this, R.layout.layout_bottom_dialog, null);
        TextView album = view.findViewById(R.id.tv_album);
        TextView camera = view.findViewById(R.id.tv_camera);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        //设置背景色
        WindowManager.LayoutParams lp =getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.setAnimationStyle(R.style.main_menu_photo_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_album:
                        // Opens the gallery directly if storage read is already granted. Otherwise
                        // it requests the permission under REQUEST_CAMERA, and
                        // onRequestPermissionsResult opens the gallery after a grant.
                        if (ContextCompat.checkSelfPermission(InitiateNewActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            InitiateNewActivity.this.openGallery();
                        } else {
                            ActivityCompat.requestPermissions(InitiateNewActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                        }
                        // The popup closes in both branches; the system permission dialog appears
                        // on its own.
                        dismissPopup();
                        break;
                    case R.id.tv_camera:
                        // Same pattern for the camera: a CAMERA request under REQUEST_GALLERY
                        // leads to openCamera after a grant.
                        if (ContextCompat.checkSelfPermission(InitiateNewActivity.this,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            InitiateNewActivity.this.openCamera();
                        } else {
                            ActivityCompat.requestPermissions(InitiateNewActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, REQUEST_GALLERY);
                        }
                        dismissPopup();
                        break;
                    case R.id.tv_cancel:
                        dismissPopup();
                        break;
                    default:
                        break;
                }
            }
        };
        camera.setOnClickListener(listener);
        album.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOCATION:
                if (resultCode == RESULT_OK) {
                    // Name and address are joined with no separator: address "Xueyuan Rd" and name
                    // "Library" display as "Xueyuan RdLibrary". Missing coordinates become 0.0.
                    String name = data.getStringExtra("address_name");
                    String address = data.getStringExtra("address");
                    longitude = data.getDoubleExtra("longitude", 0.0);
                    latitude = data.getDoubleExtra("latitude", 0.0);
                    locationView.setText(address + name);
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        // Reads the file that openCamera prepared. ImageCompressor.compress writes
                        // its output into the cache directory and returns that output's path.
                        String outputPath = getExternalCacheDir().getPath() + "/output.jpg";
                        String compressPath = ImageCompressor.compress(outputPath, getExternalCacheDir().getPath());
                        // Cover rule: once the adapter has a cover, the new picture is appended;
                        // otherwise it becomes the cover. Worked: [] with no cover becomes [c]
                        // with cover set, and the next shot gives [c, p]. With no cover and a
                        // non-empty list, element 0 is replaced.
                        if (picAdapter.hasCover()) {
                            picPaths.add(compressPath);
                        } else {
                            if (picPaths.size() == 0) {
                                picPaths.add(compressPath);
                            } else {
                                picPaths.set(0, compressPath);
                            }
                            picAdapter.setHasCover(true);
                        }
                        picAdapter.setData(picPaths);
                        picAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    String picPath;
                    // KitKat and later can return document Uris, which need the DocumentsContract
                    // handling in getPathFromDocument.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //4.4以上版本的选取图片方法
                        picPath = getPathFromDocument(data);
                    } else {
                        //4.4版本以下的选取图片方法
                        picPath = getPathFromData(data);
                    }
                    // A missing or empty path is skipped; otherwise it follows the same
                    // compress-and-cover rule as the camera branch.
                    if (picPath != null && !"".equals(picPath)) {
                        String compress = ImageCompressor.compress(picPath, getExternalCacheDir().getPath());
                        if (picAdapter.hasCover()) {
                            picPaths.add(compress);
                        } else {
                            if (picPaths.size() == 0) {
                                picPaths.add(compress);
                            } else {
                                picPaths.set(0, compress);
                            }
                            picAdapter.setHasCover(true);
                        }
                        picAdapter.setData(picPaths);
                        picAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // 666 and 777 are the preview request codes for the edit and create flows. A
            // successful preview also ends this screen with RESULT_OK.
            case 666:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 777:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.initiate_new_activity_location:
                //打开地图选择地址
                Intent locationIntent = new Intent(this, MapActivity.class);
                // The chosen place comes back through onActivityResult under REQUEST_LOCATION.
                startActivityForResult(locationIntent, REQUEST_LOCATION);
                break;
            case R.id.initiate_new_activity_starttime:
                //以当前时间点为基础默认时间
                //获取当前时间点
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                Date curTime = new Date();
                String baseDate = dateFormat.format(curTime);
                startTimePicker.setSelectedDate(baseDate);
                break;
            case R.id.initiate_new_activity_endtime:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                curTime = new Date();
                baseDate = dateFormat.format(curTime);
                endTimePicker.setSelectedDate(baseDate);
                break;
            case R.id.initiate_new_activity_deadline:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                curTime = new Date();
                baseDate = dateFormat.format(curTime);
                deadlinePicker.setSelectedDate(baseDate);
                break;
            case R.id.preview_btn:
                //字段都填写完整之后才能预览
                if ("".equals(typeView.getText().toString())) {
                    Toasty.normal(getApplicationContext(), "别着急，活动类型还没选择呢", Toast.LENGTH_SHORT).show();
                } else if ("".equals(titleInput.getText().toString())) {
                    Toasty.normal(getApplicationContext(), "别着急，活动标题还没填写呢", Toast.LENGTH_SHORT).show();
                } else if (titleInput.getText().toString().length() < 3) {
                    Toasty.normal(getApplicationContext(), "标题字数不得低于3个", Toast.LENGTH_SHORT).show();
                } else if ("".equals(locationView.getText().toString())) {
                    Toasty.normal(getApplicationContext(), "别着急，活动地点还没选择呢", Toast.LENGTH_SHORT).show();
                } else if ("".equals(startTimeView.getText().toString())) {
                    Toasty.normal(getApplicationContext(), "别着急，活动开始时间还没选择呢", Toast.LENGTH_SHORT).show();
                } else if ("".equals(endTimeView.getText().toString())) {
                    Toasty.normal(getApplicationContext(), "别着急，活动结束时间还没选择呢", Toast.LENGTH_SHORT).show();
                } else if ("".equals(deadlineView.getText().toString())) {
                    Toasty.normal(getApplicationContext(), "别着急，活动报名截至时间还没选择呢", Toast.LENGTH_SHORT).show();
                } else if ("".equals(detailInput.getText().toString())) {
                    Toasty.normal(getApplicationContext(), "别着急，活动内容还没填写呢", Toast.LENGTH_SHORT).show();
                } else if (detailInput.getText().toString().length() < 10) {
                    Toasty.normal(getApplicationContext(), "活动内容字数不得低于10个", Toast.LENGTH_SHORT).show();
                } else if (!DateUtil.isNotAfter(deadlineView.getText().toString(), startTimeView.getText().toString())) {
                    Toasty.normal(getApplicationContext(), "报名截止时间不得晚于活动开始时间", Toast.LENGTH_SHORT).show();
                } else if (!DateUtil.isNotAfter(startTimeView.getText().toString(), endTimeView.getText().toString())) {
                    Toasty.normal(getApplicationContext(), "活动起始时间不得晚于活动结束时间", Toast.LENGTH_SHORT).show();
                } else if (DateUtil.isNotAfter(deadlineView.getText().toString(), null)) {
                    Toasty.normal(getApplicationContext(), "报名截止时间不得晚于当前时间", Toast.LENGTH_SHORT).show();
                } else if (picPaths.size() > 1 && !picAdapter.hasCover()) {
                    Toasty.normal(getApplicationContext(), "请先添加封面图片,再选择添加其他图片", Toast.LENGTH_SHORT).show();
                } else {
                    //转到预览界面
                    Intent preview = new Intent(this, ActivityDetailPreviewActivity.class);
                    preview.putExtra("type", activityType);
                    preview.putExtra("title", titleInput.getText().toString());
                    preview.putExtra("location", locationView.getText().toString());
                    preview.putExtra("starttime", startTimeView.getText().toString());
                    preview.putExtra("endtime", endTimeView.getText().toString());
                    preview.putExtra("deadline", deadlineView.getText().toString());
                    preview.putExtra("content", detailInput.getText().toString());
                    // The limit is sent as raw text and may be empty, since parseActivityData
                    // leaves it blank for a limit of 0.
                    preview.putExtra("num", limitInput.getText().toString());
                    preview.putExtra("longitude", longitude);
                    preview.putExtra("latitude", latitude);
                    preview.putExtra("activityId", activityId);
                    preview.putExtra("activityInfo", activityInfo);
                    preview.putExtra("isModified", isModified);
                    ArrayList<String> urls = new ArrayList<>();
                    ArrayList<Integer> ids = new ArrayList<>();
                    //当为修改活动时，判断活动原来有没有图片，其次判断当前图片里哪些是新添加的，对原有的图片则需要传入图片Id
                    if (isModified) {
                        // A list holding a single empty string counts as no pictures, so both
                        // lists are sent empty.
                        if (picPaths.size() == 1 && picPaths.get(0).equals("")) {
                            //原来没有图片
                        } else {
                            for (String picPath : picPaths) {
                                urls.add(picPath);
                                if (picIds.containsKey(picPath)) {
                                    ids.add(picIds.get(picPath));
                                } else {
                                    ids.add(0);
                                }
                            }
                        }
                    } else {
                        // A new activity sends only URLs; the ids list stays empty.
                        urls.addAll(picPaths);
                    }
                    preview.putStringArrayListExtra("picPath", urls);
                    preview.putIntegerArrayListExtra("idPath", ids);
                    // The request code tells onActivityResult which flow returned, though both
                    // codes are handled the same way.
                    if (isModified) {
                        startActivityForResult(preview, 666);
                    } else {
                        startActivityForResult(preview, 777);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initPicList, because parsing fills picPaths and initPicList
        // decides the cover flag from its size.
        setContentView(R.layout.activity_initiate_new_activity);
        initViews();
        initPicList();
    }

    public void dismissPopup() {
        // The null check and the reset make repeated calls harmless; every popup click handler
        // calls this method.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * SDK19以下版本的获取照片路径方法
     */
    private String getPathFromData(Intent data) {
        // Queries the returned Uri directly with no selection; the result is null when the query
        // yields nothing.
        return getDataColumn(data.getData(), null);
    }

    /**
     * SDK19以上版本的获取照片路径方法
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getPathFromDocument(Intent data) {
        // Handles three Uri forms: document Uris from the media or downloads providers, plain
        // content Uris and file Uris. It returns null when none of them matches.
        Uri uri = data.getData();
        String imagePath = null;
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form "type:number", for example "image:37", which
                // gives the selection "_id=37" against the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.startsWith("raw:")) {
                // newer systems give the file's path after "raw:" instead of a numeric id
                imagePath = docId.substring(4);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.matches("[0-9]+")) {
                // A downloads document id is parsed as a long and appended to the public downloads
                // content Uri.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getDataColumn(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the filesystem path, so no query is needed.
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * 从活动数据中解析出各个字段，填入表单中
     */
    private void parseActivityData(String data) {
        try {
            // Expects a top-level object with a "data" member. Any missing key throws
            // JSONException, which is only printed: fields set before it keep their values and
            // later ones keep their defaults.
            JSONObject jsonData = new JSONObject(data).getJSONObject("data");
            activityType = jsonData.getInt("type");
            // 如果是校友总会举办，设置成校友总会举办
            if (activityType == 2) {
                typeView.setText("校友总会举办");
            } else if (activityType == 1) {
                typeView.setText("分校友会举办");
            } else {
                typeView.setText("个人举办");
            }
            titleInput.setText(jsonData.getString("title"));
            locationView.setText(jsonData.getString("address"));
            longitude = jsonData.getDouble("longitude");
            latitude = jsonData.getDouble("latitude");
            startTimeView.setText(jsonData.getString("startTime"));
            endTimeView.setText(jsonData.getString("endTime"));
            deadlineView.setText(jsonData.getString("signUpCloseTime"));
            detailInput.setText(jsonData.getString("content"));
            activityId = jsonData.getInt("activityId");
            int limit = jsonData.getInt("peopleLimit");
            // A limit of 0 leaves the field empty, which the preview then receives as empty text.
            if (limit != 0) limitInput.setText("" + limit);
            //设置图片，封面图的Id记为-1
            String coverImgUrl = jsonData.getString("coverImgUrl");
            JSONArray picUrls = jsonData.getJSONArray("otherPicUrls");
            JSONArray otherPicIds = jsonData.getJSONArray("otherPicIds");
            // An empty cover URL is not added, so the first other picture then sits at index 0.
            if (!"".equals(coverImgUrl)) {
                picPaths.add(coverImgUrl);
                picIds.put(coverImgUrl, -1);
            }
            // Ids are read at the same index as the URLs, so otherPicIds must be at least as long
            // as otherPicUrls. If the same URL appears twice, picIds keeps the later id.
            for (int i=0 ; i<picUrls.length() ; i++) {
                picPaths.add(picUrls.getString(i));
                picIds.put(picUrls.getString(i), otherPicIds.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Uri对应的文件路径，通过数据表
     * @param uri 图片Uri
     * @param selection 筛选
     */
    private String getDataColumn(Uri uri, String selection) {
        // Reads the DATA column of the first row, or returns null when the cursor is null or has
        // no rows. The cursor is closed whenever one was returned.
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

}
