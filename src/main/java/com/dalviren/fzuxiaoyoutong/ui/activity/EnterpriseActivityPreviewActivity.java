/*
 * Shows a preview of an enterprise information item built from intent extras and submits it for
 * review. initViews reads login data from preferences and fills the text fields and picture list
 * from the intent. The post button opens a confirmation dialog. submitAudit uploads every picture
 * whose id is "0" and collects the ids of the others; when no picture needed uploading, it sends
 * either a create (POST) or a modify (PUT) request, chosen by isModify. Every upload and request
 * reports to the one shared handler. A popup with a finish button can also be shown over a dimmed
 * window.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.adapter.PicAdapter;
import com.dalviren.fzuxiaoyoutong.framework.GlideImageLoader;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseActivityPreviewActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleText;

    private Banner banner;
    private List<String> bannerImages = new ArrayList<>();
    List<Integer> bannerIds = new ArrayList<>();
    private List<String> bannerTitles = new ArrayList<>();

    private RecyclerView picList;

    private TextView activityTitleText;
    private TextView addressText;
    private TextView timeText;
    private TextView contactPersonText;
    private TextView contactPhoneText;
    private TextView summaryText;
    private TextView viewsText;
    private TextView likesText;
    private TextView typeText;

    private Button postButton;

    private PicAdapter picAdapter;

    private List<String> picUrls;

    ProgressDialog progressDialog;

    private PopupWindow popupWindow;

    String title;
    String startTime;
    String address;
    String contactPerson;
    String contactNumber;
    String content;

    /**
     * picPaths and picIds are parallel intent lists: picIds at index i holds the server id of the
     * picture at picPaths index i, or "0" when that picture has not been uploaded; index 0 is the
     * top picture.
     */
    ArrayList<String> picPaths;
    ArrayList<String> picIds;
    /**
     * Holds the server ids of the non-top pictures that go into the imageIds array; submitAudit
     * rebuilds it on every submit.
     */
    ArrayList<String> imageIds;
    boolean isModify;
    String activityId;
    String topImageId = "";
    String type;
    /**
     * Counts pictures that already have a server id; submitAudit compares it with picPaths.size()
     * to decide whether the request can be sent at once.
     */
    int pendingUploadCount = 0;

    String userId;
    String storeId;
    String accessToken;

    public static final String EXTRA_STORE_ID = "storeid";
    public static final String EXTRA_NAME = "name";

    @SuppressLint("HandlerLeak")
    Handler handler = new UploadResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_preview);

        initViews();
    }



    private void initViews() {
        // Login data comes from the private "user_info" preferences; a missing key gives an empty
        // string, and accessToken is attached to each request.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        storeId = sharedPreferences.getString("store_id", "");
        userId = sharedPreferences.getString("uid", "");
        accessToken = sharedPreferences.getString("access_token", "");

        toolbar = findViewById(R.id.enterprise_detail_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new PreviewBackListener(this));

        titleText = findViewById(R.id.enterprise_detail_title_text);

        activityTitleText = findViewById(R.id.enterprise_activity_title);

        timeText = findViewById(R.id.enterprise_activity_time);

        addressText = findViewById(R.id.enterprise_activity_addr);

        contactPersonText = findViewById(R.id.enterprise_activity_contact_person);

        contactPhoneText = findViewById(R.id.enterprise_activity_contact);

        summaryText = findViewById(R.id.enterprise_activity_summary);

        viewsText = findViewById(R.id.views);

        likesText = findViewById(R.id.likes);

        typeText = findViewById(R.id.enterprise_activity_type);

        banner = findViewById(R.id.enterprise_banner);

        postButton = findViewById(R.id.post_button);

        Intent intent = getIntent();

        picUrls = new ArrayList<>();

        title = intent.getStringExtra("title");
        address = intent.getStringExtra("position");
        startTime = intent.getStringExtra("startTime");
        contactPerson = intent.getStringExtra("contact_person");
        contactNumber = intent.getStringExtra("contact_number");
        content = intent.getStringExtra("summary");
        picPaths = intent.getStringArrayListExtra("picPath");
        picIds = intent.getStringArrayListExtra("idPath");
        isModify = intent.getBooleanExtra("ismodify", false);
        activityId = intent.getStringExtra("activityId");
        type = intent.getStringExtra("type");

        // picIds must hold at least one entry or get(0) throws; the first picture's id becomes the
        // top image id.
        topImageId = picIds.get(0);
        // picUrls is a separate list filled from picPaths, and it is the list handed to the
        // PicAdapter.
        for(String url : picPaths) {
            picUrls.add(url);
        }
        activityTitleText.setText(title);
        timeText.setText("资讯时间：" + startTime);
        addressText.setText("资讯地点：" + address);
        contactPersonText.setText("联系人    ：" + contactPerson);
        contactPhoneText.setText("联系电话：" + contactNumber);
        summaryText.setText("资讯内容：" + content);
        typeText.setText("资讯类型：" + type);
        likesText.setText("0");
        viewsText.setText("0");

        picList = findViewById(R.id.enterprise_activity_pic_list);
        picList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the picture list moves with the enclosing page rather than
        // scrolling on its own.
        picList.setNestedScrollingEnabled(false);
        picAdapter = new PicAdapter(picUrls, this);
        picList.setAdapter(picAdapter);

        postButton.setOnClickListener(this);
    }

    /**
     * Sends the edited fields as JSON by PUT to the record URL plus "/" and activityId; endTime is
     * always an empty string.
     */
    final void modifyActivity() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", "");
            jsonObject.put("content", content);
            jsonObject.put("address", address);
            jsonObject.put("contactPerson", contactPerson);
            jsonObject.put("contactPhone", contactNumber);
            jsonObject.put("type", type);
            // With an empty topImageId the body carries no topImageId key at all.
            if(!topImageId.equals(""))
                jsonObject.put("topImageId", topImageId);

            // If imageIds is null, put with a null value removes the key, so no imageIds field is
            // sent; after submitAudit it is always a list, possibly empty, which gives [].
            JSONArray array = null;
            if(imageIds != null) {
                array = new JSONArray();
                for (String id : imageIds) {
                    array.put(id);
                }
            }
            jsonObject.put("imageIds", array);


                HttpUtil.putStatement(jsonObject.toString(), URLStr.alumniActivityRecordStatement + "/" + activityId, handler, accessToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs a new record to the record URL; unlike modifyActivity, it always sends topImageId,
     * even when empty, plus an empty alumniActivityId.
     */
    final void createActivity() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alumniActivityId", "");
            jsonObject.put("title", title);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", "");
            jsonObject.put("content", content);
            jsonObject.put("address", address);
            jsonObject.put("contactPerson", contactPerson);
            jsonObject.put("contactPhone", contactNumber);
            jsonObject.put("topImageId", topImageId);
            jsonObject.put("type", type);

            JSONArray array = null;
            if(imageIds != null) {
                array = new JSONArray();
                for (String id : imageIds) {
                    array.put(id);
                }
            }
            jsonObject.put("imageIds", array);

            HttpUtil.postRecord(jsonObject.toString(), URLStr.alumniActivityRecordStatement, handler, accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancellable progress dialog, then splits the pictures into those that still need
     * uploading and those that already have ids.
     */
    final void submitAudit() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在提交审核...");
        progressDialog.show();

        // The count and the id list are reset so that a repeated submit does not add onto an
        // earlier attempt.
        pendingUploadCount = 0;
        if(imageIds == null) {
            imageIds = new ArrayList<>();
        } else {
            imageIds.clear();
        }

        // 图片 id 为 "0" 表示该图片尚未上传
        if(picIds.get(0).equals("0")) {
            // The top picture is uploaded with last argument 1 and the others with 0; its existing
            // id is not added to imageIds because it travels in topImageId.
            HttpUtil.uploadImage(picPaths.get(0), handler, accessToken, 1);
        } else {
            pendingUploadCount++;
        }

        // Example: picIds ["12","0","34"] uploads picture 1, adds "34" to imageIds and leaves the
        // count at 2 of 3, so no request is sent here; with ["12","34"] the count reaches 2 of 2
        // and the request goes out with imageIds ["34"].
        for (int i = 1; i < picPaths.size(); i++) {
            if(picIds.get(i).equals("0")) {
                HttpUtil.uploadImage(picPaths.get(i), handler, accessToken, 0);
            } else {
                imageIds.add(picIds.get(i));
                pendingUploadCount++;
            }
        }

        // The request is sent from here only when no picture needed uploading; isModify chooses a
        // PUT on activityId or a POST of a new record.
        if(pendingUploadCount == picPaths.size()) {
            if(isModify) {
                modifyActivity();
            } else {
                createActivity();
            }
        }

    }

    private void initBanner() {
        if (bannerTitles.size() == 0 && bannerImages.size() == 0) {
            // 没有图片时使用默认封面
            banner.setClickable(false);
            List<Integer> images = new ArrayList<>();
            images.add(R.drawable.default_activity_cover);
            banner.setImageLoader(new GlideImageLoader());
            banner.setImages(images);
        } else {
            banner.setClickable(true);
            banner.setBannerStyle(5);
            banner.setBannerTitles(bannerTitles);
            banner.setImageLoader(new GlideImageLoader());
            banner.setImages(bannerImages);
            banner.setOnBannerListener(new BannerClickListener(this));
        }
        banner.start();
    }

    /**
     * Inflates a popup with a finish button wired to this activity's onClick, dims the activity
     * window to half alpha and centres the popup over the decor view.
     */
    final void showAuditPopup() {
        View view = View.inflate(this, R.layout.layout_aduit_post_pop, null);

        Button finishButton = view.findViewById(R.id.finish_button);
        finishButton.setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background, together with setOutsideTouchable and setFocusable, lets
        // outside touches and the back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // With clipping disabled the popup may extend beyond the screen bounds.
        popupWindow.setClippingEnabled(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new AuditPopupDismissListener(this));

        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * popupWindow is cleared after dismissing, so a second call, or a call while it is hidden,
     * does nothing.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the post button and the popup's finish button, and the two are
        // told apart by view id.
        switch (v.getId()) {
            case R.id.post_button:
                // Posting first asks for confirmation; the confirm and cancel buttons get their
                // own listeners, and setCancelable lets the back key close the dialog as well.
                SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                dialog.getProgressHelper().setBarColor(R.color.red);
                dialog.setContentText("是否提交您的资讯审核？");
                dialog.setCancelButton("放弃", new CancelListener(this));
                dialog.setConfirmButton("确定", new ConfirmListener(this));
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.finish_button:
                dismissPopup();
                break;
        }
    }
}
