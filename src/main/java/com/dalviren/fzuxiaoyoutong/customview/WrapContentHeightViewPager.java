/*
 * Lets a ViewPager take the height of one registered page instead of a fixed height. Pages
 * register their views by position, and resetHeight records which position to size to and requests
 * a new layout. onMeasure then measures that view with an almost unbounded height and measures the
 * pager again at exactly that height. While the noScroll flag is set, the pager neither intercepts
 * nor handles touches, so swiping does nothing.
 */
package com.dalviren.fzuxiaoyoutong.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * 高度随当前页面内容变化的ViewPager：各页面通过setObjectForPosition登记自己的视图，
 * resetHeight(position)按该页面内容重新计算高度；setNoScroll(true)禁止左右滑动
 */
public class WrapContentHeightViewPager extends ViewPager {

    /**
     * Page views keyed by position. If the current position has no view, the pager keeps the
     * height from the first measure pass.
     */
    private final SparseArray<View> objects = new SparseArray<>();
    /**
     * Position whose view sets the height. It starts at 0 until resetHeight changes it.
     */
    private int current;
    private boolean noScroll;

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setObjectForPosition(View view, int position) {
        objects.put(position, view);
    }

    public void resetHeight(int position) {
        current = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 先让ViewPager建好页面，再按当前页面的内容定高
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = objects.get(current);
        if (child != null) {
            // 以不限高度测量当前页面（列表在AT_MOST下会测出全部行的高度）
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            // The second measure pass lays out the pager at the child's height, for example 840 px
            // if the child measured 840.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while noScroll is set keeps touches with the children, so taps inside
        // the pages still work.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
