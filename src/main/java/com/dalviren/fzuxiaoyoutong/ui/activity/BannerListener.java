/*
 * Banner click listener for the activity detail preview, which also holds the static preview
 * helper that BannerClickListener uses. Clicks are ignored while picPaths is empty. Otherwise each
 * path becomes an ImageInfo that serves as both the original and the thumbnail, and ImagePreview
 * opens at the clicked index.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.content.Context;

import com.youth.banner.listener.OnBannerListener;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.bean.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击预览页的图片：全屏查看
 */
class BannerListener implements OnBannerListener {
    private final ActivityDetailPreviewActivity activity;

    BannerListener(ActivityDetailPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnBannerClick(int position) {
        // The guard keeps the previewer from opening with an empty list.
        if (activity.picPaths.size() > 0) {
            preview(activity, activity.picPaths, position);
        }
    }

    /**
     * 全屏查看图片列表，从 position 开始
     */
    static void preview(Context context, List<String> paths, int position) {
        List<ImageInfo> imageInfoList = new ArrayList<>();
        for (String path : paths) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setOriginUrl(path);
            imageInfo.setThumbnailUrl(path);
            imageInfoList.add(imageInfo);
        }
        // A new ImageInfo list is built on every call, so the preview reflects paths as they are
        // at click time.
        ImagePreview.getInstance().setContext(context).setIndex(position).setImageInfoList(imageInfoList).start();
    }
}
