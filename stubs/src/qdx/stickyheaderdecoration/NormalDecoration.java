// Stand-in for StickyHeaderDecoration (qdx.stickyheaderdecoration): a support RecyclerView decoration
// that leaves room above the first item of each group (items with the same getHeaderName) and draws the
// group's name there; the header of the group at the top stays pinned until the next one pushes it up.
package qdx.stickyheaderdecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class NormalDecoration extends RecyclerView.ItemDecoration {
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int headerHeight = 120;

    public NormalDecoration() {
        backgroundPaint.setColor(0xFFF2F2F2);
        textPaint.setColor(0xFF666666);
    }

    /** The group name of the item at pos. */
    public abstract String getHeaderName(int pos);

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    private boolean isFirstInGroup(int pos) {
        return pos == 0 || !getHeaderName(pos).equals(getHeaderName(pos - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (pos != RecyclerView.NO_POSITION && isFirstInGroup(pos)) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        if (count == 0) {
            return;
        }
        // the headers in place, below the pinned one
        for (int i = 1; i < count; i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos != RecyclerView.NO_POSITION && isFirstInGroup(pos)) {
                drawHeader(c, parent, getHeaderName(pos), child.getTop() - headerHeight);
            }
        }
        int firstPos = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (firstPos == RecyclerView.NO_POSITION) {
            return;
        }
        int top = 0;
        if (count > 1) {
            View next = parent.getChildAt(1);
            int nextPos = parent.getChildAdapterPosition(next);
            if (nextPos != RecyclerView.NO_POSITION && isFirstInGroup(nextPos)) {
                top = Math.min(0, next.getTop() - 2 * headerHeight);
            }
        }
        drawHeader(c, parent, getHeaderName(firstPos), top);
    }

    private void drawHeader(Canvas c, RecyclerView parent, String name, int top) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                top + headerHeight, backgroundPaint);
        textPaint.setTextSize(headerHeight * 0.4f);
        float baseline = top + headerHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        c.drawText(name, parent.getPaddingLeft() + headerHeight * 0.3f, baseline, textPaint);
    }
}
