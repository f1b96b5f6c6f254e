/*
 * Tracks a horizontal offset, clamped between minus the bottom view's width and zero, and applies
 * it as a translation to the surface and, depending on the show mode, to the bottom view. A touch
 * records its down point and counts as a drag only once it passes the touch slop and moves more
 * sideways than up or down. On release the row snaps open or shut around the halfway point. A tap
 * on a closed row becomes an item click, while a tap on an open row closes it.
 */
package com.ce.android.base.app.util.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Row layout whose last child (the surface) slides left under a horizontal swipe to reveal the
 * first child (the bottom view, e.g. a delete button). A tap on the surface is passed on to the
 * AdapterView holding the row as an item click.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * LayDown: the bottom view lies still under the surface. PullOut: the bottom view slides in
     * with the surface.
     */
    public enum ShowMode {
        LayDown, PullOut
    }

    private ShowMode showMode = ShowMode.PullOut;
    /**
     * Minimum travel in pixels before a move counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The offset at touch-down, so a drag continues from wherever an open row already stands.
     */
    private float startOffset;
    private float offset = 0;
    private boolean isDragging = false;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        // Reapplies the current offset so the bottom view moves at once to its place for the new
        // mode.
        setOffset(offset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout resets child positions and widths, so the translations are recomputed from the
        // stored offset after every pass.
        setOffset(offset);
    }

    private int getBottomWidth() {
        // With a single child there is nothing to reveal, so the offset clamps to zero.
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void setOffset(float newOffset) {
        // With an 80 px bottom view, -120 clamps to -80 and +30 clamps to 0.
        offset = Math.max(-getBottomWidth(), Math.min(0, newOffset));
        if (getChildCount() > 1) {
            getChildAt(getChildCount() - 1).setTranslationX(offset);
            View bottomView = getChildAt(0);
            // PullOut puts the bottom view's left edge at the surface's right edge (width 400,
            // offset -30 gives 370), so it slides in with the surface. LayDown fixes it at 400 -
            // 80 = 320, where the surface uncovers it.
            float bottomLeft = showMode == ShowMode.PullOut ? getWidth() + offset : getWidth() - getBottomWidth();
            // The translation is relative to the laid-out left edge, so the bottom view ends at
            // bottomLeft wherever gravity placed it.
            bottomView.setTranslationX(bottomLeft - bottomView.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taps reach the children (the bottom view's button); a horizontal drag is taken over.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        }
        // Returning true once dragging starts sends the children a cancel and routes the following
        // events to onTouchEvent.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (isDragging) {
                    // Follows the finger from the offset at touch-down: a startOffset of -80 plus
                    // a 50 px move gives -30.
                    setOffset(startOffset + ev.getX() - downX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Snaps to the nearer end: with an 80 px bottom view, -50 opens fully and -30
                    // closes.
                    setOffset(offset < -getBottomWidth() / 2f ? -getBottomWidth() : 0);
                } else if (offset != 0) {
                    close();
                } else {
                    performAdapterViewItemClick();
                }
                isDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                setOffset(offset < -getBottomWidth() / 2f ? -getBottomWidth() : 0);
                break;
        }
        // Consuming every event keeps the whole gesture with this view after ACTION_DOWN.
        return true;
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startOffset = offset;
        isDragging = false;
    }

    private void checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Sideways travel must beat both the slop and the vertical travel, so vertical and steep
        // diagonal moves stay with the list.
        if (!isDragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            isDragging = true;
            if (getParent() != null) {
                // Stops the enclosing list from taking over the gesture to scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void close() {
        setOffset(0);
    }

    private void performAdapterViewItemClick() {
        ViewParent parent = getParent();
        View row = this;
        // Climbs to the nearest AdapterView ancestor, keeping the child just below it, which is
        // the row that AdapterView knows.
        while (parent != null && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent != null) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            int position = adapterView.getPositionForView(row);
            // A row the AdapterView cannot place gives INVALID_POSITION and produces no click.
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
            }
        }
    }
}
