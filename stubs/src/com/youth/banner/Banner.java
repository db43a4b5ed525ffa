// Stand-in for Banner 1.4 (com.youth.banner): a FrameLayout holding a support ViewPager that shows each
// image through the given ImageLoader, with the page's title and dots for the pages along the bottom,
// turns the pages every two seconds while it has more than one, and reports a click with the page index.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final int DELAY_TIME = 2000;

    private final ViewPager viewPager;
    private final LinearLayout bottomBar;
    private final TextView titleView;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    // 0 no indicator, 1 dots; the styles from 3 up also show the title (5: title and dots inside)
    private int bannerStyle = 1;
    private OnBannerListener listener;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // After the last page this goes back to page 0 by scrolling the pager backwards, while
            // Banner 1.4 adds padding pages at both ends so that the turn from last to first keeps
            // moving forward.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
            handler.postDelayed(this, DELAY_TIME);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int pad = dp(8);
        bottomBar = new LinearLayout(context);
        bottomBar.setPadding(pad, pad / 2, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        bottomBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        indicator = new LinearLayout(context);
        bottomBar.addView(indicator);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageInfo(position);
            }
        });
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images = imageUrls;
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the pages from what was set and starts turning them. */
    public Banner start() {
        handler.removeCallbacks(turnPage);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = imageLoader.createImageView(getContext());
                imageLoader.displayImage(getContext(), images.get(position), imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.OnBannerClick(position);
                        }
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        boolean showTitle = bannerStyle >= 3 && !titles.isEmpty();
        titleView.setVisibility(showTitle ? VISIBLE : GONE);
        bottomBar.setBackgroundColor(showTitle ? 0x66000000 : Color.TRANSPARENT);
        bottomBar.setGravity(showTitle ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
        indicator.removeAllViews();
        // Every style other than 0 gets dots here, whereas in Banner 1.4 styles 2 and 3 show the
        // page number (such as 1/5) instead of dots.
        if (bannerStyle != 0 && images.size() > 1) {
            for (int i = 0; i < images.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = dp(3);
                params.rightMargin = dp(3);
                indicator.addView(dot, params);
            }
        }
        showPageInfo(0);
        autoPlay();
        return this;
    }

    private void showPageInfo(int position) {
        if (position < titles.size()) {
            titleView.setText(titles.get(position));
        }
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(circle);
        }
    }

    private void autoPlay() {
        handler.removeCallbacks(turnPage);
        if (images.size() > 1) {
            handler.postDelayed(turnPage, DELAY_TIME);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // a finger on the banner holds the current page
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(turnPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            autoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        autoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
