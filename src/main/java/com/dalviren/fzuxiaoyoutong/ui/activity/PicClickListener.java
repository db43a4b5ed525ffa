/*
 * Connects the new-activity form's picture grid to the activity: adding opens the photo dialog,
 * deleting removes a path and refreshes the grid.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import com.dalviren.fzuxiaoyoutong.adapter.PicSelectAdapter;

/**
 * 发布活动的图片格：添加时弹出拍照/相册选择，删除时移除该图片（删去封面后，剩下的第一张成为封面）
 */
class PicClickListener implements PicSelectAdapter.OnPicClickListener {
    private final InitiateNewActivity activity;

    PicClickListener(InitiateNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect() {
        activity.showPhotoDialog();
    }

    @Override
    public void onDelete(int position) {
        // The position is the grid index and must be a valid index into picPaths.
        activity.picPaths.remove(position);
        // The cover flag is cleared only when no pictures are left; otherwise whatever is now at
        // index 0 stays in the list as the first image.
        if (activity.picPaths.isEmpty()) {
            activity.picAdapter.setHasCover(false);
        }
        // The updated list is set back on the adapter before the refresh so the grid shows the
        // removal.
        activity.picAdapter.setData(activity.picPaths);
        activity.picAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPreview(int position) {
    }
}
