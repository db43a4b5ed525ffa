/*
 * EditText for use inside a ScrollView. Only while its own text can scroll up or down does it ask
 * its parent not to intercept touches. The request is released on ACTION_UP or ACTION_CANCEL so
 * the outer view scrolls normally afterwards.
 */
package com.dalviren.fzuxiaoyoutong.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在 ScrollView 里的多行输入框：内容可滚动时由自己处理滑动，不让外层 ScrollView 拦截
 */
public class EditTextWithScrollView extends AppCompatEditText {

    public EditTextWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            int action = event.getAction();
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
                    && action != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
