/*
 * Handles taps in the avatar-source bottom sheet: it checks the needed runtime permission, opens
 * the gallery or camera when it is granted, and always dismisses the sheet.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dalviren.fzuxiaoyoutong.R;

/**
 * 选择头像的底部框：相册（读写存储权限，请求码 1）、拍照（相机权限，请求码 2）、取消
 */
class PhotoPopupClickListener implements View.OnClickListener {
    private final MineSettingActivity activity;

    PhotoPopupClickListener(MineSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_album:
                // Without the storage permission the activity only asks for it, and the gallery is
                // not opened in the same tap.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 lets the activity's permission-result callback tell this
                    // request apart from the camera request.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    activity.openGallery();
                }
                break;
            case R.id.tv_camera:
                // Only the camera permission is checked, but the request below asks for both
                // camera and storage.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 2 identifies the camera case in the permission result.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    activity.openCamera();
                }
                break;
            // Any other view, such as the cancel entry, starts nothing.
            default:
                break;
        }
        // The sheet is dismissed on every path, including while a permission request is pending.
        activity.dismissPopup();
    }
}
