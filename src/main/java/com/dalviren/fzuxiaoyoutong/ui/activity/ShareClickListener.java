/*
 * Handles the share button on the enterprise detail screen. Without storage write permission, a
 * click only requests it with request code 1 and does nothing else. With the permission, the click
 * saves and shares the screen's image.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dalviren.fzuxiaoyoutong.util.ImageSaveUtil;

/**
 * 分享企业图片：没有读写SD卡权限时先申请（请求码 1，授权结果由 EnterpriseDetailActivity 处理）
 */
class ShareClickListener implements View.OnClickListener {
    private final EnterpriseDetailActivity activity;

    ShareClickListener(EnterpriseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            // The share title passed here is a single space, and the description is the activity's
            // shareContent.
            ImageSaveUtil.saveImage(activity, activity.imagePath, activity.imageName, " ", activity.shareContent);
        }
    }
}
