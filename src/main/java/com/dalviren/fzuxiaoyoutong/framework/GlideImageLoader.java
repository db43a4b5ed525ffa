/*
 * Loads banner images with Glide into the given ImageView, passing path to Glide as given and
 * showing the default activity cover if the load fails.
 */
package com.dalviren.fzuxiaoyoutong.framework;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalviren.fzuxiaoyoutong.R;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        RequestOptions options = new RequestOptions().
                error(R.drawable.default_activity_cover);
        Glide.with(context).load(path).apply(options).into(imageView);
    }

}
