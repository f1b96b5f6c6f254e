/*
 * Shows a list of preformatted strings, one TextView per line, inside a RecyclerView;
 * OrderHistoryItemArrayAdapter supplies it the option lines of an order row. onCreateViewHolder
 * makes an empty LinearLayout, and each onBindViewHolder builds a new styled TextView, removes
 * whatever the layout held and adds the new one.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.List;

public class OrderSubItemRecyclerViewAdaptor extends
		RecyclerView.Adapter<OrderSubItemRecyclerViewAdaptor.SubItemViewHolder> {

	class SubItemViewHolder extends RecyclerView.ViewHolder {
		LinearLayout mainLayout;

		SubItemViewHolder(View itemView) {
			super(itemView);
			// itemView is always the LinearLayout made in onCreateViewHolder, so this cast holds.
			mainLayout = (LinearLayout) itemView;
		}
	}
	
	private Context context;
	private List<String> items;

	OrderSubItemRecyclerViewAdaptor(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public SubItemViewHolder onCreateViewHolder(ViewGroup viewGroup,
												int position) {
		// The int parameter is the view type, which is not used; every row gets the same empty
		// container.
		LinearLayout mainLayout = new LinearLayout(context);
		final SubItemViewHolder subItemViewHolder = new SubItemViewHolder(mainLayout);
		return subItemViewHolder;
	}

	@Override
	public void onBindViewHolder(SubItemViewHolder subItemViewHolder, int index) {
		final TextView subItemTextView = new TextView(context);
		// The size comes from an integer resource and is read in scaled pixels.
		subItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.view_cart_item_toppings_text_size));
		subItemTextView.setText(items.get(index));
		// The theme-aware getColor is used from API 23 on; older versions use the single-argument
		// form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			subItemTextView.setTextColor(context.getResources().getColor(R.color.sub_text_color, context.getTheme()));
		} else {
			subItemTextView.setTextColor(context.getResources().getColor(R.color.sub_text_color));
		}
		CommonUtils.setTextViewStyle(context, subItemTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		// Removing the old child first keeps a rebound holder from stacking one TextView per bind.
		subItemViewHolder.mainLayout.removeAllViews();
		subItemViewHolder.mainLayout.addView(subItemTextView);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
