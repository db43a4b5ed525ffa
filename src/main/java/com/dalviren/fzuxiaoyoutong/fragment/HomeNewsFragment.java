/*
 * Shows a news home screen: a banner of top stories above a tab strip and a pager of seven
 * category pages, all inside a pull-to-refresh view. Requests run on background threads through
 * OkHttp. A category response is parsed into the shared AllNewsData store, and then a message is
 * posted to the handler, which tells the matching NewsFragment to show or extend its list and
 * re-measures the pager. Message codes encode category times 100 plus mode, and -999 marks any
 * failure. Page counters in beginIndex advance after each non-empty page and go back to 1 on
 * refresh. Two copies of the tab strip are kept scrolled together, and the scroll view's callback
 * picks which copy is visible.
 */
package com.dalviren.fzuxiaoyoutong.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.NewsDetailActivity;
import com.dalviren.fzuxiaoyoutong.adapter.NewsFragmentViewPagerAdapter;
import com.dalviren.fzuxiaoyoutong.bean.AllNewsData;
import com.dalviren.fzuxiaoyoutong.bean.HomeNew;
import com.dalviren.fzuxiaoyoutong.customview.CustomScrollView;
import com.dalviren.fzuxiaoyoutong.customview.SlidingTabView;
import com.dalviren.fzuxiaoyoutong.customview.WrapContentHeightViewPager;
import com.dalviren.fzuxiaoyoutong.framework.GlideImageLoader;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.DepthPageTransformer;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻首页：轮播图加多个新闻分类标签页
 * 顶部标签栏与中部标签栏的可见性随CustomScrollView的滚动回调切换
 */

public class HomeNewsFragment extends Fragment implements CustomScrollView.StopCall, SlidingTabView.ScrollViewListener{

    private static String TAG="HOMEACTIVITY";
    private View view;
    private NewsFragmentViewPagerAdapter newsPagerAdapter;
    private WrapContentHeightViewPager vp;

    private List<String> imgList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    private List<String> coverUrlList = new ArrayList<>();
    private Banner banner;
    private SlidingTabView slidingTabView;
    private SlidingTabView topSlidingTabView;
    private RelativeLayout topRl;
    private RelativeLayout centerRl;
    private XRefreshView xRefreshView;
    /**
     * Next page number to request for each category index. It starts at 1, is incremented in
     * setNewsListView after a non-empty page, and is reset to 1 on pull refresh and in
     * onActivityCreated for the current category.
     */
    private int[] beginIndex = {1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Sent as the pageSize query parameter on every category request.
     */
    private int pageSize = 10;
    /**
     * Index of the selected pager page. Refresh and load-more always act on this category;
     * onPageSelected updates it.
     */
    private int currentType = 0;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the fragment is detached, getContext can return null and the child pages are
            // gone, so late responses are dropped here.
            if (!isAdded())
                return;
            // 请求失败
            if (msg.what == -999) {
                // Both indicators are stopped so the user can pull again; whether load-more is
                // enabled is left unchanged.
                Toasty.normal(getContext(), "连接超时,请刷新重试", Toast.LENGTH_SHORT).show();
                xRefreshView.stopLoadMore();
                xRefreshView.stopRefresh();
                return;
            }
            // 消息码 = 类型 * 100 + 模式
            int type = msg.what / 100;
            // For example, 302 gives type 3 and mode 2, which appends to page 3; 800 gives type 8,
            // the banner; 900 gives type 9, showing the tab strip.
            int mode = msg.what % 100;
            switch (type) {
                // 添加新闻
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // getItem(type) relies on page index equal to category index. Mode 1 replaces
                    // the list and mode 2 appends; a page not yet added shows the stored data
                    // itself once its view is built.
                    NewsFragment newsFragment = (NewsFragment) newsPagerAdapter.getItem(type);
                    // 只有此页面创建了才去初始化ListView
                    if (newsFragment.isAdded() && mode == 1)
                            newsFragment.setNews();
                    else if (newsFragment.isAdded() && mode == 2)
                        newsFragment.addNews();
                    // The pager wraps its content, so its height is measured again after the list
                    // for that page changes.
                    vp.resetHeight(type);
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    // Load-more is switched on only after a page of data has arrived, so a pull-up
                    // cannot fire before the first page is loaded.
                    if (!xRefreshView.getPullLoadEnable())
                        xRefreshView.setPullLoadEnable(true);
                    break;
                // 设置轮播图
                case 8:
                    // msg.obj is the JSONArray sent by the cover request. The three lists are
                    // filled in step, so index i in each refers to the same story, which the
                    // banner click relies on.
                    JSONArray dataArray = (JSONArray) msg.obj;
                    try {
                        imgList.clear();
                        coverUrlList.clear();
                        titleList.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = (JSONObject) dataArray.get(i);
                            imgList.add(item.getString("coverPicUrl"));
                            coverUrlList.add(item.getString("url"));
                            titleList.add(item.getString("title"));
                        }
                        setBanner();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 设置更多菜单
                case 9:
                    // Sent after each successful category response, so the tab strip stays hidden
                    // until the first one arrives.
                    slidingTabView.setVisibility(View.VISIBLE);
                    if (!xRefreshView.getPullLoadEnable())
                        xRefreshView.setPullLoadEnable(true);
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is kept across onCreateView calls. The lookups and the scroll callback are set
        // only on the first inflation, and later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_homenews, container, false);
            centerRl = view.findViewById(R.id.center_rl);
            topRl = view.findViewById(R.id.top_rl);
            CustomScrollView myScrollView = view.findViewById(R.id.home_content_layout);
            // Registers this fragment as the StopCall, so stopSlide decides which tab strip copy
            // is visible.
            myScrollView.setCallback(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initNews runs every time this method runs and rebuilds the adapter and listeners. Then
        // page 1 of the current category and the banner data are requested.
        initNews();
        beginIndex[currentType] = 1;
        sendRequestWithokHttp(currentType, 1);
        sendNewsCoverRequestWithokHttp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared news store, so a new instance of this screen starts with every
        // category empty and fetches them again.
        AllNewsData.clear();
    }


    private void initNews() {
        xRefreshView = view.findViewById(R.id.home_layout);
        banner = view.findViewById(R.id.news_banner);

        // 配置XRefreshView
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setScrollBackDuration(1000);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Load-more is disabled while reloading. The current category goes back to page 1
                // and is fetched again with mode 1, which replaces its stored list, and the banner
                // is refetched too.
                if (xRefreshView.getPullLoadEnable())
                    xRefreshView.setPullLoadEnable(false);
                beginIndex[currentType] = 1;
                sendRequestWithokHttp(currentType, 1);
                sendNewsCoverRequestWithokHttp();
            }

            @Override
            public void onRefresh(boolean isPullDown) {

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // 加载更多
                sendRequestWithokHttp(currentType, 2);
            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });

        // 配置ViewPager
        vp = view.findViewById(R.id.news_pager);
        // 禁止viewpager的左右滑动,只允许手指选择
        vp.setNoScroll(true);
        // Old listeners are cleared first because initNews can run again on the same cached pager
        // view.
        vp.clearOnPageChangeListeners();
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager wraps its content, so its height is recomputed for the page being
                // scrolled over.
                vp.resetHeight(position);
            }

            @Override
            public void onPageSelected(int position) {
                // currentType changes first so refresh and load-more target the new page. A
                // category not yet loaded is fetched with its current beginIndex, which is still 1
                // until a non-empty page has arrived.
                currentType = position;
                xRefreshView.stopLoadMore();
                // 判断此类型是否已经加载, 如果加载了就不重新加载
                if (!AllNewsData.isValid(position)) {
                    if (xRefreshView.getPullLoadEnable())
                        xRefreshView.setPullLoadEnable(false);
                    sendRequestWithokHttp(position, 1);
                } else {
                    if (!xRefreshView.getPullLoadEnable())
                        xRefreshView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the initial height from the first page.
        vp.resetHeight(0);
        // Keeps up to four pages on each side of the current one alive, so their views and lists
        // are not rebuilt when the user returns to them.
        vp.setOffscreenPageLimit(4);

        // 配置更多菜单栏和滚动条
        slidingTabView = view.findViewById(R.id.news_screen_strip);
        topSlidingTabView = view.findViewById(R.id.newstop_screen_strip);
        slidingTabView.setOnScrollViewListener(this);
        topSlidingTabView.setOnScrollViewListener(this);
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        titles.add("校友会新闻");
        titles.add("公告栏");
        titles.add("校友动态");
        titles.add("捐资助学");
        titles.add("校友会大事记");
        titles.add("地方校友会");
        titles.add("校友纪念品");
        // Each of the seven pages gets typeId i, matching its index in titles and in the pager;
        // the handler's getItem(type) depends on this match.
        for (int i = 0; i < 7; i++) {
            Fragment fragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putInt("typeId", i);
            fragment.setArguments(args);
            fragmentList.add(fragment);
        }
        newsPagerAdapter = new NewsFragmentViewPagerAdapter(getChildFragmentManager(), fragmentList, titles);

        vp.setAdapter(newsPagerAdapter);
        //设置滑动动画
        vp.setPageTransformer(true, new DepthPageTransformer());
        //绑定
        slidingTabView.setViewPager(vp);
        // Both strips are bound to the same pager, so a tab selected in either one changes the
        // same page.
        topSlidingTabView.setViewPager(vp);

    }

    /**
     * Runs on the OkHttp callback thread before the handler message is sent, so the store is
     * filled when the page reads it. The counter advances only on a non-empty page: page 1 with 10
     * items sets beginIndex to 2, while an empty page leaves it unchanged, so the same page is
     * asked for again.
     */
    private void setNewsListView(int type, JSONArray dataArray, int lvStyle) {
        // 读取数据
        List<HomeNew> newList = new ArrayList<>();
        if (dataArray.length() != 0)
            beginIndex[type]++;

        for (int i = 0; i < dataArray.length(); i++) {
            try {
                JSONObject item = dataArray.getJSONObject(i);
                HomeNew hn = new HomeNew();
                hn.setId(item.getInt("id"));
                hn.setTypeId(item.getInt("typeId"));
                hn.setSendDate(item.getString("sendDate"));
                hn.setTitle(item.getString("title"));
                hn.setSendName(item.getString("sendName"));
                hn.setImageUrl(item.getString("coverImageUrl"));
                hn.setUrl(item.getString("url"));
                newList.add(hn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // lvStyle 1 replaces the stored list for the category and lvStyle 2 appends to it; any
        // other value parses the items but stores nothing.
        if (lvStyle == 1)
            AllNewsData.setNews(type, newList);
        else if (lvStyle == 2)
            AllNewsData.addNews(type, newList);
    }

    private void setBanner() {
        // With no stories, one local placeholder image is shown with clicks turned off.
        if (titleList.size() == 0 && imgList.size() == 0) {
            banner.setClickable(false);
            banner.setOnBannerListener(null);
            List<Integer> localList = new ArrayList<>();
            localList.add(R.drawable.default_activity_cover);
            banner.setImageLoader(new GlideImageLoader());
            banner.setImages(localList);
            banner.start();
        } else {
            banner.setImageLoader(new GlideImageLoader());
            banner.setBannerStyle(5);
            banner.setImages(imgList);
            banner.setBannerTitles(titleList);
            banner.setClickable(true);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                    // position indexes coverUrlList, which follows the same order as imgList.
                    intent.putExtra("url", coverUrlList.get(position));
                    startActivity(intent);
                }
            });
            banner.start();
        }
    }

    /**
     * Uses a client with default timeouts. The new thread only enqueues the call, and the callback
     * runs on an OkHttp thread. A non-zero status sends no message, so the banner stays as it was.
     */
    private void sendNewsCoverRequestWithokHttp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(URLStr.getNewsTop)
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
                            Log.i(TAG, responseData);
                            try {
                                JSONObject info = new JSONObject(responseData);
                                if (info.getInt("status") == 0) {
                                    JSONArray dataArray = info.getJSONArray("data");
                                    // The lists the banner reads are cleared and refilled in the
                                    // handler, on the main thread, from the array sent with 800.
                                    // 通知设置轮播图
                                    handler.sendMessage(handler.obtainMessage(800, dataArray));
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

    private void sendRequestWithokHttp(int type, int lvStyle) {
        // 新建线程发送请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Connect and write time out after 10 seconds and read after 20; a timeout arrives
                // in onFailure and becomes -999.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
                String suffix = URLStr.getNews + "?";
                // Maps page index to the typeId query value: 0 gives 2, 1 gives 1 (overridden
                // below), 2 gives 3 and 4 gives 5.
                int tid = type == 0 ? 2 : 1 + type;
                if (type == 1)
                    tid = 1;
                suffix += ("typeId=" + tid);
                // The page number is read when the request is built, so a load-more sent before
                // the previous response arrives asks for the same page.
                suffix += ("&page=" + beginIndex[type]);
                suffix += ("&pageSize=" + pageSize);
                Request request = new Request.Builder()
                        .url(suffix)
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
                        Log.i(TAG, responseData);
                        try {
                            JSONObject info = new JSONObject(responseData);
                            if (info.getInt("status") == 0) {
                                JSONArray dataArray = info.getJSONArray("data");
                                // 设置列表数据
                                setNewsListView(type, dataArray, lvStyle);
                                // 显示标签栏
                                handler.sendEmptyMessage(900);
                                // 刷新对应页面的列表
                                handler.sendEmptyMessage(type * 100 + lvStyle);
                            } else {
                                // A non-zero status or any parse error ends in -999, which stops
                                // both refresh indicators.
                                handler.sendEmptyMessage(-999);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-999);
                        }
                    }
                });
            }
        }).start();
    }

    // 为viewpager记录对应位置的页面视图
    public void setChildObjectForPosition(View childBlock, int mPosition) {
        // Called by each NewsFragment with its view, so the pager can measure that position's
        // height.
        vp.setObjectForPosition(childBlock, mPosition);
    }


    @Override
    public void stopSlide(boolean b) {
        // When b is true, the top copy of the strip is shown and the middle copy hidden; otherwise
        // the reverse.
        if (b) {
            topSlidingTabView.refreshDrawableState();
            centerRl.setVisibility(View.INVISIBLE);
            topRl.setVisibility(View.VISIBLE);
        } else {
            topRl.setVisibility(View.INVISIBLE);
            centerRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollChanged(SlidingTabView scrollView, int x, int y, int oldx, int oldy) {
        // Strips are compared by identity, and a scroll on either is copied to the other, so both
        // show the same tab range.
        if (scrollView == slidingTabView) {
            topSlidingTabView.scrollTo(x, y);
        } else if (scrollView == topSlidingTabView) {
            slidingTabView.scrollTo(x, y);
        }
    }
}
