/*
 * Handles the two buttons of the share popup for a card bitmap. The album button saves the image
 * under a time-stamped name. The share button saves it under a fixed name, wraps the file in a
 * content URI through FileProvider and opens a chooser with request code 101. The popup closes
 * after every click, including clicks on unmatched ids.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.util.ImageSaveUtil;

import java.io.File;

import es.dmoral.toasty.Toasty;

/**
 * 校友卡分享框：保存卡片图片到相册，或把卡片图片分享出去（分享完成回到 onActivityResult 的 101）
 */
class AlumniShareDialogClickListener implements View.OnClickListener {
    private final AlumniCardActivity activity;
    private final Bitmap bitmap;

    AlumniShareDialogClickListener(AlumniCardActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_album: {
                // The millisecond suffix gives each album save a different name.
                String path = ImageSaveUtil.saveBitmap(activity, bitmap, "alumni_card_" + System.currentTimeMillis());
                Toasty.normal(activity, path == null ? "保存失败" : "已保存到相册").show();
                break;
            }
            case R.id.tv_camera: {
                // Uses a fixed name, unlike the album save.
                String path = ImageSaveUtil.saveBitmap(activity, bitmap, "alumni_card");
                if (path == null) {
                    Toasty.normal(activity, "分享失败").show();
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(activity, "com.dalviren.fzuxiaoyoutong.provider", new File(path)));
                // The read grant lets the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(Intent.createChooser(intent, "分享校友卡"), 101);
                break;
            }
            default:
                break;
        }
        activity.dismissSharePopup();
    }
}
