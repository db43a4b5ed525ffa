/*
 * Shows one event's details and lets the user collect it, sign up or cancel, share it and preview
 * its pictures; the event's originator can also export the sign-up sheet, edit the event or delete
 * it. The id from the launching intent drives reFreshData, which fetches the event JSON. The
 * handler field receives that reply, and initView parses it into the views, the banner and the
 * signed-up list. Collect, cancel and delete requests each report to their own Handler, which
 * restores buttons and shows the outcome. Login, sign-up and edit screens come back through
 * onActivityResult, which reloads the data, and leaving the screen returns flags telling the
 * caller what changed.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.bean.ImageInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.adapter.SignedUpPeopleAdapter;
import com.dalviren.fzuxiaoyoutong.bean.SignedUpPeople;
import com.dalviren.fzuxiaoyoutong.framework.GlideImageLoader;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.service.DownloadActivityListService;
import com.dalviren.fzuxiaoyoutong.ui.activity.InitiateNewActivity;
import com.dalviren.fzuxiaoyoutong.util.HeadImgUtil;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.dalviren.fzuxiaoyoutong.util.TimeUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ActivityDetailActivity extends BaseActivity implements
        View.OnClickListener {

    TextView nameView;

    RecyclerView recyclerView;

    TextView releaseTimeView;

    TextView contentView;

    CircleImageView headimageView;

    TextView phoneView;

    TextView viewsView;

    TextView signednumberView;

    TextView locationView;

    TextView peopleView;

    Banner coverBanner;

    ScrollView content_layout;

    RelativeLayout bottom_layout;

    private TextView titleView;

    private TextView startTimeView;

    private TextView endTimeView;

    private ProgressDialog progressDialog;

    TextView deadlineView;

    private Button apply;//确认提交，我要报名

    private TextView mSignNumber;//已报名人数

    private TextView collectView;//收藏键

    private TextView print; //打印报名表按钮

    /**
     * Rebuilt from the signedUpPeople array on each successful parse, then handed to a new
     * SignedUpPeopleAdapter and to SignUpListActivity.
     */
    private List<SignedUpPeople> peopleList = new ArrayList<>();

    /**
     * Empty means not logged in: the page is then fetched without a token, and collect or apply
     * open the login dialog instead of sending a request. It is re-read from preferences after a
     * successful login.
     */
    private String access_token = "";
    /**
     * Compared with the originator uid in initView, and only an exact match shows the print
     * button.
     */
    private String myId;
    /**
     * Event id read from the int extra "url"; -1 when it is absent. Every request URL is built by
     * appending it.
     */
    private int id;
    /**
     * List position supplied by the caller, returned unchanged on exit.
     */
    private int position = -1;
    /**
     * Sign-up count from the last parse; stays -1 until data arrives, and is returned to the
     * caller as "signedNum".
     */
    private int signedNumber = -1;

    private boolean isCollected;
    private boolean isSignedUp;

    /**
     * Lets only the first successful parse record the baseline in oldCollected and oldSigned, so
     * later refreshes cannot overwrite it.
     */
    private boolean isFirst = true;//是否第一次获取数据
    /**
     * Baseline states from the first load. On exit they are compared with the current isCollected
     * and isSignedUp. For example, false at first and true after signing up gives hasSigned true,
     * while signing up and then cancelling gives false.
     */
    private boolean oldCollected;
    private boolean oldSigned;

    /**
     * Request code for LoginActivity, matched in onActivityResult.
     */
    private static final int START_TO_LOGIN = 23;

    private static final String TAG = "ActivityDetailActivity";

    /**
     * Set only when leaving the screen, from the baseline comparison, and sent back as result
     * extras.
     */
    private boolean hasSigned = false;
    private boolean hasCollected = false;
    private boolean hasModified = false;//在本界面是否经过了修改

    private boolean isManageMode = false;//是否以管理模式打开(可修改、删除活动)
    private String jsonStr;//点击"修改"时,将这个json串传给InitiateNewActivity
    private String coverImg;//主页封面图片地址

    /**
     * Cover URL first when there is one, then each other picture. Banner page indexes therefore
     * match the preview indexes.
     */
    private List<String> imgUrlList = new ArrayList<>();

    private int activityStatus;//活动状态

    private String shareLink;//活动分享链接

    private SwipeRefreshLayout swipeRefresh;

    //下载到本地的功能类
    private DownloadActivityListService.DownloadBinder downloadBinder;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every outcome ends the pull-to-refresh spinner that reFreshData started.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            switch (msg.what) {
                case 0:
                    // The raw reply is kept so that manage mode can hand it to InitiateNewActivity
                    // unchanged.
                    jsonStr = msg.obj.toString();

                    Log.i("ActivityDetail", jsonStr);
                    initView(msg.obj.toString());
                    break;
                case 404:
                    Toasty.normal(getApplicationContext(), "活动不存在", Toast.LENGTH_SHORT).show();
                    break;
                case -999:
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toasty.normal(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case 403:
                    // Re-enables collectView, which the collect click disables.
                    collectView.setClickable(true);
                    ActivityCollector.logout(getApplicationContext());
                    Toasty.normal(getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler collectHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // Success toggles the state, so the view is drawn for the opposite of the
                    // current value before flipping it. If isCollected is true, the grey "收藏" icon
                    // is shown and the field becomes false.
                    if (isCollected) {

                        collectView.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                getResources().getDrawable(
                                        R.drawable.disfavorite), null, null);
                        collectView.setTextColor(getResources().getColor(
                                R.color.grey_2));
                        collectView.setText("收藏");
                    } else {
                        collectView.setCompoundDrawablesWithIntrinsicBounds(
                                null, getResources().getDrawable(R.drawable.favorite), null, null);
                        collectView.setTextColor(getResources().getColor(
                                R.color.red));
                        collectView.setText("已收藏");
                    }
                    isCollected = !isCollected;
                    collectView.setClickable(true);
                    break;
                case 500:
                    collectView.setClickable(true);
                    Toasty.normal(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case 403:
                    collectView.setClickable(true);
                    ActivityCollector.logout(getApplicationContext());
                    Toasty.normal(getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    collectView.setClickable(true);
                    // For code 1001 the reply body is parsed and its "message" field is shown. A
                    // parse failure only prints the stack trace and shows no toast.
                    try {
                        JSONObject obj = new JSONObject(message.obj.toString());
                        Toasty.normal(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -999:
                    collectView.setClickable(true);
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    collectView.setClickable(true);
                    Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The progress dialog was opened just before the delete request, so it is closed on
            // every result code.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch (message.what) {
                case 0:
                    Toasty.normal(ActivityDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("hasModified", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case -999:
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toasty.normal(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case 403:
                    collectView.setClickable(true);
                    ActivityCollector.logout(getApplicationContext());
                    Toasty.normal(getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler cancelHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            // Dismisses the dialog opened on confirm, whatever the result code.
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            switch (message.what) {
                case 0:
                    Toasty.normal(getApplicationContext(), "取消报名成功", Toast.LENGTH_SHORT).show();
                    //取消报名成功,刷新页面
                    reFreshData();
                    break;
                case 1001:
                    try {
                        // The break sits inside the try, so only a successful parse stops here.
                        JSONObject obj = new JSONObject(message.obj.toString());
                        Toasty.normal(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 解析失败时按网络错误提示
                case 500:
                    Toasty.normal(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case 403:
                    ActivityCollector.logout(getApplicationContext());
                    Toasty.normal(getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_SHORT).show();
                    break;
                case -999:
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_activity_detail);
        firstLoad();
    }

    /**
     * Sets up the toolbar back action, loads the token and uid from preferences and reads the
     * extras; bindView runs last because it starts the fetch that needs id and access_token.
     */
    private void firstLoad() {
        Toolbar toolbar = findViewById(R.id.activity_detail_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as onBackPressed, so the toolbar arrow and the system back key
                // report identical flags; keep the two in step when changing either.
                if (oldSigned != isSignedUp) {
                    hasSigned = true;
                }
                if (oldCollected != isCollected) {
                    hasCollected = true;
                }

                Intent intent = new Intent();
                intent.putExtra("hasSigned", hasSigned);
                intent.putExtra("hasCollected", hasCollected);
                intent.putExtra("hasModified", hasModified);
                intent.putExtra("position", position);
                intent.putExtra("signedNum", signedNumber);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        SharedPreferences pref = getSharedPreferences(
                "user_info", MODE_PRIVATE);
        access_token = pref.getString("access_token", "");
        myId = pref.getString("uid", "");

        Intent intent = getIntent();
        // The id arrives under the key "url" as an int.
        id = intent.getIntExtra("url", -1);
        position = intent.getIntExtra("position", -1);
        // The "isModify" extra switches the page into manage mode, which bindView and initView
        // both read.
        isManageMode = intent.getBooleanExtra("isModify", false);
        Log.d(TAG, "isManageMode: " + isManageMode);

        //绑定整个详情页的控件
        bindView();

    }

    /**
     * Finds every view and attaches the listeners. It then calls reFreshData, which must come
     * after swipeRefresh, content_layout and bottom_layout are assigned, because it uses them.
     */
    private void bindView() {
        coverBanner = findViewById(R.id.activity_detail_picture);
        coverBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (imgUrlList.size() > 0) {
                    List<ImageInfo> imageInfoList = new ArrayList<>();
                    for (String url : imgUrlList) {
                        // Each URL serves as both original and thumbnail, which matches the
                        // AlwaysThumb load strategy below.
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setOriginUrl(url);
                        imageInfo.setThumbnailUrl(url);
                        imageInfoList.add(imageInfo);

                    }

                    ImagePreview
                            .getInstance()
                            .setContext(ActivityDetailActivity.this)
                            .setIndex(position)

                            .setImageInfoList(imageInfoList)

                            .setLoadStrategy(ImagePreview.LoadStrategy.AlwaysThumb)

                            .setFolderName(getExternalCacheDir()
                                    .getAbsolutePath())

                            .setScaleLevel(1, 3, 8)

                            .setZoomTransitionDuration(300)

                            .setEnableClickClose(true)

                            .setEnableDragClose(true)

                            .setShowCloseButton(true)

                            .setCloseIconResId(R.drawable.ic_action_close)

                            .setShowDownButton(false)

                            .setDownIconResId(R.drawable.icon_download_new)

                            .setShowIndicator(true)

                            .start();
                }
            }
        });
        titleView = findViewById(R.id.activity_detail_title);
        headimageView = findViewById(R.id.activity_detail_header);
        nameView = findViewById(R.id.activity_detail_header_name);
        releaseTimeView = findViewById(R.id.activity_detail_time);
        viewsView = findViewById(R.id.activity_detail_views);
        startTimeView = findViewById(R.id.activity_detail_starttime);
        endTimeView = findViewById(R.id.activity_detail_endtime);
        locationView = findViewById(R.id.activity_detail_location);
        peopleView = findViewById(R.id.activity_detail_person_number);
        phoneView = findViewById(R.id.activity_detail_phone_number);
        contentView = findViewById(R.id.activity_detail_phone_content);
        signednumberView = findViewById(R.id.activity_detail_entered);
        collectView = findViewById(R.id.activity_detail_bottom_t1);
        content_layout = findViewById(R.id.activity_detail_sl);
        bottom_layout = findViewById(R.id.activity_detail_layout4);
        recyclerView = findViewById(R.id.signed_listview);
        deadlineView = findViewById(R.id.activity_detail_deadline);
        mSignNumber = findViewById(R.id.sign_people_number);

        // Horizontal strip of sign-up avatars.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        apply = findViewById(R.id.apply_btn);
        apply.setOnClickListener(this);
        findViewById(R.id.activity_detail_bottom_t2)
                .setOnClickListener(this);

        collectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-out users get the login prompt; no request is sent.
                if ("".equals(access_token)) {
                    showLoginDialog();
                } else {
                    // Disabled until collectHandler answers, so a second tap cannot send a second
                    // toggle.
                    collectView.setClickable(false);
                    // The collect endpoint is called with an empty body. The same URL is used to
                    // collect and to uncollect, and collectHandler flips the local state on code
                    // 0.
                    HttpUtil.sendRequestWithokHttp(
                            "",
                            URLStr.activityAboutUrl + id + "/collect",
                            collectHandler, access_token);
                }
            }
        });

        swipeRefresh = findViewById(R.id.activity_detail_refresher);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.red));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads all details through the same path as the first load.
                reFreshData();
            }
        });

        print = findViewById(R.id.activity_detail_preview_print_button);
        // Each tap binds DownloadActivityListService with a new connection, starts the export once
        // bound, and then unbinds that connection.
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击了打印(下载)按钮
                ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        downloadBinder = ((DownloadActivityListService.DownloadBinder) iBinder);

                        // The file is named from the title and id: for the title "Run" and id 7 it
                        // becomes "Run_7.xls".
                        downloadBinder.startDownload(URLStr.getActivityinfo
                                + id + "/signup/excel",
                                access_token, titleView.getText().toString() + "_" + id + ".xls");
                        // the download runs on its own, so each tap's connection is released here
                        unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {

                    }
                };

                // BIND_AUTO_CREATE starts the service if it is not running, so onServiceConnected
                // fires and triggers the download.
                Intent bintent = new Intent(v.getContext(), DownloadActivityListService.class);
                bindService(bintent, connection, BIND_AUTO_CREATE);
            }
        });

        if (isManageMode) {//管理模式下显示"修改"和"删除"按钮
            // In manage mode the apply button opens the editor instead of signing up; initView
            // changes it only when the event has ended.
            apply.setText("修改");

            //删除按钮
            TextView delete = findViewById(R.id.hide_activity_btn);
            // The delete button stays hidden outside manage mode, so its click case can only run
            // here.
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(this);

        }

        // Opens the full list of people who signed up.
        mSignNumber.setOnClickListener(this);

        //首次加载数据
        reFreshData();
    }

    /**
     * Starts the spinner, hides the content and then requests the details. handler shows the views
     * again only after initView parses the reply, so a failed load leaves the page blank apart
     * from the toast.
     */
    private void reFreshData() {

        //刷新
        if (!swipeRefresh.isRefreshing()) {
            // Checked first because a pull has already set the spinner, while the first load and
            // later reloads have not.
            swipeRefresh.setRefreshing(true);
        }

        //一些控件先隐藏.
        content_layout.setVisibility(View.INVISIBLE);
        // Keeps stale or empty fields and buttons out of sight while a reload is pending.
        bottom_layout.setVisibility(View.INVISIBLE);

        // Without a token the plain GET is used; with one the token is attached, which the reply
        // needs in order to carry this user's isCollected and isSignedUp.
        if ("".equals(access_token)) {
            HttpUtil.getRequestWithokHttp(
                    URLStr.getActivityinfo + id, handler);
        } else {
            HttpUtil.getRequestWithokHttp(
                    URLStr.getActivityinfo + id, access_token,
                    handler);
        }
    }

    /**
     * Offers a jump to LoginActivity. Confirming starts it for a result with the "isActivity"
     * flag, and onActivityResult then reloads the token and the page.
     */
    private void showLoginDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this,
                SweetAlertDialog.WARNING_TYPE);
        pDialog.getProgressHelper().setBarColor(R.color.red);
        pDialog.setContentText("您尚未登录,是否立即前往登录页面");
        pDialog.setCancelButton("取消",
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                }
        );
        pDialog.setConfirmButton("确认",
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        Intent intent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        intent.putExtra("isActivity", true);
                        startActivityForResult(intent, START_TO_LOGIN);
                    }
                }
        );
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Parses the reply into the fields and views. Any missing or mistyped key makes org.json
     * throw, which skips the rest of the try: the views stay hidden and "未知错误" is shown. The
     * adapter is still rebuilt afterwards, using peopleList and activityStatus as they stand.
     */
    private void initView(String data) {
        try {
            JSONObject jsonObject = (new JSONObject(data)).getJSONObject("data");
            String coverImgUrl = jsonObject.getString("coverImgUrl");
            JSONArray otherPicUrls = jsonObject.getJSONArray("otherPicUrls");
            String title = jsonObject.getString("title");
            JSONObject originator = jsonObject.getJSONObject("originator");
            String headimage;
            // With no head picture, the originator's "sexual" value stands in and is later matched
            // against the three values that load an empty URL.
            if ("".equals(originator.getString("headPicUrl"))) {
                headimage = originator.getString("sexual");
            } else {
                headimage = originator.getString("headPicUrl");
            }
            String name = originator.getString("name");
            String uid = originator.getString("uid");
            String phone = jsonObject.getString("phone");
            String releasetime = TimeUtil.diffTime(jsonObject.getString("releaseTime"));
            String views = jsonObject.getString("views");
            String peopleLimit = jsonObject.getString("peopleLimit");
            String startTime = jsonObject.getString("startTime");
            String endTime = jsonObject.getString("endTime");
            // Kept in a field because the back result, the count labels and the sign-up list click
            // all use it.
            signedNumber = jsonObject.getInt("signedUpNumber");
            String content = jsonObject.getString("content");
            String address = jsonObject.getString("address");

            isCollected = jsonObject.getBoolean("isCollected");
            isSignedUp = jsonObject.getBoolean("isSignedUp");
            jsonObject.getInt("type");
            activityStatus = jsonObject.getInt("activityStatus");
            String signUpCloseTime = jsonObject.getString("signUpCloseTime");
            // Only the first parse sets the baseline; isFirst then stays false for the life of the
            // screen.
            if (isFirst) {//首次获取数据,记住收藏&报名状态
                oldCollected = isCollected;
                oldSigned = isSignedUp;
                isFirst = false;
            }

            /**
             * 用于分享
             */
            shareLink = jsonObject.getString("shareLink");

            // Parsed before any view is touched, so a malformed list aborts before the collect
            // state is drawn.
            JSONArray signedUpPeople = jsonObject.getJSONArray("signedUpPeople");

            // Drawn directly from the server value; this is the same pair of looks that
            // collectHandler toggles between.
            if (isCollected) {

                collectView.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        getResources().getDrawable(
                                R.drawable.favorite), null, null);
                collectView.setTextColor(getResources().getColor(
                        R.color.red));
                collectView.setText("已收藏");
            } else {
                collectView.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        getResources().getDrawable(
                                R.drawable.disfavorite), null, null);
                collectView.setTextColor(getResources().getColor(
                        R.color.grey_2));
                collectView.setText("收藏");
            }

            //根据活动的不同状态加载不同状态的活动
            if (!isManageMode) {

                // For these three codes the button is made unclickable and a toast is shown, and
                // its text and background are left as they were.
                if (activityStatus == 1 || activityStatus == 2 || activityStatus == 3) {
                    apply.setClickable(false);
                    Toasty.normal(getApplicationContext(), "活动状态错误", Toast.LENGTH_SHORT).show();

                } else {

                    // 97 allows signing up or cancelling; 98 allows only cancelling for someone
                    // already signed up; 99 and 100 close sign-up; 101 means the event has ended;
                    // any other value disables the button.
                    switch (activityStatus) {//活动状态
                        case 97:
                            apply.setClickable(true);
                            //根据当前用户是否报名过了,判断按钮状态
                            if (isSignedUp) {
                                apply.setText("取消报名");
                                apply.setBackgroundResource(R.drawable.button_style_grey);
                            } else {
                                apply.setText("我要报名");
                                apply.setBackgroundResource(R.drawable.button_style_red);
                            }
                            break;
                        case 98:
                            // A signed-up user keeps a "取消报名" button. Clickability is not set
                            // here, so it keeps whatever state it had before.
                            if (isSignedUp) {
                                apply.setText("取消报名");
                            } else {
                                apply.setClickable(false);
                                apply.setText("人数已满");
                            }

                            apply.setBackgroundResource(R.drawable.button_style_grey);

                            break;
                        case 99:
                        case 100://报名已截止,按钮状态改为不可点击
                            apply.setText("报名已截止");
                            apply.setClickable(false);
                            apply.setBackgroundResource(R.drawable.button_style_grey);
                            break;
                        case 101://活动已结束
                            apply.setClickable(false);
                            apply.setText("活动已结束");
                            apply.setBackgroundResource(R.drawable.button_style_grey);
                            break;
                        default://未知状态
                            apply.setClickable(false);
                            apply.setText("状态未知");
                            apply.setBackgroundResource(R.drawable.button_style_grey);
                            break;
                    }
                }
            } else {
                // In manage mode only an ended event changes the button; otherwise it keeps the
                // "修改" text from bindView.
                if (activityStatus == 101) {//活动已结束
                    apply.setClickable(false);
                    apply.setText("活动已结束");
                    apply.setBackgroundResource(R.drawable.button_style_grey);
                }
            }

            //打印功能的 初始化
            if (!myId.equals(uid)) {
                /**
                 * 成员只能查看,无法打印
                 */
                print.setVisibility(View.INVISIBLE);
            } else {
                /**
                 * 管理成员特有可打印按钮
                 */

                if (activityStatus == 99 ||
                        activityStatus == 100
                        || activityStatus == 101) {//报名已截止或活动已结束
                    // Reached only when this user's uid equals the originator's. Export is allowed
                    // once sign-up has closed or the event has ended (99, 100 or 101); earlier it
                    // is greyed and unclickable.
                    print.setClickable(true);
                    print.setTextColor(getResources().getColor(
                            R.color.red));
                    print.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(
                                    R.drawable.print_out_red), null, null, null);

                } else {
                    print.setClickable(false);
                    print.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(
                                    R.drawable.print_out_gray), null, null, null);
                    print.setTextColor(getResources().getColor(
                            R.color.gray_btn_bg_color));
                }
            }

            // Cleared before refilling so a reload does not append duplicates. Each person falls
            // back to "sexual" when headPicUrl is empty, just as the originator does.
            peopleList.clear();
            for (int i = 0; i < signedUpPeople.length(); i++) {
                JSONObject signedUp = (JSONObject) signedUpPeople.get(i);
                String image;
                if ("".equals(signedUp.getString("headPicUrl"))) {
                    image = signedUp.getString("sexual");
                } else {
                    image = signedUp.getString("headPicUrl");
                }
                SignedUpPeople people = new SignedUpPeople(signedUp.getString("uid"),
                        image, signedUp.getString("name"), signedUp.getInt("visual"));
                peopleList.add(people);
            }
            // 首先获取封面图片,填充banner列表
            imgUrlList.clear();

            // coverImg is recorded separately because sharing uses it for the thumbnail. With an
            // empty cover URL and other pictures ["b"], the banner shows b but sharing uses the
            // default cover.
            if (!"".equals(coverImgUrl)) {
                coverImg = coverImgUrl;
                imgUrlList.add(coverImgUrl);
            } else {
                coverImg = "";
            }

            for (int i = 0; i < otherPicUrls.length(); i++) {
                imgUrlList.add(otherPicUrls.get(i).toString());
            }

            // The list may be empty, in which case setBanner shows the default cover.
            setBanner(coverBanner, imgUrlList);

            // The options come from the same value that is tested below, whether that is a URL or
            // a fallback.
            RequestOptions options = HeadImgUtil.getHeadImgOptions(headimage);

            // These three strings are the fallback values, not URLs, so an empty string is loaded
            // and the result rests on the options.
            if ("男".equals(headimage) || "女".equals(headimage) || "保密".equals(headimage)) {
                Glide.with(this)
                        .load("")//传空字符串
                        .apply(options)
                        .into(headimageView);
            } else {
                Glide.with(this)
                        .load(headimage)
                        .apply(options)
                        .into(headimageView);
            }

            titleView.setText(title);
            nameView.setText(name);
            phoneView.setText(phone);
            releaseTimeView.setText(releasetime);
            startTimeView.setText(startTime);
            endTimeView.setText(endTime);
            deadlineView.setText("报名截止:" + signUpCloseTime);
            contentView.setText(content);
            locationView.setText(address);
            viewsView.setText(views);
            signednumberView.setText("已报名(" + signedNumber + ")");
            // A limit of "0" means no limit. With 5 signed up and a limit of "30" the text reads
            // "5人已报名(报名人数限制:30)".
            if (peopleLimit.equals("0")) {
                peopleView.setText(signedNumber + "人已报名(报名人数无限制)");
            } else {
                peopleView.setText(signedNumber + "人已报名(报名人数限制:" + peopleLimit + ")");
            }
            mSignNumber.setText(signedNumber + "人");
            // The content is shown again only here, at the end of a parse that did not throw.
            content_layout.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not parsing succeeded. Statuses 99, 100 and 101 switch the adapter into
        // its deadline mode.
        SignedUpPeopleAdapter adapter = new SignedUpPeopleAdapter(peopleList, this);

        if (activityStatus == 99 || activityStatus == 100 || activityStatus == 101) {
            //报名已截止或活动已结束
            adapter.setIsdeadline(true);
        }

        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_detail_bottom_t2:
                // Sharing first asks for external storage write access with request code 1.
                // onRequestPermissionsResult shares once it is granted, so a first tap only shows
                // the permission prompt.
                if (ContextCompat.checkSelfPermission(ActivityDetailActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityDetailActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    share(shareLink,
                            ActivityDetailActivity.this.titleView.getText().toString(),
                            ActivityDetailActivity.this.contentView.getText().toString(), coverImg);
                }
                break;
            case R.id.apply_btn: //"我要报名"按钮
                // Manage mode forwards the raw reply saved in jsonStr to the editor under request
                // code 111. A RESULT_OK coming back sets hasModified and reloads the page.
                if (isManageMode) {//修改活动状态,修改报名表就不用管了
                    Intent intent = new Intent(this, InitiateNewActivity.class);
                    intent.putExtra("data", jsonStr);//传输信息到InitiateNewActivity
                    startActivityForResult(intent, 111);//修改完成
                } else {
                    if ("".equals(access_token)) {
                        showLoginDialog();
                    } else {
                        if (!isSignedUp) {//未报名 -> 报名
                            SharedPreferences pref = getSharedPreferences(
                                    "user_info", MODE_PRIVATE);
                            // The "level" preference defaults to 0, and only a positive level may
                            // open SignActivity; anything else is offered the certification
                            // screen.
                            int level = pref.getInt("level", 0);

                            if (level > 0) {
                                Intent intent = new Intent(this, SignActivity.class);
                                intent.putExtra("title", titleView.getText().toString());
                                intent.putExtra("activityId", id);
                                // Request code 100 shares its handling with 111 in
                                // onActivityResult: a successful sign-up sets hasModified and
                                // reloads.
                                startActivityForResult(intent, 100);
                            } else {//没有实名认证
                                SweetAlertDialog pDialog = new SweetAlertDialog(this,
                                        SweetAlertDialog.WARNING_TYPE);
                                pDialog.getProgressHelper().setBarColor(R.color.red);
                                pDialog.setContentText("您尚未认证成功,是否立即跳转至认证页面");
                                pDialog.setCancelButton("我再想想",
                                        new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.cancel();
                                            }
                                        }
                                );
                                pDialog.setConfirmButton("立即前往",
                                        new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.cancel();
                                                Intent intent = new Intent(ActivityDetailActivity.this,
                                                        FirstLevelCertificationActivity.class);
                                                // Started without a result, so this page is not
                                                // refreshed on return.
                                                startActivity(intent);
                                            }
                                        }
                                );
                                pDialog.setCancelable(true);
                                pDialog.show();
                            }

                        } else {
                            //已报名 -> 取消报名
                            SweetAlertDialog pDialog = new SweetAlertDialog(this,
                                    SweetAlertDialog.WARNING_TYPE);
                            pDialog.getProgressHelper().setBarColor(R.color.red);
                            pDialog.setContentText("确认取消活动报名？");
                            pDialog.setCancelButton("取消",
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }
                                    }
                            );
                            pDialog.setConfirmButton("确认",
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                            // The sign-up is cancelled with a DELETE on the
                                            // event's sign_up path. cancelHandler dismisses the
                                            // dialog that is created next and reloads the page on
                                            // success.
                                            HttpUtil.deleteRequestWithokHttp(URLStr.activityAboutUrl
                                                            + id + "/sign_up", cancelHandler,
                                                    access_token);

                                            // Not cancelable, so the user cannot act on the page
                                            // until the reply arrives.
                                            progressDialog = new ProgressDialog(ActivityDetailActivity.this);
                                            progressDialog.setCancelable(false);
                                            progressDialog.setMessage("正在取消报名...");
                                            progressDialog.show();
                                        }
                                    }
                            );
                            pDialog.setCancelable(true);
                            pDialog.show();
                        }
                    }
                }
                break;
            case R.id.sign_people_number://查看已报名人数及其名单
                // No list is opened when the count is 0. While signedNumber is still -1, before
                // any data, the else branch runs with the current list.
                if (signedNumber == 0) {
                    Toasty.normal(this, "暂无人报名").show();


                } else {
                    // Mirrors the adapter setup in initView: the list screen gets the deadline
                    // flag for statuses 99, 100 and 101.
                    if (activityStatus == 99 || activityStatus == 100 || activityStatus == 101) {//报名已截止或活动已结束
                        startActivity(SignUpListActivity.newIntent(this, peopleList, true));

                    } else {
                        startActivity(SignUpListActivity.newIntent(this, peopleList, false));
                    }
                }
                break;

            case R.id.hide_activity_btn:
                //删除活动
                SweetAlertDialog pDialog = new SweetAlertDialog(this,
                        SweetAlertDialog.WARNING_TYPE);

                pDialog.getProgressHelper().setBarColor(R.color.red);
                pDialog.setContentText("确定删除该活动");
                pDialog.setCancelButton("我再想想",
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        }
                );
                pDialog.setConfirmButton("确定",
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();

                                // The dialog is shown before the DELETE is issued, and
                                // deleteHandler closes it on every outcome.
                                progressDialog = new ProgressDialog(ActivityDetailActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("正在加载数据...");
                                progressDialog.show();

                                // A DELETE on the event URL itself, the same base that reFreshData
                                // reads from.
                                HttpUtil.deleteRequestWithokHttp(URLStr.getActivityinfo
                                                + id,
                                        deleteHandler, access_token);
                            }
                        }
                );
                pDialog.setCancelable(true);
                pDialog.show();

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the storage request made by the share button, so granting it completes that
        // share; a denial or an empty result only shows a toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    share(shareLink,
                            ActivityDetailActivity.this.titleView.getText().toString(),
                            ActivityDetailActivity.this.contentView.getText().toString(), coverImg);
                } else {
                    Toasty.normal(this, "您已拒绝读取SD卡权限，请前往设置授权该应用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // START_TO_LOGIN re-reads the saved token so that later requests are sent as the logged-in
        // user; 111 (edit) and 100 (sign-up) mark the page as modified. Each reloads only on
        // RESULT_OK.
        switch (requestCode) {
            case START_TO_LOGIN:
                if (resultCode == RESULT_OK) {
                    SharedPreferences pref = getSharedPreferences(
                            "user_info", MODE_PRIVATE);
                    access_token = pref.getString("access_token", "");
                    reFreshData();
                }
                break;
            case 111://修改
            case 100://activity报名
                if (resultCode == RESULT_OK) {
                    hasModified = true;
                    reFreshData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * "返回键"点击事件监听
     */
    @Override
    public void onBackPressed() {
        // The flags are worked out here rather than as state changes, so any sequence of toggles
        // that ends back at the baseline reports no change.
        if (oldSigned != isSignedUp) {
            hasSigned = true;
        }
        if (oldCollected != isCollected) {
            hasCollected = true;
        }

        Intent intent = new Intent();
        intent.putExtra("hasSigned", hasSigned);
        intent.putExtra("hasCollected", hasCollected);
        intent.putExtra("hasModified", hasModified);
        intent.putExtra("position", position);
        intent.putExtra("signedNum", signedNumber);
        // The result is set before super.onBackPressed() finishes the activity, so the caller
        // receives these extras.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Loads URLs through GlideImageLoader. An empty list falls back to a one-item list of the
     * default cover resource, so the banner is never started without images.
     */
    private void setBanner(final Banner banner, final List<String> urlList) {

        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片网址或地址的集合
        if (urlList.size() > 0) {
            banner.setImages(urlList);
        } else {//没有封面图片,使用默认封面
            // This branch passes drawable resource ids instead of URL strings to the same loader.
            List<Integer> drawableList = new ArrayList<>();
            drawableList.add(R.drawable.default_activity_cover);
            banner.setImages(drawableList);
        }

        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    /**
     * Builds a web share card from the link, the title and the summary. The thumbnail comes from
     * the coverImg field, with the default cover used when it is empty. The panel then opens with
     * five share targets.
     */
    private void share(String link, String title, String summary, String imageUrl) {
        UMWeb web = new UMWeb(link);
        web.setTitle(title);//标题
        web.setDescription(summary);//描述

        if ("".equals(coverImg)) {
            web.setThumb(new UMImage(this, R.drawable.default_activity_cover));
        } else {

            web.setThumb(new UMImage(this, coverImg));
        }

        // open() shows the picker. Only onResult gives feedback; starting, errors and cancellation
        // are silent.
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toasty.normal(ActivityDetailActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).open();
    }

}
