/*
 * Reports after every scroll change whether the bottom edge of the first child lies inside the
 * visible window, which spans from scrollY to scrollY plus the view's height.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener, on every scroll, whether the bottom of its single child
 * is in view.
 */
public class CustomScrollView extends ScrollView {

    public interface OnBottomReachedListener {
        void onBottomReached(boolean isVisible);
    }

    private OnBottomReachedListener onBottomReachedListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onBottomReachedListener != null && getChildCount() > 0) {
            // E.g. with a view height of 500 and a child 1200 tall, true is passed once scrollY
            // reaches 700 and false before that.
            onBottomReachedListener.onBottomReached(getChildAt(0).getBottom() <= getHeight() + getScrollY());
        }
    }
}
