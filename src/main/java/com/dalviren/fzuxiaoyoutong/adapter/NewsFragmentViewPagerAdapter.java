/*
 * Supplies a ViewPager with news fragments and their tab titles by position. The page count comes
 * from the fragment list alone, so every page needs a title at the same index.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class NewsFragmentViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> newslist;
    private List<String> title;

    public NewsFragmentViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> news, List<String> title) {
        super(fragmentManager);
        this.newslist=news;
        this.title=title;
    }

    @Override
    public Fragment getItem(int i) {   //返回对应位置的fragment
        return newslist.get(i);
    }

    @Override
    public int getCount() {
        return newslist.size(); //viewpager中fragment的个数
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title.get(position);
    }

    /**
     * This only delegates to FragmentPagerAdapter, which reuses a fragment already added for this
     * position and otherwise adds the one returned by getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
