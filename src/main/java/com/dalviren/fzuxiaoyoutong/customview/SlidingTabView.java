/*
 * Builds one TextView tab per page of a ViewPager's adapter inside a horizontal LinearLayout and
 * keeps tab colours, strip scroll and a drawn underline in step with the pager. An inner
 * PageListener records the page position and offset while paging, scrolls the strip so the active
 * tab sits near the middle, and invalidates so onDraw slides the indicator between tabs. Page
 * events are forwarded to an optional delegate, and the strip's own scroll changes go to a
 * ScrollViewListener. setViewPager must run before any tab click or page event, since both use
 * pager.
 */
package com.dalviren.fzuxiaoyoutong.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.R;

/**
 * 可横向滑动的标签栏：标签取自ViewPager适配器的页面标题，点击标签切换页面，
 * 当前标签下方画指示条并随页面滑动；自身滚动时通知监听者，以便两条标签栏同步
 */
public class SlidingTabView extends HorizontalScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(SlidingTabView scrollView, int x, int y, int oldx, int oldy);
    }

    /**
     * Adds no methods; either interface type can be passed to setOnScrollViewListener.
     */
    public interface OnScrollViewListener extends ScrollViewListener {
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private ScrollViewListener scrollViewListener;
    /**
     * Index of the page at the left during a swipe. currentPositionOffset is the 0 to 1 fraction
     * of the way toward the next page.
     */
    private int currentPosition;
    private float currentPositionOffset;

    public SlidingTabView(Context context) {
        this(context, null);
    }

    public SlidingTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the container to full width when the tabs are narrow, which lets the weight-1
        // tabs share the space.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw by default; without this line the indicator would never be
        // painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container is the only child, as a HorizontalScrollView allows just one.
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(3);
        tabPadding = dp(14);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Converts dp to pixels, truncating. For example, at density 3, dp(3) is 9 px and dp(14) is 42
     * px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Tabs reflect the adapter's pages at the moment of this call; a null adapter yields no
        // tabs.
        pager.addOnPageChangeListener(new PageListener());
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Starts the indicator under the pager's current page with no offset.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // position is captured per tab, so each tab jumps to its own page.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // 标签总宽度不足时分摊整栏宽度，超出时可横向滑动
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabStyles() {
        int selected = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int normal = Color.DKGRAY;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == pager.getCurrentItem() ? selected : normal);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // 让当前标签大致停在标签栏中间
        int x = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Interpolates toward the next tab. For example, at offset 0.25, with the current tab
        // spanning 0 to 100 and the next 100 to 180, the bar spans 25 to 120.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // Uses the container's tab coordinates, which scroll together with this view's drawing, so
        // the bar stays under its tab.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Skips scrolling when the pager reports a page with no matching tab.
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Colours switch as soon as a page is selected, while the indicator keeps following
            // scroll offsets until the pager is idle.
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, everything snaps to the current item with a zero offset,
            // clearing any fraction left by the last onPageScrolled.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
