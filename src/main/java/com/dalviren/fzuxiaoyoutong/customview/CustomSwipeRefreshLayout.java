/*
 * Thin SwipeRefreshLayout subclass that adds no behaviour. The two-argument constructor is the one
 * layout inflation uses when it passes XML attributes.
 */
package com.dalviren.fzuxiaoyoutong.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局（企业资讯详情页），用在布局文件中
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
