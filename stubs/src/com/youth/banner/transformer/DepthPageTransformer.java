// Stand-in for Banner 1.4 (com.youth.banner): a support ViewPager page transformer in which the page
// leaving to the right fades out and shrinks behind the page coming in.
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            // off screen
            page.setAlpha(0f);
        } else if (position <= 0) {
            // the page moving out to the left, or the one shown: moves as usual
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // the page on the right: stays in place (against the pager's slide), fades and shrinks
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
