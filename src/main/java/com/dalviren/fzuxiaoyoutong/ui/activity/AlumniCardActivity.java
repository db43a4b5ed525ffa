/*
 * Shows the user's alumni cards as swipeable pages under a sliding tab bar, with one fixed
 * physical-card page always added last. onCreate closes the screen when the stored level is 0.
 * Otherwise it shows a non-cancelable loading dialog and requests getInfoByToken with the stored
 * token, passing handler along. initViews builds one page per entry in alumniCards and then
 * dismisses that dialog, so the list must be filled before it runs. showShareDialog and
 * dismissSharePopup handle a bottom popup for saving or sharing a card bitmap.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.Toolbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.bean.AlumniCardBean;
import com.dalviren.fzuxiaoyoutong.customview.SlidingTabView;
import com.dalviren.fzuxiaoyoutong.widget.loading.LoadingHelper;
import com.dalviren.fzuxiaoyoutong.module.fragment.AlumniCardFragment;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;
import com.dalviren.fzuxiaoyoutong.util.HttpUtil;
import com.youth.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示校友卡，有几张就生成几张卡
 */
public class AlumniCardActivity extends BaseActivity implements SlidingTabView.OnScrollViewListener {
    private SharedPreferences preferences = null;
    String accessToken;
    /**
     * initViews reads this list; while it is empty only the physical-card page appears.
     */
    List<AlumniCardBean> alumniCards = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler handler = new AlumniHandler(this);
    private SlidingTabView slidingTabView;
    private LoadingHelper loadingHelper;
    private ViewPager viewPager;


    private Toolbar toolbar;

    /**
     * 初始化控件
     */
    final void initViews() {
        // 一些布局加载
        toolbar = findViewById(R.id.alumni_card_title);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new AlumniBackListener(AlumniCardActivity.this));
        // slidingTab上在viewPager上的Fragment 集合
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Each card becomes a page whose tab title is its identityauth value, so fragments and
        // titles stay index-aligned.
        for (int i = 0; i < alumniCards.size(); i++) {
            AlumniCardBean alumniCard = alumniCards.get(i);
            fragments.add(AlumniCardFragment.newInstance(alumniCard.getName(), alumniCard.getCollage(), alumniCard.getStunum(), alumniCard.getHeadUrl(), alumniCard.getGrade(), alumniCard.getIdentityauth(), alumniCard.getGender()));
            titles.add(alumniCard.getIdentityauth());
        }
        // Built from the AlumniCardFragment class in the other package, not the one used above.
        fragments.add(new com.dalviren.fzuxiaoyoutong.fragment.AlumniCardFragment());
        titles.add("校友实体卡");
        // 设置上方滑动展示的Fragment
        viewPager = findViewById(R.id.alumni_card_pager);
        TabPagerAdapter mAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // Keeps up to three pages on each side of the current one alive instead of rebuilding them
        // on swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.setAdapter(mAdapter);
        // Bound after the adapter is set, so the tab view sees the full page list.
        slidingTabView.setViewPager(viewPager);
        // The loading dialog opened in onCreate closes only once the pages exist.
        loadingHelper.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @android.support.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 101 shows 分享成功, whatever resultCode is.
        if (requestCode == 101) {
            es.dmoral.toasty.Toasty.normal(AlumniCardActivity.this, "分享成功").show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alumni_card_apply);
        preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        accessToken = preferences.getString("access_token", "");
        // 判断是否已经认证成功了
        int level = preferences.getInt("level", 0);
        // Level 0, also the default when nothing is stored, means no verified identity. The return
        // stops the view setup and the request after finish().
        if (level == 0) {
            es.dmoral.toasty.Toasty.normal(getApplicationContext(), "您暂未认证校友身份", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        slidingTabView = findViewById(R.id.alumni_card_sliding_view);
        slidingTabView.setOnScrollViewListener(AlumniCardActivity.this);
        slidingTabView.setOnPageChangeListener(new AlumniPageChangeListener(AlumniCardActivity.this));
        loadingHelper = new LoadingHelper(AlumniCardActivity.this);
        loadingHelper.show();
        // The dialog cannot be cancelled, so it stays until initViews dismisses it.
        loadingHelper.setCancelable(false);
        // 获取校友信息，以便生成卡牌
        HttpUtil.get(URLStr.getInfoByToken, accessToken, handler);
    }


    /**
     * Required by SlidingTabView.OnScrollViewListener; scroll changes are ignored.
     */
    @Override
    public void onScrollChanged(SlidingTabView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }

    /**
     * Overridden with no action.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * 供上方忽略式展示的滑动式卡片使用
     */
    public static class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        /**
         * Both lists are held by reference and indexed by the same position, so they must have
         * equal length.
         */
        private List<Fragment> fragments;
        private List<String> titles;

        public TabPagerAdapter(android.support.v4.app.FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
            super(fragmentManager);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * 弹出底部框选择分享
     */
    private PopupWindow sharePopup;

    /**
     * Does nothing when no popup exists or it is already hidden; clearing the field lets
     * showShareDialog build a fresh one next time.
     */
    public void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            sharePopup = null;
        }
    }

    /**
     * Builds a new popup on every call and routes the save, share and cancel rows to one listener
     * that carries the bitmap.
     */
    public void showShareDialog(Bitmap bitmap) {
        View dialog = View.inflate(AlumniCardActivity.this, R.layout.layout_bottom_dialog, null);
        TextView save = dialog.findViewById(R.id.tv_album);
        TextView share = dialog.findViewById(R.id.tv_camera);
        TextView cancel = dialog.findViewById(R.id.tv_cancel);
        // 设置按钮文字
        save.setText("保存");
        share.setText("分享");
        sharePopup = new PopupWindow(dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background is set so that touches outside can dismiss the popup.
        sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window to half opacity while the popup is shown.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        sharePopup.setOnDismissListener(new WindowAlphaRestoreListener(AlumniCardActivity.this));
        sharePopup.setAnimationStyle(R.style.main_menu_photo_anim);
        // 设置Popwindow显示位置（从底部弹出）
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The listeners are attached after showing; all three rows share this single instance.
        AlumniShareDialogClickListener listener = new AlumniShareDialogClickListener(AlumniCardActivity.this, bitmap);
        save.setOnClickListener(listener);
        share.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
    }
}
