// Stand-in for Umeng share (com.umeng.socialize), with no share service behind it: open() shares the
// media to the first platform of the display list by recording it (lastShare, and the log) and
// reporting onStart then onResult to the callback on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** The last share made. */
    public static volatile ShareAction lastShare;

    private final Activity activity;
    private UMWeb media;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener callback;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open() {
        platform = displayList[0];
        lastShare = this;
        Log.i("ShareAction", activity.getClass().getSimpleName() + " shares to " + platform + ": " + media);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart(platform);
                    callback.onResult(platform);
                }
            }
        });
    }

    public UMWeb getMedia() {
        return media;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }
}
