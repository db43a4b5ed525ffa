// Stand-in for IndexBarLayout (qdx.indexbarlayout): a FrameLayout that puts an IndexBar along its right
// edge, centred and as tall as the given share of its height, and shows the touched letter large in
// its middle.
package qdx.indexbarlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IndexLayout extends FrameLayout {
    private final IndexBar indexBar;
    private final TextView hintView;
    private float heightRatio = 0.8f;

    public IndexLayout(Context context) {
        this(context, null);
    }

    public IndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(Math.round(24 * density), LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        hintView.setGravity(Gravity.CENTER);
        hintView.setBackgroundColor(0x99000000);
        hintView.setVisibility(GONE);
        int size = Math.round(72 * density);
        addView(hintView, new LayoutParams(size, size, Gravity.CENTER));
        indexBar.hintView = hintView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // keep the bar and the hint above the children from the layout file
        indexBar.bringToFront();
        hintView.bringToFront();
    }

    public IndexBar getIndexBar() {
        return indexBar;
    }

    public void setIndexBarHeightRatio(float ratio) {
        heightRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        indexBar.getLayoutParams().height = Math.round(MeasureSpec.getSize(heightMeasureSpec) * heightRatio);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
