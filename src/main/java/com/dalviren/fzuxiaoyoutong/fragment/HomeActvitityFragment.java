/*
 * Shows a paged, pull-to-refresh list of activities under a banner of top activities, and lets
 * users whose stored level is 3 or more open the screen for starting a new one. onActivityCreated
 * reads the user preferences, wires the views in initActivity, then fires a first-page list
 * request and a banner request. Each request runs an OkHttp call whose reply is posted as a
 * Message to handler or loadMoreHandler, which update the views. beginIndex is shared between the
 * request URL and setActivityListView, which advances it after each non-empty page. The views and
 * adapter must exist before any reply arrives, so initActivity runs before the requests.
 */
package com.dalviren.fzuxiaoyoutong.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.ActivityCollector;
import com.dalviren.fzuxiaoyoutong.activity.ActivityDetailActivity;
import com.dalviren.fzuxiaoyoutong.adapter.HomeActivityAdapter;
import com.dalviren.fzuxiaoyoutong.bean.HomeActivity;
import com.dalviren.fzuxiaoyoutong.framework.GlideImageLoader;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.ui.activity.InitiateNewActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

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

/**
 * Acts as the click listener for the initiate button and is also handed to HomeActivityAdapter.
 */
public class HomeActvitityFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "ACITIVITYACITIVITY";
    private View view;
    private Banner banner;
    private XRefreshView xRefreshView;
    /**
     * Banner data is kept as parallel lists: the same index in imgUrlList, idList and titleList
     * describes one banner item, so a banner position can look up its activity id.
     */
    private List<String> imgUrlList = new ArrayList<>();
    private List<Integer> idList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    private HomeActivityAdapter homeActivityAdapter;
    /**
     * Static, so it outlives this instance; initActivity replaces it with a new list bound to the
     * adapter, and handler recreates it if it is null.
     */
    private static List<HomeActivity> homeActivityList;
    /**
     * beginIndex is the next page number to request, starting at 1; pageSize is the number of
     * items asked for per page; level is the user's level read from preferences.
     */
    private int beginIndex = 1, pageSize = 10, level;
    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and reused on later calls, so the lookups in initActivity
        // keep pointing at the same widgets.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_homeactivity, container, false);
        }
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preferences must be loaded before initActivity, which reads the level from them.
        sp = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        initActivity();
        // Mode 1 routes the first page's reply to handler, which replaces the list.
        sendActivityRequestWithokHttp(1);
        sendActivityCoverRequestWithokHttp();
    }

    private void initActivity() {
        ImageView initiateButton = view.findViewById(R.id.activity_initial_activity);
        //非校友会不显示活动发起按钮
        level = sp.getInt("level", 0);
        // Levels below 3, including the default 0 when no level is stored, hide the button;
        // onClick checks the level again.
        if (level < 3) {
            initiateButton.setVisibility(View.GONE);
        }
        initiateButton.setOnClickListener(this);
        ListView listView = view.findViewById(R.id.home_activity_lv);//悬浮ListView
        banner = view.findViewById(R.id.activity_banner);//轮播图
        xRefreshView = view.findViewById(R.id.home_activity_SwipeRefreshLayout);
        // Pull-to-load stays off until a page reply succeeds, because only the handlers' success
        // cases turn it on, so load-more cannot fire before a first page has arrived.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setScrollBackDuration(1 * 1000);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setAutoLoadMore(false);
        //设置刷新事件和监听
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                if (xRefreshView.getPullLoadEnable()) {
                    xRefreshView.setPullLoadEnable(false);
                }
                // Resetting to page 1 makes setActivityListView clear the old list when the reply
                // arrives instead of appending to it.
                beginIndex=1;
                sendActivityRequestWithokHttp(1);
                sendActivityCoverRequestWithokHttp();
            }

            @Override
            public void onRefresh(boolean isPullDown) {
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Mode 2 sends the reply to loadMoreHandler, which appends the page; mode 1 goes to
                // handler.
                sendActivityRequestWithokHttp(2);
            }

            @Override
            public void onRelease(float direction) {
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
            }

        });
        // The adapter keeps this list, so the handlers change it in place and then notify the
        // adapter.
        homeActivityList = new ArrayList<>();
        homeActivityAdapter = new HomeActivityAdapter(getActivity(), homeActivityList, this);
        listView.setAdapter(homeActivityAdapter);
    }

    private void go2Initial() {
        Intent intent = new Intent(getContext(), InitiateNewActivity.class);
        // Request code 777 is matched in onActivityResult, where an OK result refreshes the list.
        startActivityForResult(intent,777);

    }

    private void setActivityListView(JSONArray array) {
        // Only a non-empty page advances the page number, so an empty reply leaves both beginIndex
        // and the current list unchanged and the next load-more asks for the same page again.
        if (array.length() != 0)
            beginIndex++;
        List<HomeActivity> homeActivities = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each item is parsed on its own: a missing or mistyped field throws JSONException,
            // that item is skipped and the rest of the page is still added.
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                HomeActivity homeActivity = new HomeActivity();
                homeActivity.setId(jsonObject.getInt("activityId"));
                JSONObject originator = jsonObject.getJSONObject("originator");
                homeActivity.setUid(originator.getString("uid"));
                homeActivity.setName(originator.getString("name"));
                // When the originator has no picture URL, the value of its sexual field is stored
                // as the head image instead.
                if ("".equals(originator.getString("headPicUrl"))) {
                    homeActivity.setHeadImgUrl(originator.getString("sexual"));//缺省图过滤
                } else {
                    homeActivity.setHeadImgUrl(originator.getString("headPicUrl"));
                }
                homeActivity.setCoverImgUrl(jsonObject.getString("coverImgUrl"));
                homeActivity.setTitle(jsonObject.getString("title"));
                homeActivity.setReleaseTime(jsonObject.getString("releaseTime"));
                homeActivity.setStartTime(jsonObject.getString("startTime"));
                homeActivity.setEndTime(jsonObject.getString("endTime"));
                homeActivity.setAddress(jsonObject.getString("address"));
                homeActivity.setSignedUpNumber(jsonObject.getString("signedUpNumber"));
                homeActivity.setActivityStatus(jsonObject.getInt("activityStatus"));
                homeActivities.add(homeActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //首次加载或刷新时清空
        if (beginIndex <= 2 && array.length() != 0) {
            homeActivityList.clear();
        }
        homeActivityList.addAll(homeActivities);
        homeActivityAdapter.notifyDataSetChanged();

    }

    private void sendActivityCoverRequestWithokHttp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // OkHttp runs the callbacks off the main thread, so results are handed to
                    // handler rather than applied to the banner directly.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(URLStr.getActivityTop)
                            .build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // A failed banner request reuses code -999, which shows the timeout
                            // toast and stops both refresh states.
                            handler.sendEmptyMessage(-999);
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            try {
                                String res = response.body().string();
                                JSONObject jsonObject = new JSONObject(res);
                                int status = jsonObject.getInt("status");
                                // Any status other than 0 sends nothing, so the banner keeps what
                                // it showed before.
                                if (status == 0) {
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    // handler refills the banner lists from data on the main
                                    // thread, where the banner and its click handler read them.
                                    handler.sendMessage(handler.obtainMessage(800, data));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    private void sendActivityRequestWithokHttp(final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // The page number is read when the request is built, e.g. beginIndex 3 with
                    // pageSize 10 asks for page=3&pageSize=10.
                    Request request = new Request.Builder()
                            .url(URLStr.getActivitylist + "?page="
                                    + beginIndex
                                    + "&pageSize="
                                    + pageSize)
                            .build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // Network failures in both modes go to loadMoreHandler, not handler.
                            loadMoreHandler.sendEmptyMessage(-999);
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            String res = response.body().string();
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(res);
                                Message message = new Message();
                                // The server status becomes the message code, so 0 means success
                                // and codes such as 403 select the matching handler case; the
                                // whole object is passed so the handler can read its data array.
                                message.what = jsonObject.getInt("status");
                                message.obj = jsonObject;
                                //被调用时区分处理
                                if (mode == 1) {
                                    handler.sendMessage(message);
                                } else {
                                    loadMoreHandler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                // A reply that cannot be parsed is reported as code 500 to the
                                // same handler the mode would have used.
                                e.printStackTrace();
                                (mode == 1 ? handler : loadMoreHandler).sendEmptyMessage(500);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached; this check keeps the cases below
            // from calling getContext or getActivity then.
            if (!isAdded()) return;
            // The three banner lists are cleared and refilled together so their indexes stay
            // aligned.
            if (msg.what == 800) {
                JSONArray data = (JSONArray) msg.obj;
                try {
                    imgUrlList.clear();
                    idList.clear();
                    titleList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject_data = (JSONObject) data.get(i);
                        imgUrlList.add(jsonObject_data.getString("coverPicUrl"));
                        titleList.add(jsonObject_data.getString("title"));
                        idList.add(jsonObject_data.getInt("activityId"));
                    }
                    setBanner();
                } catch (JSONException e) {
                    // A bad item ends the loop before setBanner runs, leaving the lists partly
                    // filled and the banner as it was.
                    e.printStackTrace();
                }
            }
            // Guards against the static list being null before case 0 adds to it.
            if (homeActivityList == null) homeActivityList = new ArrayList<>();
            switch (msg.what) {
                case 0:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        JSONArray data = jsonObject.getJSONArray("data");
                        setActivityListView(data);
                        // Both indicators are stopped so neither keeps spinning after the list
                        // updates.
                        xRefreshView.stopRefresh();
                        xRefreshView.stopLoadMore();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //重新加载后，能够再次触发loadmore
                    if (!xRefreshView.getPullLoadEnable()) {
                        xRefreshView.setPullLoadEnable(true);
                    }
                    break;
                // 500 comes from a list reply that could not be parsed as JSON.
                case 500:
                    Toasty.normal(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopRefresh();
                    break;
                case -999:
                    Toasty.normal(getContext(), "连接超时,请下拉刷新重试", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    break;
                // 403 is the status the toast treats as an expired login; the user is then logged
                // out through the host activity.
                case 403:
                    Toasty.normal(getContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityCollector.logout(getActivity());
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler loadMoreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) return;
            switch (msg.what) {
                case 0:
                    // setActivityListView appends here because load-more pages arrive with
                    // beginIndex already past 2.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = (JSONObject) msg.obj;
                            try {
                                JSONArray data = jsonObject.getJSONArray("data");
                                setActivityListView(data);
                                homeActivityAdapter.notifyDataSetChanged();
                                xRefreshView.stopRefresh();
                                xRefreshView.stopLoadMore();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    //重新加载后，能够再次触发loadmore
                    if (!xRefreshView.getPullLoadEnable()) {
                        xRefreshView.setPullLoadEnable(true);
                    }
                    break;
                // 500 is a load-more reply that could not be parsed; only load-more is stopped.
                case 500:
                    Toasty.normal(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    break;
                case -999:
                    // A failed refresh comes here too, so both refresh states are stopped.
                    Toasty.normal(getContext(), "连接超时,请下拉刷新重试", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    break;
                case 403:
                    Toasty.normal(getContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityCollector.logout(getActivity());
                    break;
                // Any status without its own case shows an unknown-error toast and stops
                // load-more.
                default:
                    Toasty.normal(getContext(), "未知错误", Toast.LENGTH_SHORT).show();
                    xRefreshView.stopLoadMore();
            }
        }
    };

    private void setBanner() {
        // With no banner data, a single bundled default cover is shown and clicks are disabled,
        // since there is no activity id to open.
        if (titleList.size() == 0 && imgUrlList.size() == 0) {
            banner.setClickable(false);
            banner.setOnBannerListener(null);
            List<Integer> list = new ArrayList<>();
            list.add(R.drawable.default_activity_cover);
            banner.setImageLoader(new GlideImageLoader());
            banner.setImages(list);
            banner.start();
        } else {
            banner.setClickable(true);
            banner.setBannerStyle(5);
            banner.setImageLoader(new GlideImageLoader());
            banner.setBannerTitles(titleList);
            banner.setImages(imgUrlList);
            // A click uses the banner position to index idList, which handler filled in step with
            // the images, and passes the activity id under the key url.
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    Intent intent = new Intent(getContext(), ActivityDetailActivity.class);
                    intent.putExtra("url", idList.get(position));
                    startActivity(intent);
                }
            });

            banner.start();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 777:
                if (resultCode == Activity.RESULT_OK) {
                    // An OK result from the initiate screen starts a refresh on the refresh view.
                    xRefreshView.startRefresh();
                }
                break;
            case HomeActivityAdapter.START_COLLECTEDACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    // Both extras default to -1, so a result lacking either leaves the list
                    // untouched; otherwise position indexes homeActivityList.
                    int position = data.getIntExtra("position", -1);
                    int num = data.getIntExtra("signedNum", -1);
                    if (position >= 0 && num >= 0) {
                        homeActivityList.get(position).setSignedUpNumber(num + "");
                        homeActivityAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_initial_activity:
                // The level is read again at click time, so a changed stored level takes effect
                // without recreating the view.
                level = sp.getInt("level", 0);
                if (level >= 3) {
                    go2Initial();
                } else {
                    Toasty.normal(getContext(), "权限不足，欲发布活动请联系校友会管理员", Toast.LENGTH_SHORT).show();
                }


            default:
        }
    }

}
