/*
 * Supplies a ViewPager with a fixed list of fragments and their tab titles, both looked up by the
 * same position. The title list must be at least as long as the fragment list, because
 * getPageTitle is asked for every page counted by getCount.
 */
package com.dalviren.fzuxiaoyoutong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyActivityFragmentViewPagerAdater extends FragmentPagerAdapter {

    private List<Fragment> activitylist;

    private List<String> title;

    public MyActivityFragmentViewPagerAdater(FragmentManager fm, List<Fragment> activitylist, List<String> title) {
        super(fm);
        this.activitylist = activitylist;
        this.title=title;

    }

    @Override
    public Fragment getItem(int position) {
        return activitylist.get(position);
    }

    @Override
    public int getCount() {
        return activitylist.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title.get(position);
    }
}
