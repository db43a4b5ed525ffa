/*
 * Page-change listener whose three callbacks do nothing. The constructor takes the activity but
 * keeps no reference to it.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.support.v4.view.ViewPager;

/**
 * 校友卡翻页：标签栏自己跟随页面，这里无需处理
 */
class AlumniPageChangeListener implements ViewPager.OnPageChangeListener {
    AlumniPageChangeListener(AlumniCardActivity activity) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
