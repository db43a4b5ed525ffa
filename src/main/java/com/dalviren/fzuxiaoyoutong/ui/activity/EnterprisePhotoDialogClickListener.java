/*
 * Handles taps in the image-source popup of the news editor: album opens the picker, camera takes
 * a photo, and the popup is closed afterwards.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;

import com.dalviren.fzuxiaoyoutong.R;

/**
 * 选图弹窗：相册、拍照或取消，然后关闭弹窗
 */
class EnterprisePhotoDialogClickListener implements View.OnClickListener {
    private final EnterpriseNewActivityActivity activity;

    EnterprisePhotoDialogClickListener(EnterpriseNewActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any other id, such as the cancel entry, starts nothing.
        switch (v.getId()) {
            case R.id.tv_album:
                activity.pickImage();
                break;
            case R.id.tv_camera:
                activity.takePhoto();
                break;
        }
        // The popup is dismissed in every case, including after the album or camera branch.
        activity.dismissPopup();
    }
}
