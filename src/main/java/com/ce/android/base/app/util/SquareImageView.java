/*
 * Measures with the width spec passed for both dimensions, so the height follows the width.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView as high as it is wide.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
