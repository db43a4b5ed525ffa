// Stand-in for Banner 1.4 (com.youth.banner): the app's hook that puts one banner image into a view.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads path (a url, a drawable id, ...) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view Banner creates for each page. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
