/*
 * Grid layout manager that reports no vertical scrolling. A RecyclerView using it does not scroll
 * vertically itself, so vertical drags are left to a scrolling parent.
 */
package com.dalviren.fzuxiaoyoutong.framework;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 放在 ScrollView 里的网格：RecyclerView 以全部行的高度测量（wrap_content 时自动测量），
 * 网格自身不再纵向滚动，滑动交给外层 ScrollView
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
