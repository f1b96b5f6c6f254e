/*
 * Binds an int array to a RecyclerView of punch images, one cell per array element, each inflated
 * from the loyalty_punch_item layout.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ce.android.base.app.R;

/**
 * Punch card grid: one cell per entry, 1 draws a full punch and 0 a partial punch.
 */
public class LoyaltyPunchAdaptor extends RecyclerView.Adapter<LoyaltyPunchAdaptor.PunchViewHolder> {

    private final Context context;
    /**
     * Its length is the cell count.
     */
    private final int[] punchCountData;

    class PunchViewHolder extends RecyclerView.ViewHolder {
        private final ImageView punchImageView;

        private PunchViewHolder(View itemView) {
            super(itemView);
            punchImageView = (ImageView) itemView.findViewById(R.id.iv_punch_item);
        }
    }

    public LoyaltyPunchAdaptor(Context context, int[] punchCountData) {
        this.context = context;
        this.punchCountData = punchCountData;
    }

    @Override
    public PunchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, as RecyclerView requires; the holder caches
        // the image view.
        return new PunchViewHolder(LayoutInflater.from(context).inflate(R.layout.loyalty_punch_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PunchViewHolder holder, int position) {
        // Any value other than 1 shows the partial image; for example, {1, 1, 0} gives two full
        // punches and one partial.
        holder.punchImageView.setImageResource(punchCountData[position] == 1 ? R.drawable.img_punch_full : R.drawable.img_punch_half);
    }

    @Override
    public int getItemCount() {
        return punchCountData.length;
    }
}
