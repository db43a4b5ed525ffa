// Stand-in for BigImageViewPager (cc.shinichi.library): collects the preview's settings and starts
// ImagePreviewActivity, which reads them from here.
package cc.shinichi.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cc.shinichi.library.bean.ImageInfo;

public class ImagePreview {

    /** Which url of an ImageInfo is shown; without a strategy it is the original. */
    public enum LoadStrategy {
        AlwaysThumb
    }

    private static final ImagePreview INSTANCE = new ImagePreview();

    Context context;
    int index;
    List<ImageInfo> imageInfoList = new ArrayList<>();
    LoadStrategy loadStrategy;
    String folderName = "";
    int minScale = 1;
    int mediumScale = 3;
    int maxScale = 5;
    int zoomTransitionDuration = 200;
    boolean enableClickClose = true;
    boolean enableDragClose;
    boolean showCloseButton;
    int closeIconResId;
    boolean showDownButton = true;
    int downIconResId;
    boolean showIndicator = true;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageInfoList(List<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
        return this;
    }

    public ImagePreview setLoadStrategy(LoadStrategy loadStrategy) {
        this.loadStrategy = loadStrategy;
        return this;
    }

    /** Where the download button saves pictures. */
    public ImagePreview setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public ImagePreview setScaleLevel(int min, int medium, int max) {
        minScale = min;
        mediumScale = medium;
        maxScale = max;
        return this;
    }

    /** Milliseconds of the double-tap zoom. */
    public ImagePreview setZoomTransitionDuration(int duration) {
        zoomTransitionDuration = duration;
        return this;
    }

    public ImagePreview setEnableClickClose(boolean enableClickClose) {
        this.enableClickClose = enableClickClose;
        return this;
    }

    public ImagePreview setEnableDragClose(boolean enableDragClose) {
        this.enableDragClose = enableDragClose;
        return this;
    }

    public ImagePreview setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        return this;
    }

    public ImagePreview setCloseIconResId(int closeIconResId) {
        this.closeIconResId = closeIconResId;
        return this;
    }

    public ImagePreview setShowDownButton(boolean showDownButton) {
        this.showDownButton = showDownButton;
        return this;
    }

    public ImagePreview setDownIconResId(int downIconResId) {
        this.downIconResId = downIconResId;
        return this;
    }

    public ImagePreview setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        return this;
    }

    /**
     * Unlike the library's start, which throws IllegalArgumentException when no context or no
     * picture list was set, this stub checks neither the context nor the list nor the index, and
     * it also starts from a non-Activity context by adding FLAG_ACTIVITY_NEW_TASK.
     */
    public void start() {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        context = null;
    }

    String getUrl(int position) {
        ImageInfo info = imageInfoList.get(position);
        return loadStrategy == LoadStrategy.AlwaysThumb ? info.getThumbnailUrl() : info.getOriginUrl();
    }
}
