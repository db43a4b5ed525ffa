/*
 * Shows the current user's signed-up and collected activity lists as tabs of a pager, plus a
 * posted tab for users whose level is 3 or more, each tab backed by a MyActivityFragment. Lists
 * are fetched page by page over HTTP with the stored access token, parsed into HomeActivity
 * objects and kept in the static AllMyActivityData store, keyed by tab index. The network callback
 * fills the store and then posts a code to handler, which on the main thread tells the matching
 * fragment to redraw and stops the refresh view's spinners. One tab index serves as request type,
 * fragment typeId and message code.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.adapter.MyActivityFragmentViewPagerAdater;
import com.dalviren.fzuxiaoyoutong.bean.AllMyActivityData;
import com.dalviren.fzuxiaoyoutong.bean.HomeActivity;
import com.dalviren.fzuxiaoyoutong.customview.SlidingTabView;
import com.dalviren.fzuxiaoyoutong.customview.WrapContentHeightViewPager;
import com.dalviren.fzuxiaoyoutong.fragment.MyActivityFragment;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.youth.banner.transformer.DepthPageTransformer;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivityActivity extends BaseActivity {

    private XRefreshView xRefreshView;
    private WrapContentHeightViewPager vp;
    private MyActivityFragmentViewPagerAdater pagerAdapter;
    private int currentType = 0; // 0是已报名 1是已收藏 2是已发布
    /**
     * Next page to request for each tab. A refresh resets it to 1 and each non-empty page adds
     * one, so a refresh on tab 0 fetches page 1 and leaves beginIndex0 at 2 for the next
     * load-more.
     */
    private int beginIndex0 = 1, beginIndex1 = 1, beginIndex2 = 1;
    private String access_token;
    /**
     * Read from preferences and 0 when absent, which leaves only two tabs.
     */
    private int level;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity);
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        access_token = sharedPreferences.getString("access_token", "");
        level = sharedPreferences.getInt("level", 0);

        init();

        // Only the first tab is loaded here; the other tabs load when they are first selected.
        sendRequestWithokHttp(currentType, 1);
    }

    private void init() {
        Toolbar mToolbar = this.findViewById(R.id.my_activity_title);
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);  // 添加返回键按钮
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached lists are dropped before leaving so the static store does not keep
                // them.
                AllMyActivityData.clearAll();
                finish();
            }
        });
        xRefreshView = this.findViewById(R.id.my_activity_refresh);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setScrollBackDuration(1000);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched off while a refresh runs; handler switches it back on
                // after a successful reply.
                if(xRefreshView.getPullLoadEnable())
                    xRefreshView.setPullLoadEnable(false);
                sendRequestWithokHttp(currentType, 1);
            }

            @Override
            public void onLoadMore(boolean b) {
                sendRequestWithokHttp(currentType, 2);
            }

            @Override
            public void onRelease(float v) {

            }

            @Override
            public void onHeaderMove(double v, int i) {

            }

            @Override
            public void onRefresh(boolean b) {

            }


        });

        vp = this.findViewById(R.id.my_activity_pager);
        vp.setNoScroll(true);
        // ViewPager keeps this many pages alive on each side, so with at most three tabs every
        // fragment stays created.
        vp.setOffscreenPageLimit(2);
        final SlidingTabView tabStrip = this.findViewById(R.id.my_activity_screen_strip);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                vp.resetHeight(i);
                currentType = i;
                xRefreshView.stopLoadMore();
                // A tab is fetched only when it has no valid cached data; otherwise its cached
                // list is reused and load-more is re-enabled.
                if (!AllMyActivityData.isValid(i)) {
                    if(xRefreshView.getPullLoadEnable())
                        xRefreshView.setPullLoadEnable(false);
                    sendRequestWithokHttp(i, 1);
                } else {
                    if(!xRefreshView.getPullLoadEnable())
                        xRefreshView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        List<Fragment> fragments = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        labels.add("已报名");
        labels.add("已收藏");
        int size = 2;
        // The third tab exists only for level 3 and above, so its list is never requested for
        // other users.
        if (level >= 3) {
            labels.add("已发布");
            size = 3;
        }

        for (int i = 0; i < size; ++i) {
            Fragment tempFragment = new MyActivityFragment();
            Bundle data = new Bundle();
            // typeId equals the tab index, which is also the request type and the handler message
            // code for that tab.
            data.putInt("typeId", i);
            tempFragment.setArguments(data);
            fragments.add(tempFragment);
        }
        pagerAdapter = new MyActivityFragmentViewPagerAdater(getSupportFragmentManager(), fragments, labels);
        vp.setAdapter(pagerAdapter);
        vp.setPageTransformer(true, new DepthPageTransformer());
        tabStrip.setViewPager(vp);
    }

    private void setMyActivityData(int type, JSONArray data, int mode) {
        List<HomeActivity> activities = new ArrayList<>();
        // The page counter advances only when the reply has items, so a load-more after an empty
        // page asks for the same page again.
        if (data.length() > 0) {
            if (type == 0) {
                beginIndex0++;
            } else if (type == 1) {
                beginIndex1++;
            } else if (type == 2) {
                beginIndex2++;
            }
        }
        // A record that fails to parse is logged and skipped; the rest of the page is still kept.
        for (int i = 0; i < data.length(); ++i) {
            try {
                JSONObject act = data.getJSONObject(i);
                HomeActivity activity = new HomeActivity();
                activity.setId(act.getInt("activityId"));
                JSONObject user = act.getJSONObject("originator");
                activity.setUid(user.getString("uid"));
                activity.setName(user.getString("name"));
                // When headPicUrl is empty, the value of the sexual field is stored as the head
                // image URL instead.
                if ("".equals(user.getString("headPicUrl"))) {
                    activity.setHeadImgUrl(user.getString("sexual"));
                } else {
                    activity.setHeadImgUrl(user.getString("headPicUrl"));
                }

                activity.setCoverImgUrl(act.getString("coverImgUrl"));
                activity.setTitle(act.getString("title"));
                activity.setReleaseTime(act.getString("releaseTime"));
                activity.setStartTime(act.getString("startTime"));
                activity.setEndTime(act.getString("endTime"));
                activity.setAddress(act.getString("address"));
                activity.setSignedUpNumber(act.getString("signedUpNumber"));
                activity.setActivityStatus(act.getInt("activityStatus"));
                // Coordinates are read only for the signed-up list.
                if (type == 0) {
                    activity.setLongitude((float) act.getDouble("longitude"));
                    activity.setLatitude((float) act.getDouble("latitude"));
                }
                activities.add(activity);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Mode 1 (refresh) replaces the tab's list; any other mode appends to it.
        if (mode == 1) {
            AllMyActivityData.setActivity(type, activities);
        } else {
            AllMyActivityData.addActivity(type, activities);
        }

    }

    /**
     * Runs on the main thread and turns codes from the network callback into UI updates: -999 for
     * a failed call, 0 to 2 for a loaded tab, 403 for an expired login, and any other value for an
     * unexpected status.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -999:
                    Toasty.normal(getApplicationContext(), "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    break;
                case 0:
                case 1:
                case 2:
                    MyActivityFragment f = (MyActivityFragment) pagerAdapter.getItem(msg.what);
                    // When the fragment is not attached yet it is not redrawn, but the pager and
                    // refresh view are still updated.
                    if (f.isAdded()) {
                        f.setMyActivity();
                    }

                    vp.resetHeight(msg.what);
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    if(!xRefreshView.getPullLoadEnable())
                        xRefreshView.setPullLoadEnable(true);
                    break;
                case 403:
                    Toasty.normal(getApplicationContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                    // An expired login is handed to ActivityCollector.logout with the application
                    // context.
                    ActivityCollector.logout(getApplicationContext());
                    break;
                default:
                    Toasty.normal(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    if(!xRefreshView.getPullLoadEnable())
                        xRefreshView.setPullLoadEnable(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared store so a later visit starts with no cached tabs.
        AllMyActivityData.clearAll();
    }

    /**
     * Starts a pull refresh only if the given tab is the one shown, which then runs through
     * onRefresh with the current type.
     */
    public void reFresh(int type) {
        if (currentType == type)
            xRefreshView.startRefresh();
    }

    /**
     * Registers a view with the pager under its page index, the same index that resetHeight later
     * receives.
     */
    public void setChildObjectForPosition(View item, int position) {
        vp.setObjectForPosition(item, position);
    }

    /**
     * Mode 1 is a refresh that resets the tab's page counter to 1 before building the URL; mode 2
     * requests the stored next page. The call is enqueued, so its callbacks run off the main
     * thread and reach the UI only through handler.
     */
    private void sendRequestWithokHttp(final int type, final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                String url = "";
                if (type == 0) {
                    if (mode == 1)
                        beginIndex0 = 1;
                    url = URLStr.getSignupActivity + "?page=" + beginIndex0;
                } else if (type == 1) {
                    if (mode == 1)
                        beginIndex1 = 1;
                    url = URLStr.getCollectActivity + "?page=" + beginIndex1;
                } else if (type == 2) {
                    if (mode == 1) {
                        beginIndex2 = 1;
                    }
                    url = URLStr.getPostedActivity + "?page=" + beginIndex2;
                }
                // The token is sent as the whole Authorization value, with no prefix added.
                Request request = new Request.Builder()
                        .addHeader("Authorization", access_token)
                        .url(url)
                        .build();

                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        handler.sendEmptyMessage(-999);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseData = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            // Status 0 carries the page in data; 403 and every other status become
                            // handler codes without changing the store.
                            int status = jsonObject.getInt("status");
                            switch (status) {
                                case 0:
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    // The store is filled before the message is sent, so the
                                    // fragment reads the new list when handler runs.
                                    setMyActivityData(type, data, mode);
                                    handler.sendEmptyMessage(type);
                                    break;
                                case 403:
                                    handler.sendEmptyMessage(403);
                                    break;
                                default:
                                    handler.sendEmptyMessage(404);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(404);
                        }
                    }
                });
            }
        }).start();
    }
}
