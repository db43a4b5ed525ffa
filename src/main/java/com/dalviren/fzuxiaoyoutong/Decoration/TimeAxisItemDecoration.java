/*
 * Draws a vertical timeline in a strip kept free at the left of each RecyclerView item.
 * getItemOffsets moves every item right by the strip width, and onDraw, which runs before the
 * items are drawn, paints a line segment and a dot for each visible child. The list is only read
 * for its size, to find the last adapter position.
 */
package com.dalviren.fzuxiaoyoutong.Decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 时间轴：在每一项左边留出位置，画一条竖线把各项连起来，每一项的标题处画一个圆点。
 * 第一项（最新的一步）的圆点高亮，竖线从第一项的圆点画到最后一项的圆点。
 */
public class TimeAxisItemDecoration extends RecyclerView.ItemDecoration {
    private ArrayList<HashMap<String, Object>> listItems;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int left;       //时间轴占的宽度
    private int nodeTop;    //圆点中心距离该项顶部的高度
    private int radius;     //圆点半径

    public TimeAxisItemDecoration(Context context, ArrayList<HashMap<String, Object>> listItems) {
        this.listItems = listItems;
        // Sizes are given in dp and turned into pixels. At density 2 the strip is 80 px, the dot
        // centre is 40 px below the item top, the radius is 12 px and the line is 4 px wide.
        float density = context.getResources().getDisplayMetrics().density;
        left = (int) (40 * density);
        nodeTop = (int) (20 * density);
        radius = (int) (6 * density);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(2 * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // This is the centre of the strip: no padding and an 80 px strip give x = 40.
        float x = parent.getPaddingLeft() + left / 2f;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // A child that is leaving in an animation has no adapter position, so it is skipped.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            float nodeY = child.getTop() + nodeTop;
            //第一项之上、最后一项之下不画线
            float top = position == 0 ? nodeY : child.getTop();
            // Segments run from item top to item bottom so that neighbouring items join. The line
            // starts at the dot on position 0 and ends at the dot on the last position. A list
            // with one item gets a line of zero length.
            float bottom = position == listItems.size() - 1 ? nodeY : child.getBottom();
            c.drawLine(x, top, x, bottom, linePaint);
            // The colour is set again for each child because one Paint serves them all. Only
            // position 0 is blue.
            nodePaint.setColor(position == 0 ? 0xFF1E88E5 : 0xFFCCCCCC);
            c.drawCircle(x, nodeY, radius, nodePaint);
        }
    }
}
