/*
 * Shows two card pages, the alumni card and the one-card, in a swipeable pager. A sliding tab
 * strip sits above the pager, and the toolbar's back icon closes the screen. init builds matching
 * fragment and title lists, hands them to TabPagerAdapter, and sets a depth transition between
 * pages. It then links the tab strip to the pager. The toolbar's menu is inflated from
 * card_manage_menu.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.ui.activity.AlumniCardActivity.TabPagerAdapter;
import com.dalviren.fzuxiaoyoutong.customview.SlidingTabView;
import com.dalviren.fzuxiaoyoutong.fragment.AlumniCardFragment;
import com.dalviren.fzuxiaoyoutong.fragment.OneCardSolutionFragment;
import com.youth.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片管理Activity
 * （校友卡和一卡通）
 */

public class CardManageActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private SlidingTabView mSlidingTabView;
    /**
     * Adapter class reused from AlumniCardActivity; it receives the fragment list and the title
     * list together.
     */
    private TabPagerAdapter pagerAdapter;
    private ViewPager vp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_manage);
        init();
    }

    private void init() {
        mToolbar = findViewById(R.id.card_manage_title);
        setSupportActionBar(mToolbar);
        // The toolbar is the action bar, so its default title text is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSlidingTabView = findViewById(R.id.card_manage_slidingtab);
        /**以下为界面的slidingtab处理*/

        //创建fragment集合和标题集合
        List<Fragment> list = new ArrayList<Fragment>();
        // Titles pair with fragments by index: 0 is the alumni card and 1 is the one-card. Both
        // lists must keep the same order and size.
        List<String> title = new ArrayList<String>();
        title.add("校友卡");
        title.add("一卡通");

        //创建两个fragment
        Fragment alumniCardFragment = new AlumniCardFragment();
        Fragment oneCardFragment = new OneCardSolutionFragment();
        //添加到fragment的集合中
        list.add(alumniCardFragment);
        // Adding them in the same order as the titles keeps each tab label on its page.
        list.add(oneCardFragment);

        vp = findViewById(R.id.card_manage_slidingtab_pager);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //预先加载的页面数
        vp.setOffscreenPageLimit(2);

        //创建适配器
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), list, title);
        // The adapter is set before the transformer and the tab strip link, so both act on a pager
        // that already has its two pages.
        vp.setAdapter(pagerAdapter);

        //切换动画效果
        vp.setPageTransformer(true, new DepthPageTransformer());

        // Linked last, once the pager has its adapter and pages.
        mSlidingTabView.setViewPager(vp);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.card_manage_menu, menu);
        // Inflates the menu, then defers to the superclass for the return value.
        return super.onCreateOptionsMenu(menu);
    }
}
