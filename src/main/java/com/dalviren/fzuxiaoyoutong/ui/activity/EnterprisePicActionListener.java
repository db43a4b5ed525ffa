/*
 * Connects the news editor's picture grid to the activity: adding opens the source popup, deleting
 * removes a path and refreshes the grid.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import com.dalviren.fzuxiaoyoutong.adapter.PicSelectAdapter;

/**
 * 资讯图片：添加时弹出相册/拍照，删除封面后重新选封面
 */
class EnterprisePicActionListener implements PicSelectAdapter.OnPictureActionListener {
    private final EnterpriseNewActivityActivity activity;

    EnterprisePicActionListener(EnterpriseNewActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect() {
        activity.showPhotoDialog();
    }

    @Override
    public void onDelete(int position) {
        // Index 0 holds the cover, so the following checks decide whether a cover is still
        // selected.
        activity.picPaths.remove(position);
        if (position == 0) {
            // After the cover is removed the adapter no longer counts any image as the cover; the
            // next first image is not promoted automatically here.
            activity.picAdapter.setCoverSelected(false);
        }
        // The updated list is set back on the adapter before the refresh so the grid reflects the
        // removal.
        activity.picAdapter.setPicList(activity.picPaths);
        activity.picAdapter.notifyPicsChanged();
    }

    @Override
    public void onPreview(int position) {
    }
}
