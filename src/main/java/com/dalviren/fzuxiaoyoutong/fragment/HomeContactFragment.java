/*
 * Sets up the contact page: a ViewPager with a single tab of alumni association contacts, and a
 * search box that other code reaches through the static getSearchView.
 */
package com.dalviren.fzuxiaoyoutong.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.ui.activity.AlumniCardActivity.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeContactFragment extends Fragment {
    View view;
    /**
     * 定义一个ViewPager
     */
    private ViewPager mViewPager;
    /**
     * Static, so every caller sees the box set by the most recent init; it is null until init has
     * run.
     */
    private static EditText mSearchView;
    private TabPagerAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once; later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_contact,container,false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        mViewPager = view.findViewById(R.id.contact_vp);

        /**
         * 初始化搜索框
         */
        mSearchView = view.findViewById(R.id.search_view);
        /**
         * 定义所有fragment存入list集合，fragment的名字和描述
         */
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        // Titles and fragments are paired by index, so a new tab needs an entry in both lists.
        titles.add("校友会");
        fragments.add(new AlumniAssociationContactFragment());

        // Uses the child fragment manager because the tab pages are nested inside this fragment.
        adapter = new TabPagerAdapter(getChildFragmentManager(),fragments,titles);
        mViewPager.setAdapter(adapter);


    }

    public static EditText getSearchView() {
        return mSearchView;
    }
}
