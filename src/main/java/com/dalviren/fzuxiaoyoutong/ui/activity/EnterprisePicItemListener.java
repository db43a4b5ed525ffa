/*
 * Opens the tapped news image full screen, passing the whole path list so the viewer can start at
 * that image.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

import com.dalviren.fzuxiaoyoutong.adapter.PicSelectAdapter;

/**
 * 点击已选的资讯图片：全屏查看
 */
class EnterprisePicItemListener implements PicSelectAdapter.OnItemClickListener {
    private final EnterpriseNewActivityActivity activity;

    EnterprisePicItemListener(EnterpriseNewActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position, View view) {
        // The position is the grid index, which matches the index in picPaths.
        BannerListener.preview(activity, activity.picPaths, position);
    }
}
