/*
 * Flattens a catalog into one list of rows for a RecyclerView laid out by SuperSLIM's grid section
 * manager. The constructor walks each catalog group, may add a header row with the group's title,
 * then adds one content row per item of the matching entry in the groups map, tagging each row
 * with the adapter position where its section starts. Binding fills headers with their title,
 * loads item images through the shared ImageLoader, and gives every row grid layout params.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.ProductImageViewHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;
import java.util.Map;

public class ProductCatalogAdaptor extends RecyclerView.Adapter<ProductImageViewHolder> {

	/**
	 * Row list built once in the constructor; a row's index here is its adapter position, which
	 * the sectionFirstPosition values refer to.
	 */
	private final ArrayList<LineItem> mItems;
	private final Context mContext;
	private CatalogResponse catalog;
	private Map<String, GroupResponse> groups;

	private static final int VIEW_TYPE_CONTENT = 0;
	private static final int VIEW_TYPE_HEADER = 1;

	private boolean mMarginsFixed;

	public ProductCatalogAdaptor(Context context, CatalogResponse catalog, Map<String, GroupResponse> groups) {
		mContext = context;
		this.catalog = catalog;
		this.groups = groups;
		mItems = new ArrayList<LineItem>();

		// n alternates 0 and 1 from group to group; k counts header rows added so far, and j
		// counts item rows, but only while the brand has catalog groups enabled.
		int n = -1;
		int j = 0;
		int k = 0;
		for (GroupResponse g : catalog.getGroups()) {
			n = (n + 1) % 2;
			// With titles shown and groups enabled, a first group of 3 items gives header 0 and
			// items 1 to 3 with start 0, and the next group starts at 3 + 1 = 4, its header's
			// index.
			int sectionFirstPosition = j + k;
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isProductCatalogTitleVisible()) {
				k++;
				mItems.add(new LineItem(g.getDisplayInfo().get(0).getTitle(), true, n, sectionFirstPosition));
			}
			// Each catalog group id needs an entry in the groups map; the rows come from that
			// map's items, not from the catalog group itself.
			for (Item i : groups.get(g.getGroupId()).getItems()) {
				// Items without a small image still get a row, with a null image path.
				String sImage = null;
				if (i.getDisplayInfo().get(0).getSmallImage().size() > 0)
					sImage = i.getDisplayInfo().get(0).getSmallImage().get(0);
				mItems.add(new LineItem(sImage, i, n, sectionFirstPosition));
				if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().productHasCatalogGroups())
					j++;
			}
		}
	}

	@Override
	public ProductImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = null;

		if (viewType == VIEW_TYPE_HEADER) {
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_header, parent, false);
			TextView categoryLbl = (TextView) itemView.findViewById(R.id.product_category_lbl);
			CommonUtils.setTextViewStyle ( mContext, categoryLbl, TextViewUtils.TextViewTypes.TITLE);
		} else {
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, parent, false);
		}

		return new ProductImageViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final com.ce.android.base.app.util.ProductImageViewHolder holder, int position) {
		final LineItem item = mItems.get(position);
		final View itemView = holder.itemView;

		if(item.isHeader) {

			holder.setTitle(item.title);
		}
		else {
			// Only rows with an image get a click listener. The loading layout is hidden once the
			// image finishes or fails loading.
			if (item.imagePath != null) {

				ImageLoader.getInstance().displayImage( CommonUtils.generateImageUri(item.imagePath), holder.getImageView(), new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.getLoadingLayout().setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.getLoadingLayout().setVisibility(View.GONE);
					}
				});
				holder.initClickListener(mContext, item.item);
			} else {
				// Reached only when imagePath is null, so setImage is passed null and no click
				// listener is set.
				holder.setImage(item.imagePath);
			}
		}

		// Every row, header or content, gets grid params with the brand's column count and its
		// section's first position so the layout manager groups it with its header.
		GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
		lp.setSlm(GridSLM.ID);

		int numberOfColumns = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getNumberOfColumns();
		lp.setNumColumns(numberOfColumns);
		lp.setFirstPosition(item.sectionFirstPosition);
		itemView.setLayoutParams(lp);
	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	/**
	 * Stores the header margin setting and refreshes all header rows.
	 */
	public void setMarginsFixed(boolean fixed) {
		mMarginsFixed = fixed;
		notifyHeaderChanges();
	}

	/**
	 * Sends one change notice per header position rather than refreshing the whole list, so
	 * content rows are not rebound.
	 */
	private void notifyHeaderChanges() {
		for (int i = 0; i < mItems.size(); i++) {
			LineItem item = mItems.get(i);
			if (item.isHeader) {
				notifyItemChanged(i);
			}
		}
	}

	/**
	 * One adapter row: headers use title, content rows use item and imagePath; sectionManager
	 * holds the group's 0 or 1 alternation value.
	 */
	private static class LineItem {

		public Item item;
		public String title;
		public boolean isHeader;
		public int sectionManager;
		public int sectionFirstPosition;
		public String imagePath;

		public LineItem(String title, boolean isHeader, int sectionManager, int sectionFirstPosition) {
			this.isHeader = isHeader;
			this.title = title;
			this.sectionManager = sectionManager;
			this.sectionFirstPosition = sectionFirstPosition;
		}

		public LineItem(String imagePath, Item item, int sectionManager, int sectionFirstPosition) {
			this.isHeader = false;
			this.imagePath = imagePath;
			this.item = item;
			this.sectionManager = sectionManager;
			this.sectionFirstPosition = sectionFirstPosition;
		}
	}
}
