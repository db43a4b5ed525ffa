// Stand-in for IndexBarLayout (qdx.indexbarlayout): a vertical bar of index letters; touching or sliding
// over it reports the letter under the finger (once per change) and shows it in the layout's hint.
package qdx.indexbarlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IndexBar extends View {

    public interface IndexChangeListener {
        void indexChanged(String indexName);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> indexs = new ArrayList<>();
    private IndexChangeListener listener;
    private int touchedIndex = -1;
    // the centred letter of the enclosing IndexLayout
    TextView hintView;

    public IndexBar(Context context) {
        super(context);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexChangeListener(IndexChangeListener listener) {
        this.listener = listener;
    }

    public void setIndexsList(List<String> indexsList) {
        indexs = indexsList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexs.isEmpty()) {
            return;
        }
        float cell = (float) getHeight() / indexs.size();
        float baseline = cell / 2 - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < indexs.size(); i++) {
            canvas.drawText(indexs.get(i), getWidth() / 2f, i * cell + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (hintView != null) {
                hintView.setVisibility(GONE);
            }
            return true;
        }
        if (indexs.isEmpty()) {
            return true;
        }
        setBackgroundColor(0x22000000);
        int index = (int) (event.getY() / getHeight() * indexs.size());
        index = Math.max(0, Math.min(indexs.size() - 1, index));
        if (index != touchedIndex) {
            touchedIndex = index;
            String name = indexs.get(index);
            if (hintView != null) {
                hintView.setText(name);
                hintView.setVisibility(VISIBLE);
            }
            if (listener != null) {
                listener.indexChanged(name);
            }
        }
        return true;
    }
}
