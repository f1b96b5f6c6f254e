/*
 * Fills each row of an order-history list from an OrderItem: an optional thumbnail, the title with
 * its quantity, a price, a nested list of option lines and an instructions label. getView inflates
 * a row once and stores its child views in a ViewHolder kept as the row's tag, so a recycled row
 * skips the lookups and only rebinds data. Option lines are built here as plain strings and passed
 * to an OrderSubItemRecyclerViewAdaptor set on the row's RecyclerView. A tap on the instructions
 * label goes to the listener given at construction, which may be null.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

public class OrderHistoryItemArrayAdapter extends ArrayAdapter<OrderItem > {

	/**
	 * Callback for a tap on a row's instructions label; it receives the item bound to that row
	 * when the tap happens.
	 */
	public interface OrderHistoryItemAdapterListener {
		void onInstructionsClicked(OrderItem orderItem);
	}

	private Context context;
	private OrderHistoryItemAdapterListener orderHistoryItemAdapterListener = null;
	
	private static class ViewHolder {
		ImageView itemImage;
		LinearLayout loadingLayout;
		FrameLayout imageFrameView;
		AutofitTextView orderItemTitle;
		TextView orderItemPrice;
		RecyclerView subItemRecyclerView;
	}

	/**
	 * The same list is handed to the ArrayAdapter superclass, and getCount and getItem read it
	 * directly, so both views of the data stay in step.
	 */
	private List<OrderItem> orderItems;

	OrderHistoryItemArrayAdapter(Context cntx, List<OrderItem> orderItems, OrderHistoryItemAdapterListener listener) {
		// Resource id 0 is passed because getView always inflates its own layout and never uses
		// one from the superclass.
		super(cntx, 0, orderItems);
		this.context = cntx;
		this.orderItems = orderItems;
		this.orderHistoryItemAdapterListener = listener;
	}

	@Override
	public int getCount() {
		return this.orderItems.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public OrderItem getItem(int index) {
		return this.orderItems.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderItem orderItem = getItem(position);
		ViewHolder viewHolder;
		// A null convertView means a fresh row: the layout is inflated, its children are looked up
		// and styled once, and the holder is stored as the tag for later reuse.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView  = inflater.inflate(R.layout.order_history_item,  parent, false);
			viewHolder  = new ViewHolder();
			viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
			viewHolder.loadingLayout = (LinearLayout) convertView.findViewById(R.id.loading_layout);
			viewHolder.orderItemTitle = (AutofitTextView) convertView.findViewById(R.id.order_history_item_title);
			CommonUtils.setTextViewStyle(context, viewHolder.orderItemTitle, TextViewUtils.TextViewTypes.TITLE);
			// Whether titles are shown in capitals follows an app-wide setting, read once when the
			// row is inflated.
			viewHolder.orderItemTitle.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
			
			viewHolder.orderItemPrice = (TextView) convertView.findViewById(R.id.item_price);
			CommonUtils.setTextViewStyle(context, viewHolder.orderItemPrice, TextViewUtils.TextViewTypes.PRICE);
			viewHolder.imageFrameView = (FrameLayout) convertView.findViewById(R.id.sub_item_image_frame);
			viewHolder.subItemRecyclerView = (RecyclerView) convertView.findViewById(R.id.rv_order_item_sub_list);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The image listener needs a final reference; when the load ends it hides the loading
		// indicator of the row that owns this holder.
		final ViewHolder finalHolder = viewHolder;
		DisplayInfo displayInfoList = orderItem.getDisplayInfo();
		if (displayInfoList != null) {
			// Sub Item Image
			if (displayInfoList.getSmallImage() != null && displayInfoList.getSmallImage().size() > 0) {
				// Only the first small image is shown; the frame is made visible here because a
				// recycled row may have hidden it.
				viewHolder.imageFrameView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri((displayInfoList.getSmallImage().get(0))), viewHolder.itemImage, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// A completed or failed load hides the loading indicator.
						finalHolder.loadingLayout.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						finalHolder.loadingLayout.setVisibility(View.GONE);
					}
				});
			} else {
				viewHolder.imageFrameView.setVisibility(View.GONE);
			}
			if (displayInfoList.getTitle() != null) {
				// A quantity above one is appended in parentheses, and a title longer than 45
				// characters is cut first; e.g. a 50-character title with quantity 3 shows its
				// first 45 characters followed by "... (3)".
				if (orderItem.getQuantity() > 1) {
					if (displayInfoList.getTitle().length() > 45) {
						viewHolder.orderItemTitle.setText(displayInfoList.getTitle().substring(0,45) + "... (" + orderItem.getQuantity() + ")");
					} else {
						viewHolder.orderItemTitle.setText(displayInfoList.getTitle() + " (" + orderItem.getQuantity() + ")");
					}
				} else {
					viewHolder.orderItemTitle.setText(displayInfoList.getTitle());
				}
			}
		} else {
			// With no display info the image frame is hidden and the title is blanked.
			viewHolder.imageFrameView.setVisibility(View.GONE);
			viewHolder.orderItemTitle.setText("");
		}

		// Price
		double itemPrice = 0.00;
		// A positive pre-discount subtotal is used as is; otherwise the unit price is read as
		// thousandths, e.g. 12500 becomes 12.5 and is shown as "$12.50" with the default locale's
		// decimal separator.
		if (orderItem.getItemTotal() != null && orderItem.getItemTotal().getDisplayPreDiscountSubtotal() > 0) {
			itemPrice = orderItem.getItemTotal().getDisplayPreDiscountSubtotal();;
		} else {
			itemPrice = (double) orderItem.getUnitPrice() / 1000;
		}
		viewHolder.orderItemPrice.setText("$" + (String.format(Locale.getDefault(),"%.2f",itemPrice)));

		// Clearing the adapter first keeps a recycled row from showing the previous item's
		// options; it stays null when no lines are built.
		viewHolder.subItemRecyclerView.setAdapter(null);
		if (orderItem.getOptions() != null) {
			List<String> subItemList = new ArrayList<String>();

			// The cast requires getOptions to return an ArrayList; any other List type throws
			// ClassCastException here.
			ArrayList<OrderSubItem> subItemArrayList = (ArrayList<OrderSubItem> ) orderItem.getOptions();
			int subItemSize = subItemArrayList.size();

			for(int i=0;i<subItemSize;i++) {
				OrderSubItem orderSubItem = (OrderSubItem ) subItemArrayList.get(i);
				// Each line starts with "- ", and a price suffix comes from the unit price in
				// thousandths, e.g. 750 gives " (+0.75)".
				String subItemString = "- "+ orderSubItem.getDisplayInfoTitle();
				String subItemPrice = "";

				// When an option has nested options, one line is listed for each nested option
				// instead of the option itself, and a nested option without a positive price takes
				// its parent's price.
				if (orderSubItem.getOptions() != null && orderSubItem.getOptions().size() > 0 ) {
					for (OrderSubItem orderSubOptionItem : orderSubItem.getOptions()) {
						subItemString = "- "+ orderSubOptionItem.getDisplayInfoTitle();
						subItemPrice = "";
						if (orderSubOptionItem.getUnitPrice() > 0) {
							double price = (double) orderSubOptionItem.getUnitPrice() / 1000;
							NumberFormat formatter = new DecimalFormat("#0.00");
							String formattedPrice = formatter.format(price);
							subItemPrice = " (+" + formattedPrice + ")";
						} else if (orderSubItem.getUnitPrice() > 0) {
							double price = (double) orderSubItem.getUnitPrice() / 1000;
							NumberFormat formatter = new DecimalFormat("#0.00");
							String formattedPrice = formatter.format(price);
							subItemPrice = " (+" + formattedPrice + ")";
						}
						// Lines from nested options are cut to 18 characters, the "- " prefix
						// included, before the price is appended.
						if (subItemString.length() > 18) {
							subItemList.add(subItemString.substring(0,18) + "... "+subItemPrice);
						} else {
							subItemList.add(subItemString + " " + subItemPrice);
						}
					}
				} else {
					if (orderSubItem.getUnitPrice() > 0) {
						double price = (double) orderSubItem.getUnitPrice() / 1000;
						NumberFormat formatter = new DecimalFormat("#0.00");
						String formattedPrice = formatter.format(price);
						subItemPrice = " (+" + formattedPrice + ")";
					}
					// Top-level option lines are not truncated; the separating space is added even
					// when the price is empty.
					subItemList.add(subItemString + " " + subItemPrice);
				}
			}

			if (!subItemList.isEmpty()) {
				// A new layout manager, animator and adapter are created on every bind that
				// produced at least one line.
				RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
				viewHolder.subItemRecyclerView.setLayoutManager(mLayoutManager);
				viewHolder.subItemRecyclerView.setItemAnimator(new DefaultItemAnimator());
				viewHolder.subItemRecyclerView.setAdapter(new OrderSubItemRecyclerViewAdaptor(context, subItemList));
			}
		}
		// Instructions
		final TextView instructions = (TextView) convertView.findViewById(R.id.lbl_instructions);
		// The label is looked up on every bind rather than kept in the ViewHolder, and is shown
		// only for non-empty instructions. Its click listener captures this bind's item, so a
		// recycled row reports the item it currently shows.
		if (orderItem.getItemInstructions() != null && ! orderItem.getItemInstructions().isEmpty()) {
			instructions.setVisibility(View.VISIBLE);
			CommonUtils.setTextViewStyle(context, instructions, TextViewUtils.TextViewTypes.LABELS);
			instructions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener may be null, in which case taps do nothing.
					if (orderHistoryItemAdapterListener != null) {
						orderHistoryItemAdapterListener.onInstructionsClicked(orderItem);
					}
				}
			});
		} else {
			instructions.setVisibility(View.GONE);
		}
		return convertView;
	}
}
