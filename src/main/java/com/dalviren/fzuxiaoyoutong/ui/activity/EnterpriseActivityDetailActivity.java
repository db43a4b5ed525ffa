/*
 * Shows one alumni activity in one of three states chosen by the "type" extra: approved (0), under
 * review (1) or failed review (any other value). Approved activities are fetched with the access
 * token through loadDetail and shown by detailHandler, with pull-to-refresh. The other two states
 * fetch a record from a separate URL without a token and are handled by auditHandler or
 * failHandler. All handlers write the parsed reply into the same shared fields (title, times,
 * contacts, image lists), and the like, modify and share buttons read them later, so those buttons
 * act on whichever reply arrived last. Modifying opens EnterpriseNewActivityActivity for a result
 * and passes its outcome back to this screen's caller.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.adapter.PicAdapter;
import com.dalviren.fzuxiaoyoutong.bean.EnterpriseActivityBean;
import com.dalviren.fzuxiaoyoutong.bean.EnterpriseActivityLab;
import com.dalviren.fzuxiaoyoutong.customview.CustomSwipeRefreshLayout;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.dalviren.fzuxiaoyoutong.util.ImageSaveUtil;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseActivityDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * createIntent writes the extras under these keys and initViews reads them back, so the two
     * must stay in sync.
     */
    public final static String EXTRA_TYPE = "type";
    public final static String EXTRA_ACTIVITY_ID = "activityId";
    public final static String EXTRA_ACTIVITY_TYPE = "activitytype";

    //0:查看 1:审核 2:审核失败
    int type;

    /**
     * Only 0 and 1 look up a cached bean from EnterpriseActivityLab; any other value leaves
     * activity null.
     */
    int activityType;

    /*-------未审核或者已查看的内容---------*/
    EnterpriseActivityBean activity;

    RelativeLayout auditingLayout;
    RelativeLayout auditFailLayout;

    NestedScrollView scrollView;
    TextView titleView;
    TextView addrView;
    TextView timeView;
    TextView contactPersonView;
    TextView contactView;
    TextView summaryView;
    TextView viewCountView;
    TextView likesView;
    TextView reviewTimeView;
    TextView modifyButton;
    ImageView shareImage;
    TextView typeView;

    TextView applyTimeView;
    TextView failReasonView;
    private RecyclerView picList;
    PicAdapter picAdapter;


    CustomSwipeRefreshLayout refreshLayout;

    String accessToken;

    String activityId;
    String title;
    String startTime;
    String endTime;
    String contact;
    String contactPerson;
    String address;
    String category;    //活动类型
    String summary;
    String extraInfo;
    String shareTitle;

    /**
     * Set from the server reply and by collectHandler; updateLikeView chooses the colour and icon
     * from it.
     */
    boolean liked;
    int likeCount;
    /**
     * Guards the like button: once true, a click sends no request.
     */
    boolean collected;

    String organizer;
    String reviewer;
    String failReason;
    String applyTime;
    String imageUrl;
    String shareUrl;

    Intent intent;

    /**
     * picAdapter shares this list, so handlers clear and refill it in place and then call
     * notifyDataSetChanged instead of assigning a new list.
     */
    List<String> picUrls = new ArrayList<>();
    List<String> tags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_activity_detail);
        initViews();
    }

    private void initViews(){

        Toolbar toolbar = findViewById(R.id.enterprise_activity_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The id, type and activityType are read before any request below, because the URLs are
        // built from activityId.
        intent = getIntent();
        activityId = intent.getStringExtra(EXTRA_ACTIVITY_ID);

        type = intent.getIntExtra(EXTRA_TYPE, 0);
        activityType = intent.getIntExtra(EXTRA_ACTIVITY_TYPE, 0);
        if (activityType == 0) {
            activity = EnterpriseActivityLab.get().getActivity(activityId, 0);
        } else if (activityType == 1) {
            activity = EnterpriseActivityLab.get().getActivity(activityId, 1);
        }
        SharedPreferences prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // An empty string when no token is stored; only the approved-detail request and the
        // collect request send it.
        accessToken = prefs.getString("access_token", "");
        refreshLayout = findViewById(R.id.activity_swipeRefreshLayout);
        scrollView = findViewById(R.id.enterprise_activity_detail);

        auditingLayout  = findViewById(R.id.auditing_rl);
        auditFailLayout = findViewById(R.id.audit_fail_rl);

        titleView = findViewById(R.id.enterprise_activity_title);
        timeView = findViewById(R.id.enterprise_activity_time);
        addrView = findViewById(R.id.enterprise_activity_addr);
        contactPersonView = findViewById(R.id.enterprise_activity_contact_person);
        contactView = findViewById(R.id.enterprise_activity_contact);
        summaryView = findViewById(R.id.enterprise_activity_summary);

        viewCountView = findViewById(R.id.views);
        likesView = findViewById(R.id.likes);
        reviewTimeView = findViewById(R.id.review_time);

        modifyButton = findViewById(R.id.modifyinfo_btn);

        applyTimeView = findViewById(R.id.applytime_text);
        failReasonView = findViewById(R.id.fail_reason_text);

        picList = findViewById(R.id.enterprise_activity_pic_list);

        typeView = findViewById(R.id.enterprise_activity_type);
        shareImage = findViewById(R.id.share_img);

        picList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the image list scrolls with the outer NestedScrollView
        // instead of on its own.
        picList.setNestedScrollingEnabled(false);
        picAdapter = new PicAdapter(picUrls, this);
        picList.setAdapter(picAdapter);

        modifyButton.setOnClickListener(this);
        likesView.setOnClickListener(this);
        shareImage.setOnClickListener(this);


        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.red));
        // Pull-to-refresh re-runs the approved-detail request; types 1 and 2 hide this layout, so
        // only approved activities can be refreshed.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetail();
            }
        });
        // Type 1 uses auditHandler; every value other than 0 and 1 falls to the failHandler
        // branch.
        if (type == 0) {
            //审核通过的活动
            auditingLayout.setVisibility(View.GONE);
            auditingLayout.setVisibility(View.GONE);
            loadDetail();
        } else if (type == 1) {
            refreshLayout.setVisibility(View.GONE);
            auditingLayout.setVisibility(View.VISIBLE);
            auditFailLayout.setVisibility(View.GONE);
            HttpUtil.get(URLStr.alumniActivityRecordInfo + activityId, auditHandler);
        } else {
            refreshLayout.setVisibility(View.GONE);
            auditingLayout.setVisibility(View.GONE);
            auditFailLayout.setVisibility(View.VISIBLE);
            HttpUtil.get(URLStr.alumniActivityRecordInfo + activityId, failHandler);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops the spinner first so it stops on every reply, including an error code or
            // malformed JSON.
            refreshLayout.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                // 解析结果
                int code = jsonObject.getInt("code");
                String info = jsonObject.getString("info");
                if (code == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    title = data.getString("title");
                    startTime = data.getString("starttime");
                    endTime = data.getString("endtime");
                    contact = data.getString("contact");
                    contactPerson = data.getString("person");
                    address = data.getString("address");
                    category = data.getString("category");
                    summary = data.getString("summary");
                    extraInfo = data.getString("extra_info");
                    likeCount = data.getInt("likes");
                    // Only this handler reads is_collected; the audit and failure replies leave
                    // collected as it was, false on first load.
                    collected = data.getBoolean("is_collected");

                    organizer = data.getString("organizer");
                    shareTitle = data.getString("brief_title");

                    liked = data.getBoolean("is_liked");
                    String viewCount = data.getInt("views") + "";
                    String reviewTime = data.getString("review_time");

                    imageUrl = data.getString("img").replaceAll("\"", "").replaceAll("\\\\", "");
                    shareUrl = data.getString("share_url");

                    JSONArray picArray= data.getJSONArray("images");
                    // Cleared before refilling so a refresh does not append duplicate images or
                    // tags.
                    picUrls.clear();
                    for (int i = 0; i < picArray.length(); ++i) {
                        picUrls.add(picArray.getString(i));
                    }

                    JSONArray tagArray = data.getJSONArray("tags");
                    tags.clear();
                    for (int i = 0; i < tagArray.length(); ++i) {
                        tags.add(tagArray.getString(i));
                    }

                    titleView.setText(title);
                    timeView.setText(startTime + " 至 " + endTime);
                    addrView.setText(address);
                    contactPersonView.setText(contactPerson);
                    contactView.setText(contact);
                    // The first replace turns each literal backslash-n pair into a real line
                    // break. The second removes every run of lowercase letters ending in ">", with
                    // an optional leading "/", before Html.fromHtml parses the rest.
                    // LinkMovementMethod makes any remaining links tappable.
                    summaryView.setText(Html.fromHtml(summary.replaceAll("\\\\n", "\n").replaceAll("/?[a-z]*>", "")));
                    summaryView.setMovementMethod(LinkMovementMethod.getInstance());

                    viewCountView.setText(viewCount);
                    updateLikeView();

                    reviewTimeView.setText(reviewTime);

                    // Only the part after the first "-" is shown: "A-B" gives "B", "A-B-C" also
                    // gives "B", and text without "-" gives "其他".
                    String[] tmpType = category.split("-");
                    typeView.setText(tmpType.length > 1 ? tmpType[1] : "其他");

                    picAdapter.notifyDataSetChanged();

                    // Returns to the top after new content so a refresh does not leave the view
                    // mid-page.
                    scrollView.scrollTo(0, 0);
                } else {
                    Toasty.normal(EnterpriseActivityDetailActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toasty.normal(EnterpriseActivityDetailActivity.this, "出错,请重试", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };


    @SuppressLint("HandlerLeak")
    Handler failHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // 解析结果
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                int code = jsonObject.getInt("code");
                String info = jsonObject.getString("info");
                if (code == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    title = data.getString("title");
                    startTime = data.getString("starttime");
                    endTime = data.getString("endtime");
                    contact = data.getString("contact");
                    contactPerson = data.getString("person");
                    address = data.getString("address");
                    category = data.getString("category");
                    summary = data.getString("summary");
                    extraInfo = data.getString("extra_info");
                    likeCount = data.getInt("likes");

                    organizer = data.getString("organizer");
                    shareTitle = data.getString("brief_title");

                    liked = data.getBoolean("is_liked");
                    String viewCount = data.getInt("views") + "";
                    String reviewTime = data.getString("review_time");

                    String tmpImageUrl = data.getString("img");
                    // An image path starting with "/static" is ignored, leaving imageUrl as it was
                    // (null on first load).
                    if (!tmpImageUrl.startsWith("/static")) {
                        imageUrl = tmpImageUrl.replaceAll("\"", "").replaceAll("\\\\", "");
                    }

                    failReason = data.getString("fail_reason");
                    applyTime = data.getString("applytime");

                    JSONArray picArray = data.getJSONArray("images");
                    picUrls.clear();
                    for (int i = 0; i < picArray.length(); ++i) {
                        picUrls.add(picArray.getString(i));
                    }

                    JSONArray tagArray = data.getJSONArray("tags");
                    tags.clear();
                    for (int i = 0; i < tagArray.length(); ++i) {
                        tags.add(tagArray.getString(i));
                    }

                    titleView.setText(title);
                    timeView.setText(startTime + " 至 " + endTime);
                    contactPersonView.setText(contactPerson);
                    contactView.setText(contact);
                    addrView.setText(address);  //设置活动地址
                    summaryView.setText(Html.fromHtml(summary.replaceAll("\\\\n", "\n")
                            .replaceAll("/?[a-z]*>", "")));  //设置活动内容
                    summaryView.setMovementMethod(LinkMovementMethod.getInstance());


                    viewCountView.setText(viewCount);
                    updateLikeView();
                    applyTimeView.setText(applyTime);     //设置申请时间
                    reviewTimeView.setText(reviewTime);   //设置审核时间
                    failReasonView.setText(failReason);

                    String[] tmpType = category.split("-");
                    typeView.setText(tmpType.length > 1 ? tmpType[1] : "其他");

                    picAdapter.notifyDataSetChanged();

                    scrollView.scrollTo(0, 0);
                } else {
                    Toasty.normal(EnterpriseActivityDetailActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toasty.normal(EnterpriseActivityDetailActivity.this, "出错,请重试", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler auditHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // 解析结果
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                int code = jsonObject.getInt("code");
                String info = jsonObject.getString("info");
                if (code == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    title = data.getString("title");
                    startTime = data.getString("starttime");
                    endTime = data.getString("endtime");
                    contact = data.getString("contact");
                    contactPerson = data.getString("person");
                    address = data.getString("address");    //活动地点
                    category = data.getString("category");  //类型
                    summary = data.getString("summary");    //活动简介
                    extraInfo = data.getString("extra_info");
                    likeCount = data.getInt("likes");

                    organizer = data.getString("organizer");
                    shareTitle = data.getString("brief_title");



                    String tmpImageUrl = data.getString("img");
                    if (!tmpImageUrl.startsWith("/static")) {
                        imageUrl = tmpImageUrl.replaceAll("\"", "").replaceAll("\\\\", "");
                    }
                    shareUrl = data.getString("small_url");

                    JSONArray picArray = data.getJSONArray("images"); //待审核活动的图片
                    picUrls.clear();
                    for (int i = 0; i < picArray.length(); ++i) {
                        picUrls.add(picArray.getString(i));
                    }

                    JSONArray tagArray = data.getJSONArray("tags");
                    tags.clear();
                    for (int i = 0; i < tagArray.length(); ++i) {
                        tags.add(tagArray.getString(i));
                    }
                } else {
                    Toasty.normal(EnterpriseActivityDetailActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toasty.normal(EnterpriseActivityDetailActivity.this, "出错,请重试", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler collectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                int code = jsonObject.getInt("code");
                String info = jsonObject.getString("info");
                if (code == 200) {
                    collected = true;
                    liked = true;
                    updateLikeView();
                } else {
                    Toasty.normal(EnterpriseActivityDetailActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    final void loadDetail() {
        // Turns the spinner on only when it is not already showing, as it is when a swipe started
        // the call.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        HttpUtil.getWithToken(URLStr.alumniActivity + activityId, accessToken, detailHandler);

    }

    /**
     * The text colour and icon follow liked: red when true, dark gray otherwise.
     */
    final void updateLikeView() {
        Drawable thumbUpImage;
        if (liked) {
            likesView.setTextColor(getResources().getColor(R.color.red));

            thumbUpImage = getResources().getDrawable(R.drawable.red_thumb_like);
        } else {
            likesView.setTextColor(getResources().getColor(R.color.cp_color_gray_dark));
            thumbUpImage = getResources().getDrawable(R.drawable.gray_thumb_like);
        }
        // setCompoundDrawables uses the drawable's own bounds, so a size must be set first; here a
        // 60 by 60 pixel box.
        thumbUpImage.setBounds(0, 0, 60, 60);
        likesView.setCompoundDrawables(thumbUpImage, null, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the startActivityForResult call in onClick. A result of 100 or
        // RESULT_MODIFIED from the editor is passed on to this screen's caller and this screen
        // closes; any other result keeps it open.
        if (requestCode == 3) {
            if (resultCode == 100) {
                setResult(100);
                finish();
            } else if (resultCode == EnterpriseNewActivityActivity.RESULT_MODIFIED){
                setResult(EnterpriseNewActivityActivity.RESULT_MODIFIED);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.likes: {
                //点击收藏
                if (!collected) {
                    // Sends an empty body; the id in the URL picks the activity and the token
                    // picks the user.
                    HttpUtil.postJson("", URLStr.collectAlumniActivity + activityId,
                            collectHandler, accessToken);
                }
                break;
            }
            // Packs the current shared fields into a bean and opens the editor with request code
            // 3. picUrls.get(0) requires at least one image; an empty list throws
            // IndexOutOfBoundsException. The view count and review time are copied from the text
            // views, and the like count as a string.
            case R.id.modifyinfo_btn: {
                //重新编辑申请
                EnterpriseActivityBean data = new EnterpriseActivityBean(activityId, title, startTime,
                        address, summary, contactPerson, contact, viewCountView.getText().toString(), likeCount + "", liked, "",
                        null, reviewTimeView.getText().toString(), picUrls.get(0), imageUrl, picUrls, tags);
                // The editor receives the full category string, not the split part shown in
                // typeView.
                data.setType(category);
                Intent intent = new Intent(this, EnterpriseNewActivityActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", data);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            } break;
            case R.id.share_img: {
                // Shares whatever title, address and shareUrl the last reply set; before any reply
                // they are null.
                ImageSaveUtil.share(EnterpriseActivityDetailActivity.this, shareTitle, title, address, shareUrl);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 1, a granted first permission repeats the share from the share button.
        // A refusal or an empty result shows a hint to grant the SD card permission in settings.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageSaveUtil.share(EnterpriseActivityDetailActivity.this, shareTitle, title, address, shareUrl);
            } else {
                Toasty.normal(EnterpriseActivityDetailActivity.this, "您已拒绝读取SD卡权限，请前往设置授权该应用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the intent with the three extras initViews reads: type chooses the approved,
     * under-review or failed display, and activityType chooses which cached bean is looked up.
     */
    public static Intent createIntent(Context context, String activityId, int type, int activityType) {
        Intent intent = new Intent(context, EnterpriseActivityDetailActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
        intent.putExtra(EXTRA_ACTIVITY_TYPE, activityType);
        return intent;
    }
}
