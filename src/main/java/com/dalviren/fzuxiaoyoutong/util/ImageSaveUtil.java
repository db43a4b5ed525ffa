/*
 * Saves images to the public Pictures directory and opens the Umeng share panel. saveImage loads
 * the image with Glide on a background thread, writes it through saveBitmap, then returns to the
 * UI thread to toast and share the image link. share sends a page link after a storage permission
 * check. Both end in open, which shows the panel and toasts its result.
 */
package com.dalviren.fzuxiaoyoutong.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import es.dmoral.toasty.Toasty;

/**
 * 图片保存到相册，以及分享（友盟分享）
 */
public class ImageSaveUtil {

    /**
     * 保存图片到系统相册（Pictures 目录并通知媒体库），返回文件路径，失败返回 null
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures directory is created if missing, and a file with the same name is
        // overwritten, so repeated saves under one imageName keep a single file.
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writing to this public directory needs the storage write permission that callers
            // check before saving.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return null;
        }
        // The media scanner broadcast makes the new file show up in gallery apps without waiting
        // for a rescan.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getPath();
    }

    /**
     * 下载图片（网址或本地路径）保存到相册，再以 shareTitle、shareContent 分享该图片
     */
    public static void saveImage(final Activity activity, final String imagePath, final String imageName,
                                 final String shareTitle, final String shareContent) {
        // Glide's submit().get() blocks until the image is loaded, so the load and the file write
        // run on a new thread instead of the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    Bitmap bitmap = Glide.with(activity.getApplicationContext()).asBitmap().load(imagePath).submit().get();
                    path = saveBitmap(activity, bitmap, imageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean saved = path != null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!saved) {
                            Toasty.normal(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toasty.normal(activity, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                        // Both the shared link and its thumbnail are imagePath, so the share
                        // points at the image itself; it is only shared after a successful save.
                        UMWeb web = new UMWeb(imagePath);
                        web.setTitle(shareTitle);
                        web.setDescription(shareContent);
                        web.setThumb(new UMImage(activity, imagePath));
                        open(activity, web);
                    }
                });
            }
        }).start();
    }

    /**
     * 分享链接；没有读写SD卡权限时先申请（请求码 1，由调用的 Activity 在授权后再次调用）
     */
    public static void share(Activity activity, String shareTitle, String title, String address, String shareUrl) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        // Example: a title of "Alumni day" and an address of "Gym" give the description "Alumni
        // day Gym", while shareTitle becomes the link title.
        web.setDescription(title + " " + address);
        open(activity, web);
    }

    private static void open(final Activity activity, UMWeb web) {
        // The panel lists QQ, Qzone, WeChat, WeChat Moments and Sina Weibo in that order. Success
        // shows a long toast and an error a short one; start and cancel show nothing.
        new ShareAction(activity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toasty.normal(activity, "分享成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toasty.normal(activity, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                }).open();
    }
}
