// Stand-in for Umeng share (com.umeng.socialize): an image attached to a share, from a drawable or a url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final Object source;

    public UMImage(Context context, int resId) {
        source = resId;
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    @Override
    public String toString() {
        return String.valueOf(source);
    }
}
