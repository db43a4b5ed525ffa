// Stand-in for Banner 1.4 (com.youth.banner): the click callback of a banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** Called with the index of the clicked image in the list given to Banner.setImages. */
    void OnBannerClick(int position);
}
