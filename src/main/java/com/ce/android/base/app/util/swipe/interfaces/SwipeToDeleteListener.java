package com.ce.android.base.app.util.swipe.interfaces;

/**
 * Receives the delete button click of a swiped list row.
 */
public interface SwipeToDeleteListener {

    void onSwipeToDeleteItemClicked(Object clickedItem, int position);
}
