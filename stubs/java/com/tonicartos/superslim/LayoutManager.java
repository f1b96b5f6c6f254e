/* Stand-in for SuperSLIM's LayoutManager: lays the RecyclerView out as a grid in the column count of each row's
 * GridSLM.LayoutParams, a section's first row (its header) across the full width. */
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

public class LayoutManager extends GridLayoutManager {

    private final SparseIntArray spans = new SparseIntArray();

    public LayoutManager(Context context) {
        super(context, 1);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spans.get(position, 1);
            }
        });
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Each row's layout params are known once it is bound: bind every row to read them.
        spans.clear();
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            GridSLM.LayoutParams lp = (GridSLM.LayoutParams) view.getLayoutParams();
            setSpanCount(lp.numColumns);
            spans.put(i, lp.firstPosition == i ? lp.numColumns : 1);
            recycler.recycleView(view);
        }
        super.onLayoutChildren(recycler, state);
    }
}
