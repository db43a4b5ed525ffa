/*
 * ScrollView that, on each scroll change, finds the descendant tagged "sticky" and measures its
 * offset from the top of the scrolled content. StopCall is invoked only when the scroll position
 * crosses that offset in either direction. The stopped flag remembers the last reported state, so
 * the callback fires once per crossing rather than on every pixel.
 */
package com.dalviren.fzuxiaoyoutong.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 滚动时判断中部标签栏是否已滑出顶部：滑出时回调stopSlide(true)，回到可见时回调stopSlide(false)。
 * 中部标签栏为内容中带有tag "sticky" 的视图
 */
public class CustomScrollView extends ScrollView {

    public interface StopCall {
        void stopSlide(boolean b);
    }

    private StopCall callback;
    private boolean stopped;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(StopCall callback) {
        this.callback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no content child, the tag lookup is skipped and the method returns early.
        View row = getChildCount() > 0 ? findViewWithTag("sticky") : null;
        if (row == null || callback == null) {
            return;
        }
        // 该行相对滚动内容顶部的位置
        int top = 0;
        // Each ancestor's top is added up to, but not including, the direct child. For example, a
        // row at top 40 inside a container at top 300 gives 340.
        for (View v = row; v != getChildAt(0) && v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            top += v.getTop();
        }
        // Reaching the offset exactly already counts as scrolled past.
        boolean past = t >= top;
        if (past != stopped) {
            stopped = past;
            callback.stopSlide(past);
        }
    }
}
