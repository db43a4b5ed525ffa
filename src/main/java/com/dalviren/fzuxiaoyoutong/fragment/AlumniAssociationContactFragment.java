/*
 * Shows the alumni association directory. It fetches the list with HttpUtil.getRequestWithokHttp,
 * and the reply arrives at the handler, which parses it into AlumniAssociationContactBean objects,
 * stores them in the AlumniAssociationContactLab singleton and passes them to refresh. refresh
 * rebinds the adapter, the pinyin sticky headers and the letter index bar. Pull-to-refresh repeats
 * the first request made in init. The shared search box filters the lab's contacts by name and
 * sends the result through the same refresh.
 */
package com.dalviren.fzuxiaoyoutong.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.ActivityCollector;
import com.dalviren.fzuxiaoyoutong.activity.FirstLevelCertificationActivity;
import com.dalviren.fzuxiaoyoutong.adapter.AlumniAssociationContactAdapter;
import com.dalviren.fzuxiaoyoutong.bean.AlumniAssociationContactBean;
import com.dalviren.fzuxiaoyoutong.bean.AlumniAssociationContactLab;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qdx.indexbarlayout.IndexBar;
import qdx.indexbarlayout.IndexLayout;
import qdx.stickyheaderdecoration.NormalDecoration;

/**
 * 校友会通讯录界面
 */
public class AlumniAssociationContactFragment extends Fragment {
    private static String TAG = "AlumniAssociationContactFragment";
    private View view;
    /**
     * Gathers the beans parsed by the handler before they are handed to the lab; its size also
     * bounds the loop in the index listener.
     */
    private List<AlumniAssociationContactBean> mContacts = new ArrayList<>();
    private XRefreshView xRefreshView;
    private AlumniAssociationContactAdapter adapter;
    private RecyclerView mRecyclerView;
    private IndexLayout mIndexLayout;
    private EditText mSearchView;
    /**
     * Index letters for the list last shown, from AlumniAssociationContactLab.getIndex, used both
     * for the index bar and for getIndexMap.
     */
    private List<String> index;
    private SharedPreferences sp;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_alumni_association_contact, container, false);
        // Kept for the handler's toasts and the Pinyin dictionary set up in refresh, which both
        // run after this method.
        mContext = view.getContext();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Level defaults to 0 when nothing is stored. At level 0 the certification screen is
        // started, but init still runs, so this fragment loads its list anyway.
        if (sp.getInt("level", 0) == 0) {
            startActivity(new Intent(getActivity(), FirstLevelCertificationActivity.class));
        }
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mIndexLayout = view.findViewById(R.id.alumni_association_contact_index_layout);
        mRecyclerView = view.findViewById(R.id.alumni_association_contact_rv);
        // The search field belongs to HomeContactFragment. This fragment only adds a watcher to
        // it, so it must be non-null when init runs.
        mSearchView = HomeContactFragment.getSearchView();
        xRefreshView = view.findViewById(R.id.alumni_association_contact_index_refresh);
        // 关闭上拉加载
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setScrollBackDuration(1000);
        // 关闭自动加载更多
        xRefreshView.setAutoLoadMore(false);
        // 开启横向滑动
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Pulling down sends the same request as init. The handler stops the spinner in
                // every branch except -1.
                HttpUtil.getRequestWithokHttp(URLStr.getXiaoYouHuiList, handler);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }

            @Override
            public void onRefresh(boolean isPullDown) {
            }

            @Override
            public void onRelease(float direction) {
            }
        });
        // The handler is built on the main thread's looper, so the reply cannot be handled until
        // init returns. The adapter below is therefore always set before refresh uses it.
        HttpUtil.getRequestWithokHttp(URLStr.getXiaoYouHuiList, handler);
        // The adapter starts with whatever the lab holds at this point; the handler replaces it
        // once the reply is parsed.
        adapter = new AlumniAssociationContactAdapter(getContext(), AlumniAssociationContactLab.get().getContacts());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //设置adapter
        mRecyclerView.setAdapter(adapter);
        //设置搜索的监听器
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // resetOnSearch is called on the lab on every change, before filtering.
                AlumniAssociationContactLab.get().resetOnSearch();
                List<AlumniAssociationContactBean> newData = new ArrayList<>();
                // Blank or whitespace-only text shows a copy of all contacts. Otherwise the match
                // is a case-sensitive substring test on the trimmed text. For example, " 福州 "
                // keeps each name that contains 福州.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    newData = new ArrayList<>(AlumniAssociationContactLab.get().getContacts());
                } else {
                    for (AlumniAssociationContactBean mContact : AlumniAssociationContactLab.get().getContacts()) {
                        if (mContact.getName().contains(s.toString().trim())){
                            newData.add(mContact);
                        }
                    }
                }
                refresh(newData);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 滚动到某个位置
     */
    private void moveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        // Example: if items 5 to 12 are visible and n is 8, the second branch scrolls child 3 (8 -
        // 5) so that its top sits 100 px below the list's top. The first and last branches only
        // make n visible.
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            mRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            // getTop()当前项顶部于RecyclerView顶部的高度
            int top = mRecyclerView.getChildAt(n - firstItem).getTop() - 100;
            mRecyclerView.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            mRecyclerView.scrollToPosition(n);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // Clearing the text goes through the watcher from init, which refreshes
                        // with the unfiltered lab data before the new data is parsed.
                        mSearchView.setText("");
                        AlumniAssociationContactLab.get().reset();
                        // Every field read with getString() is required. If any is missing, a
                        // JSONException skips the refresh; the catch below stops the spinner.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // 解析数据
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            mContacts.add(new AlumniAssociationContactBean(object.getString("id"),
                                    object.getString("uid"), object.getString("name"),
                                    object.getString("foundingTime"), object.getString("address"),
                                    object.getString("qqGroup"), object.getString("weixinPublicNumber"),
                                    object.getString("contactPerson"), object.getString("president"),
                                    object.getString("secretary"), object.getString("contactPhone"),
                                    object.getString("summary"), object.getString("xyhPicId"),
                                    object.getString("xyhPicDiskName")));
                        }
                        // 将解析到的数据存放到AlumniAssociationContactLab单例对象里面
                        AlumniAssociationContactLab.get().setContacts(mContacts);

                        refresh(AlumniAssociationContactLab.get().getContacts());
                        xRefreshView.stopLoadMore();
                        xRefreshView.stopRefresh();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        xRefreshView.stopLoadMore();
                        xRefreshView.stopRefresh();
                    }
                    break;
                // This branch leaves the refresh spinner running.
                case -1:
                    // 不做处理
                    break;
                case 1001:
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    Toasty.normal(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                case -999:
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    Toasty.normal(mContext, "连接超时,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case 403:
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    Toasty.normal(mContext, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                    // Uses the application context, so the logout does not depend on this
                    // fragment's activity staying alive.
                    ActivityCollector.logout(getActivity().getApplicationContext());
                    break;
                case 500:
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    Toasty.normal(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    Toasty.normal(mContext, "未知错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 刷新界面
     */
    private void refresh(List<AlumniAssociationContactBean> list) {
        adapter.setContacts(list);
        adapter.notifyDataSetChanged();
        // Recomputed for each list passed in, so a filtered search also gets a matching index bar.
        index = AlumniAssociationContactLab.getIndex(list);
        //初始化中文转拼音，加入城市词典
        Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(mContext)));
        //悬浮的分组标题，使用框架提供的Decoration
        NormalDecoration mDecoration = new NormalDecoration() {
            //悬浮标题显示每个item名称拼音的首字母，不是字母时显示"#"
            @Override
            public String getHeaderName(int pos) {
                // Takes the first letter of the uppercased pinyin. For example, a name that starts
                // with a digit gives "3", which is not uppercase, so it is grouped under "#".
                String name = Pinyin.toPinyin(list.get(pos).getName(), "").toUpperCase().substring(0, 1);
                if (Character.isUpperCase(name.charAt(0))) {
                    return name;
                } else {
                    return "#";
                }
            }
        };
        //设置悬浮标题的高度
        mDecoration.setHeaderHeight(100);
        // indexMap is built once, when the listener is created, from this refresh's index. Each
        // refresh replaces the listener.
        mIndexLayout.getIndexBar().setIndexChangeListener(new IndexBar.IndexChangeListener() {
            int[] indexMap = AlumniAssociationContactLab.getIndexMap(index);

            @Override
            public void indexChanged(String tag) {
                int position = 0;
                for (int i = 0; i < mContacts.size(); i++) {
                    if (tag.equals("#")) {
                        // Slot 0 of indexMap is for "#", and slots 1 to 26 are for A to Z: "C"
                        // gives 'C' - 'A' + 1 = 3.
                        position = indexMap[0];
                    } else {
                        position = indexMap[tag.charAt(0) - 'A' + 1];
                    }
                }
                // The mapped adapter position is scrolled into view. If mContacts is empty,
                // position stays 0.
                moveToPosition((LinearLayoutManager) mRecyclerView.getLayoutManager(), mRecyclerView, position);
            }
        });
        // 设置索引表
        mIndexLayout.getIndexBar().setIndexsList(index);
        // 设置索引条的高度比例
        mIndexLayout.setIndexBarHeightRatio(0.9f);
        // Each refresh builds a new decoration tied to the new list. Removing the one at index 0
        // first stops stale headers from stacking.
        if (mRecyclerView.getItemDecorationCount() != 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }
        mRecyclerView.addItemDecoration(mDecoration);
    }
}
