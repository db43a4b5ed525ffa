/*
 * Opens the tapped picture from the new-activity form full screen, starting at that position in
 * the path list.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

import com.dalviren.fzuxiaoyoutong.adapter.PicSelectAdapter;

/**
 * 点击已选图片：全屏查看
 */
class PicItemListener implements PicSelectAdapter.OnItemClickListener {
    private final InitiateNewActivity activity;

    PicItemListener(InitiateNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position, View view) {
        // BannerListener.preview receives the full list, so the viewer can page through the other
        // pictures.
        BannerListener.preview(activity, activity.picPaths, position);
    }
}
