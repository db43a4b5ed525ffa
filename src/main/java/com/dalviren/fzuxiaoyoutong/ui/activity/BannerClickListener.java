/*
 * Banner click listener for the enterprise preview that opens all of activity.picPaths full screen
 * at the clicked position, through BannerListener.preview.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import com.youth.banner.listener.OnBannerListener;

/**
 * 点击资讯预览页的图片：全屏查看
 */
class BannerClickListener implements OnBannerListener {
    private final EnterpriseActivityPreviewActivity activity;

    BannerClickListener(EnterpriseActivityPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnBannerClick(int position) {
        BannerListener.preview(activity, activity.picPaths, position);
    }
}
