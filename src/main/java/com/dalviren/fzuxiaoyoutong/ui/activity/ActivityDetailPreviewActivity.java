/*
 * Previews an activity before it is published, or after it is edited, filling the screen from
 * Intent extras, the stored user preferences and, when present, an activityInfo JSON with counts
 * and sign-ups. Pressing the confirm button opens a warning dialog with an SMS option in edit
 * mode; otherwise it uploads the chosen pictures or creates the activity at once. createActivity
 * and updateActivity send their JSON only once coverImageId and imageIds cover every picture, so a
 * call made before the uploads are complete sends nothing. Every HttpUtil call gets handler and
 * the token read in initData.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.adapter.SignedUpPeopleAdapter;
import com.dalviren.fzuxiaoyoutong.bean.SignedUpPeople;
import com.dalviren.fzuxiaoyoutong.framework.GlideImageLoader;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.dalviren.fzuxiaoyoutong.util.TimeUtil;
import com.youth.banner.Banner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预览活动详情的类
 *
 */
public class ActivityDetailPreviewActivity extends BaseActivity implements View.OnClickListener {

    private String title; // 活动title
    private String location; // 地点
    private String startTime; // 开始时间
    private String endTime; // 结束时间
    private String deadline; // 截止时间
    private String content; // 活动内容
    private int peopleLimit; // 人数限制
    private int type; // 活动类别
    private double latitude; // 纬度
    private double longitude;// 经度
    /**
     * Read from the isModified extra; it switches both the button text and the onClick path to the
     * edit flow.
     */
    boolean isModified = false; // 是否是修改活动界面
    /**
     * Appended to the update URL; 0 when the extra is missing.
     */
    private int activityId = 0; // 活动id
    /**
     * Sent only by updateActivity.
     */
    boolean isNotice = false;  // 是否短信通知活动参与者
    // 图片路径
    ArrayList<String> picPaths;
    /**
     * Ids of uploaded pictures after the first. It stays null until onClick creates it for two or
     * more pictures, and a null list leaves imageIds out of the request body.
     */
    List<Integer> imageIds; // 背景图的id
    ArrayList<Integer> picIds; // 传入的图片id
    /**
     * 0 means no cover id yet, and while pictures exist that blocks both submit methods;
     * updateActivity leaves the key out for -1.
     */
    int coverImageId;  // 封面图id
    @SuppressLint("HandlerLeak")
    Handler handler = new ActivityDetailHandler(this);
    String accessToken;
    /**
     * A new non-cancelable dialog is created on each press; only the new-activity path shows it
     * here.
     */
    ProgressDialog progressDialog; // 提交是显示转圈菊花圈
    CheckBox smsCheckBox; // 是否短信通知活动参与者
    /**
     * Read from activityInfo; while it is 0 the SMS checkbox cannot be tapped.
     */
    int smsTimes; // 短信通知活动参与者剩余次数


    /**
     * 初始化数据
     */
    private void initData() {
        // 获取 activity 传递的 value
        Intent intent = getIntent();
        // A missing type defaults to 1.
        type = intent.getIntExtra("type", 1);
        title = intent.getStringExtra("title");
        location = intent.getStringExtra("location");
        startTime = intent.getStringExtra("starttime");
        endTime = intent.getStringExtra("endtime");
        deadline = intent.getStringExtra("deadline");
        content = intent.getStringExtra("content");
        // Later code calls size() on this list, so the picPath extra is expected to be present.
        picPaths = intent.getStringArrayListExtra("picPath");
        picIds = intent.getIntegerArrayListExtra("idPath");
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);
        int views = 0; // 阅读数
        String releaseTime = "刚刚"; // 发布时间
        int signs = 0; // 报名数
        // Falls back to the field's initial false.
        isModified = intent.getBooleanExtra("isModified", isModified);
        activityId = intent.getIntExtra("activityId", 0);
        String activityInfo = intent.getStringExtra("activityInfo");
        // When activityInfo is empty the new-activity defaults stay: 0 views, 0 sign-ups, release
        // time 刚刚, smsTimes 0 and no sign-up strip.
        if (!"".equals(activityInfo)) {
            try {
                JSONObject activity = new JSONObject(activityInfo);
                JSONObject object = activity.getJSONObject("data");
                views = object.getInt("views");
                releaseTime = object.getString("releaseTime");
                signs = object.getInt("signedUpNumber");
                smsTimes = object.getInt("smsTimes");
                // A missing key throws here or earlier and skips the rest of the block, but values
                // already assigned, such as views, are kept.
                JSONArray array = object.getJSONArray("signedUpPeople");
                List<SignedUpPeople> headerPics = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject people = (JSONObject) array.get(i);
                    String headPics;
                    // An empty headPicUrl puts the sexual value into the adapter's picture slot
                    // instead.
                    if ("".equals(people.getString("headPicUrl"))) {
                        headPics = people.getString("sexual");
                    } else {
                        headPics = people.getString("headPicUrl");
                    }
                    SignedUpPeople signedUpPeople = new SignedUpPeople(people.getString("uid"), headPics, people.getString("name"), people.getInt("visual"));
                    headerPics.add(signedUpPeople);
                }
                // The horizontal sign-up strip is built only when the whole sign-up list parses.
                RecyclerView recyclerView = findViewById(R.id.signed_preview_listview);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                SignedUpPeopleAdapter adapter = new SignedUpPeopleAdapter(headerPics, this);
                recyclerView.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String num = intent.getStringExtra("num");
        // An empty num means no limit and becomes 0; any other value must be an integer string,
        // and it is read from the Intent a second time.
        if ("".equals(num)) {
            peopleLimit = 0;
        } else {
            peopleLimit = Integer.parseInt(intent.getStringExtra("num"));
        }
        // 显示
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        accessToken = preferences.getString("access_token", "");
        CircleImageView headerPic = findViewById(R.id.activity_detail_preview_header);
        // HeadImgUtil chooses the image options from the stored gender, which defaults to 保密.
        RequestOptions options = HeadImgUtil.getHeadImgOptions(preferences.getString("gender", "保密"));
        Glide.with(this).load(preferences.getString("headPicUrl", "")).apply(options).into(headerPic);
        ((TextView) findViewById(R.id.activity_detail_preview_title)).setText(title);
        ((TextView) findViewById(R.id.activity_detail_preview_location)).setText(location);
        ((TextView) findViewById(R.id.activity_detail_preview_starttime)).setText(startTime);
        ((TextView) findViewById(R.id.activity_detail_preview_endtime)).setText(endTime);
        ((TextView) findViewById(R.id.activity_detail_preview_deadline)).setText("截止时间:" + deadline);
        String number;
        // With limit 0 and 3 sign-ups this reads 3人已报名(人数不受限制); with limit 20 it reads
        // 3人已报名(人数限制20人).
        if (peopleLimit == 0) {
            number = signs + "人已报名(人数不受限制)";
        } else {
            number = signs + "人已报名(人数限制" + peopleLimit + "人)";
        }
        ((TextView) findViewById(R.id.activity_detail_preview_entered)).setText("已报名（" + signs + "）");
        ((TextView) findViewById(R.id.activity_detail_preview_person_number)).setText(number);
        ((TextView) findViewById(R.id.activity_detail_preview_phone_content)).setText(content);
        ((TextView) findViewById(R.id.activity_detail_preview_views)).setText(views + "");
        // The 刚刚 placeholder is shown as it is; a release time from the server goes through
        // TimeUtil.diffTime.
        if (!"刚刚".equals(releaseTime)) {
            releaseTime = TimeUtil.diffTime(releaseTime);
        }
        ((TextView) findViewById(R.id.activity_detail_preview_time)).setText(releaseTime);
        String name = preferences.getString("realname", "");
        String phone = preferences.getString("phone", "");
        ((TextView) findViewById(R.id.activity_detail_preview_header_name)).setText(name);
        ((TextView) findViewById(R.id.activity_detail_preview_phone_number)).setText(phone);

        Banner banner = findViewById(R.id.activity_detail_preview_picture);
        banner.setImageLoader(new GlideImageLoader());
        // 图片监听事件
        banner.setOnBannerListener(new BannerListener(this));

        // With no pictures the banner shows the bundled default cover instead.
        if (picPaths.size() <= 0){
            List<Integer> resourceId = new ArrayList<>();
            resourceId.add(R.drawable.default_activity_cover);
            banner.setImages(resourceId);
        }else {
            banner.setImages(picPaths);
        }

        // Called after setImages so the banner starts with its final list.
        banner.start();

        // 确认发布
        Button button = findViewById(R.id.my_actvityapply_btn);
        button.setOnClickListener(this);
        // The click handler also checks isModified, so the button text and its action stay in
        // step.
        if (isModified) {
            button.setText("确认修改");
        }
    }

    /*
    给用户提供一个选择，是否去发短信通知所有参与者
     */
    public SweetAlertDialog.OnSweetClickListener smsDialogListener = new ModifyConfirmListener(this);


    /**
     * Sends the edited activity with HttpUtil.put to getActivityinfo plus activityId, gated by the
     * upload check (&& binds before ||). The check passes with no pictures, with one picture and a
     * nonzero cover id, or with n pictures, a nonzero cover id and n-1 collected ids. With 3
     * pictures and 2 ids it sends; with 1 id it returns without sending.
     */
    final void updateActivity() {
        // 没有图片，或封面与全部背景图都已上传成功时才提交
        if (picPaths.size() == 0
                || coverImageId != 0 && picPaths.size() == 1
                || coverImageId != 0 && picPaths.size() > 1 && picPaths.size() - 1 == imageIds.size()) {
            // Rounds to seven decimals with a dot separator whatever the device locale, so
            // 119.12345678 becomes 119.1234568.
            DecimalFormat decimalFormat = new DecimalFormat("#.0000000", DecimalFormatSymbols.getInstance(Locale.US));
            longitude = Double.parseDouble(decimalFormat.format(longitude));
            latitude = Double.parseDouble(decimalFormat.format(latitude));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("title", title);
                jsonObject.put("content", content);
                jsonObject.put("type", type);
                jsonObject.put("peopleLimit", peopleLimit);
                jsonObject.put("address", location);
                jsonObject.put("startTime", startTime);
                jsonObject.put("endTime", endTime);
                jsonObject.put("signUpCloseTime", deadline);
                // -1 leaves the key out; 0 also ends with no coverImageId key, since org.json
                // removes a mapping put with null.
                if (coverImageId != -1) {
                    jsonObject.put("coverImageId", coverImageId == 0 ? null : coverImageId);
                }
                jsonObject.put("longitude", longitude);
                jsonObject.put("latitude", latitude);
                jsonObject.put("isNotice", isNotice);
                // Ids are copied in collection order; a null list is put as null, which drops the
                // key.
                JSONArray array = null;
                if (imageIds != null) {
                    array = new JSONArray();
                    for (int id : imageIds) {
                        array.put(id);
                    }
                }
                jsonObject.put("imageIds", array);
                // 发送json文件
                HttpUtil.put(jsonObject.toString(), URLStr.getActivityinfo + activityId, handler, accessToken);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建活动
     */
    final void createActivity() {
        // Uses the same upload check and body as updateActivity, but without isNotice and without
        // the -1 case, and sends them with HttpUtil.post to postActivity.
        if (picPaths.size() == 0
                || coverImageId != 0 && picPaths.size() == 1
                || coverImageId != 0 && picPaths.size() > 1 && picPaths.size() - 1 == imageIds.size()) {
            DecimalFormat decimalFormat = new DecimalFormat("#.0000000", DecimalFormatSymbols.getInstance(Locale.US));
            longitude = Double.parseDouble(decimalFormat.format(longitude));
            latitude = Double.parseDouble(decimalFormat.format(latitude));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("title", title);
                jsonObject.put("content", content);
                jsonObject.put("type", type);
                jsonObject.put("peopleLimit", peopleLimit);
                jsonObject.put("address", location);
                jsonObject.put("startTime", startTime);
                jsonObject.put("endTime", endTime);
                jsonObject.put("signUpCloseTime", deadline);
                jsonObject.put("coverImageId", coverImageId == 0 ? null : coverImageId);
                jsonObject.put("longitude", longitude);
                jsonObject.put("latitude", latitude);
                JSONArray array = null;
                if (imageIds != null) {
                    array = new JSONArray();
                    for (int id : imageIds) {
                        array.put(id);
                    }
                }
                jsonObject.put("imageIds", array);
                HttpUtil.post(jsonObject.toString(), URLStr.postActivity, handler, accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 监听器
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_actvityapply_btn) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            // The edit path only opens the dialog; the submit happens later through
            // smsDialogListener.
            if (isModified) {
                // 警告类型弹窗
                SweetAlertDialog sweetAlert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sweetAlert.getProgressHelper().setBarColor(R.color.red);
                sweetAlert.setTitleText("确认提交此次修改");
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_dialog, null);
                smsCheckBox = view.findViewById(R.id.dialog_checked);
                // With no SMS sends left, tapping the box itself no longer toggles it.
                if (smsTimes == 0) {
                    smsCheckBox.setClickable(false);
                }
                TextView checkInit = view.findViewById(R.id.dialog_check_init);
                checkInit.setText("短信通知参与者\n(剩余次数:" + smsTimes + ")");
                checkInit.setOnClickListener(new CheckBoxTextClickListener(this));
                sweetAlert.setCustomView(view);
                sweetAlert.setCancelButton("取消", new DialogCancelListener(this));
                // The confirm button runs the shared smsDialogListener field.
                sweetAlert.setConfirmButton("确认", smsDialogListener);
                sweetAlert.setCancelable(true);
                sweetAlert.show();
            } else {
                progressDialog.setMessage("正在发布活动...");
                progressDialog.show();
                // With no pictures the check in createActivity passes at once, so it submits right
                // away.
                if (picPaths.size() <= 0) {
                    createActivity();
                } else {
                    // The first picture is uploaded with flag 1 and the rest with flag 0; each
                    // upload gets handler.
                    HttpUtil.uploadImage(picPaths.get(0), handler, accessToken, 1);
                    for (int i = 1; i < picPaths.size(); i++) {
                        // The list is created just before the second upload, so with one picture
                        // it stays null, and a later press discards ids collected earlier.
                        if (i == 1) {
                            imageIds = new ArrayList<>();
                        }
                        HttpUtil.uploadImage(picPaths.get(i), handler, accessToken, 0);
                    }
                }
            }
        }

    }

    /**
     * The layout must be set before initData, which looks up its views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.activity_activity_preview_detail);

        Toolbar toolbar = findViewById(R.id.activity_detail_preview_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new ActivityDetailBackListener(this));
        // 初始化数据
        initData();

    }
}
