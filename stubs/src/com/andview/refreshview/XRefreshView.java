// Stand-in for XRefreshView (com.andview.refreshview): a LinearLayout around the list content. Pulling
// down where the content under the finger is at its top shows a header and, let go far enough, calls
// onRefresh; pulling up where it is at its end (or, with auto load, scrolling to the end) calls
// onLoadMore. stopRefresh / stopLoadMore slide the content back.
package com.andview.refreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    private final int headerHeight;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private XRefreshViewListener listener;
    private boolean pullLoadEnable;
    private boolean autoLoadMore;
    private boolean moveForHorizontal;
    private int scrollBackDuration = 300;
    private boolean refreshing;
    private boolean loading;
    // >0: the content is pulled down by this much, <0: pulled up
    private float offset;
    private ValueAnimator animator;
    private float downX, downY, lastY;
    private boolean dragging;
    private boolean pullingDown;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (autoLoadMore && pullLoadEnable && !loading && !refreshing && getHeight() > 0
                            && !canScroll(XRefreshView.this, 1, getWidth() / 2f, getHeight() / 2f)) {
                        loadMore(true);
                    }
                }
            };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // The pull threshold and the resting position while refreshing or loading are a fixed 60
        // dp here, while the library takes them from the measured height of its header view.
        headerHeight = Math.round(60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(Color.GRAY);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public boolean getPullLoadEnable() {
        return pullLoadEnable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** With true, a mostly sideways move is left to the content (e.g. a pager) instead of pulling. */
    public void setMoveForHorizontal(boolean isForHorizontalMove) {
        moveForHorizontal = isForHorizontalMove;
    }

    public void setScrollBackDuration(int duration) {
        scrollBackDuration = duration;
    }

    /** Shows the header and refreshes as if pulled down. */
    public void startRefresh() {
        if (!refreshing && !loading) {
            refresh(false);
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            moveTo(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            moveTo(0);
        }
    }

    private void refresh(boolean isPullDown) {
        refreshing = true;
        moveTo(headerHeight);
        if (listener != null) {
            listener.onRefresh();
            listener.onRefresh(isPullDown);
        }
    }

    private void loadMore(boolean isSilence) {
        loading = true;
        if (!isSilence) {
            moveTo(-headerHeight);
        }
        if (listener != null) {
            listener.onLoadMore(isSilence);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startDrag(ev)) {
                    return true;
                }
                float moved = offset + (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                setOffset(pullingDown ? Math.max(0, moved) : Math.min(0, moved));
                if (pullingDown && listener != null) {
                    listener.onHeaderMove(offset / headerHeight, (int) offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onRelease(pullingDown ? 1 : -1);
                    }
                    if (pullingDown && offset >= headerHeight) {
                        refresh(true);
                    } else if (!pullingDown && -offset >= headerHeight) {
                        loadMore(false);
                    } else {
                        moveTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the finger moved far enough vertically and the content there is at its edge. */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (refreshing || loading || Math.abs(dy) < touchSlop
                || (moveForHorizontal && Math.abs(dx) > Math.abs(dy))) {
            return false;
        }
        if (dy > 0 && !canScroll(this, -1, downX, downY)) {
            pullingDown = true;
        } else if (dy < 0 && pullLoadEnable && !canScroll(this, 1, downX, downY)) {
            pullingDown = false;
        } else {
            return false;
        }
        dragging = true;
        lastY = ev.getY();
        return true;
    }

    /** Whether view, or a view inside it under the point (x, y) in view's coordinates, can still scroll. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + view.getScrollX() - child.getLeft();
                float cy = y + view.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0
                        && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void moveTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(scrollBackDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
        invalidate();
    }

    /**
     * Only one line of text is drawn in the gap that the pull opens, whereas the library shows its
     * own header and footer views there.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float textY = (paint.descent() + paint.ascent()) / 2;
        if (offset > 0) {
            String text = refreshing ? "正在刷新..." : offset >= headerHeight ? "松开刷新" : "下拉刷新";
            canvas.drawText(text, getWidth() / 2f, offset / 2 - textY, paint);
        } else if (offset < 0) {
            String text = loading ? "正在加载..." : -offset >= headerHeight ? "松开加载更多" : "上拉加载更多";
            canvas.drawText(text, getWidth() / 2f, getHeight() + offset / 2 - textY, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }
}
