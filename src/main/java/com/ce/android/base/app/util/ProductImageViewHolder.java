/*
 * Binds one product grid cell in a RecyclerView. It finds the image, title and loading views once,
 * loads the image by URL through Universal Image Loader, and opens the product detail screen on
 * tap. The tap passes the item's first display info entry and its IDs as intent extras.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.ProductDetailActivity;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductImageViewHolder extends RecyclerView.ViewHolder {

	private ImageView imageView;
	private TextView titleView;
	private LinearLayout loadingLayout;

	/**
	 * A layout may lack any of these views, since findViewById returns null when an ID is absent;
	 * every setter checks its view for null first.
	 */
	public ProductImageViewHolder(View vi) {
		super(vi);
		imageView = (ImageView) vi.findViewById(R.id.product_grid_item);
		titleView = (TextView) vi.findViewById(R.id.product_category_lbl);
		loadingLayout = (LinearLayout) vi.findViewById(R.id.product_grid_block_loading_layout);

	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setVisibilityGone() {
		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
	}

	public void setImage(String imagePath) {
		if (imageView != null) {
			if (imagePath != null) {
				// The stored path becomes a full URL through CommonUtils before it is loaded.
				String url = CommonUtils.generateImageUri(imagePath);
				Log.d(ProductImageViewHolder.class.getSimpleName(), "Image Path : [" + url + "]");
				ImageLoader.getInstance().displayImage(url, this.imageView);
			} else {
				// With no path, the launcher icon is set, so a recycled cell does not keep showing
				// a previous item's image.
				imageView.setImageResource(R.drawable.ic_launcher);
			}
		}
	}

	public void initClickListener(final Context mContext, final Item item) {
		if (imageView != null) {
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// All text and image extras come from the first DisplayInfo entry, so the item
					// needs at least one; the image lists are copied into ArrayLists because
					// putStringArrayListExtra takes only that type.
					Intent i = new Intent(mContext, ProductDetailActivity.class);
					i.putExtra("TITLE_KEY", ((DisplayInfo) item.getDisplayInfo().get(0)).getTitle());
					i.putExtra("SHORT_DESCRIPTION_KEY", ((DisplayInfo) item.getDisplayInfo().get(0)).getShortDescription());
					i.putExtra("LONG_DESCRIPTION_KEY", ((DisplayInfo) item.getDisplayInfo().get(0)).getLongDescription());
					i.putExtra("ITEM_ID_KEY", item.getItemId());
					i.putExtra("external_id_key", item.getExternalId());
					i.putStringArrayListExtra("MEDIUM_IMAGE_KEY", new ArrayList<String>(((DisplayInfo) item.getDisplayInfo().get(0)).getMediumImage()));
					i.putStringArrayListExtra("SMALL_IMAGE_KEY", new ArrayList<String>(((DisplayInfo) item.getDisplayInfo().get(0)).getSmallImage()));
					mContext.startActivity(i);
				}
			});
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	public LinearLayout getLoadingLayout() {
		return loadingLayout;
	}
}
