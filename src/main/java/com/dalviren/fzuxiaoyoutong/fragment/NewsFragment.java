/*
 * Shows one news category inside HomeNewsFragment's pager, reading its list from AllNewsData by
 * typeId. The view is built once and registered with the parent. The parent's handler calls
 * setNews for a first page and addNews for more pages. If data for the category is already stored
 * when the view is first built, it is shown at once.
 */
package com.dalviren.fzuxiaoyoutong.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.adapter.HomeNewsAdapter;
import com.dalviren.fzuxiaoyoutong.bean.AllNewsData;
import com.dalviren.fzuxiaoyoutong.bean.HomeNew;

import java.util.List;

public class NewsFragment extends Fragment {

    /**
     * Read from the "typeId" argument and left at 0 without arguments; it selects both the stored
     * list and the pager position.
     */
    int typeId = 0;
    private View view;
    private ListView newsListView;
    private ProgressBar progressBar;
    private HomeNewsAdapter homeNewsAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            typeId = args.getInt("typeId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_news, container, false);
            newsListView = view.findViewById(R.id.news_list);
            progressBar = view.findViewById(R.id.news_loading);
            // 第一个页面一启动完成
            if (typeId == 0)
                progressBar.setVisibility(View.INVISIBLE);
            // 把页面视图交给父Fragment的ViewPager
            ((HomeNewsFragment) getParentFragment()).setChildObjectForPosition(view, typeId);
            // 数据先于页面到达时，页面建好后立即显示
            if (!AllNewsData.getNews(typeId).isEmpty())
                setNews();
        } else {
            // A cached view may still sit in its old container and must be removed before it is
            // returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    public void setNews() {
        // Each call builds a new adapter over the current stored list and replaces the previous
        // one.
        List<HomeNew> dataList = AllNewsData.getNews(typeId);
        homeNewsAdapter = new HomeNewsAdapter(getActivity(), dataList);
        newsListView.setAdapter(homeNewsAdapter);

        progressBar.setVisibility(View.INVISIBLE);
        newsListView.setVisibility(View.VISIBLE);
    }

    public void addNews() {
        try {
            // Nothing happens when setNews has not run yet, because no adapter exists.
            if (homeNewsAdapter != null)
                homeNewsAdapter.notifyDataSetChanged();
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView() {
        return view;
    }

}
