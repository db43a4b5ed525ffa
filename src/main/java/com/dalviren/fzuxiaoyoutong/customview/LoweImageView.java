/*
 * Keeps an ImageView's height tied to its width by a ratio taken from the aspectRatio layout
 * attribute. The shorter constructors chain to the three-argument one, which reads the attribute
 * once, and onMeasure uses that value to fix the height.
 */
package com.dalviren.fzuxiaoyoutong.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalviren.fzuxiaoyoutong.R;

/**
 * 自定义图片展示控件，以更好的aspectRatio比例展示图片
 */
public class LoweImageView extends ImageView {

    /**
     * Width divided by height; 0, the value used when the attribute is absent, or anything below
     * it turns the resizing off.
     */
    private float aspectRatio;

    public LoweImageView(Context context) {
        this(context, null);
    }

    public LoweImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoweImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // 从attrs.xml文件中读取注册的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoweImageView);
        aspectRatio = typedArray.getFloat(R.styleable.LoweImageView_aspectRatio, 0.0f); // 默认值为0.0
        // The TypedArray goes back to the system pool after the single read and must not be used
        // again.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec); // 取图片的宽
        int height = heightMeasureSpec;

        // Only an exact width with a positive ratio fixes the height; otherwise the parent's
        // height spec is passed on unchanged.
        if (mode == MeasureSpec.EXACTLY && aspectRatio > 0.0f) {
            // Adding 0.5 before the cast rounds to the nearest pixel: width 1000 and ratio 1.5
            // give 666.67 + 0.5, stored as 667.
            int calculatedHeight = (int) (width / aspectRatio + 0.5f); // 按比例展示高宽
            height = MeasureSpec.makeMeasureSpec(calculatedHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, height);
    }
}
