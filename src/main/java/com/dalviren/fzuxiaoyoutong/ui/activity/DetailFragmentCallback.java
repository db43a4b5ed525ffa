/*
 * Copies the share title, image path, image name and text reported by the detail fragment into
 * fields of the activity, where later sharing can read them.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import com.dalviren.fzuxiaoyoutong.fragment.enterprise.EnterpriseDetailFragment;

/**
 * 企业信息加载后，记下分享图片所需的内容
 */
class DetailFragmentCallback implements EnterpriseDetailFragment.Callback {
    private final EnterpriseDetailActivity activity;

    DetailFragmentCallback(EnterpriseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareData(String shareTitle, String imagePath, String imageName, String shareContent) {
        // Each call overwrites all four fields, so the most recent load wins.
        activity.shareTitle = shareTitle;
        activity.imagePath = imagePath;
        activity.imageName = imageName;
        activity.shareContent = shareContent;
    }
}
