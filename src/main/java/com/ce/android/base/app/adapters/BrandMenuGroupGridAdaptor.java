/*
 * Supplies grid cells for menu items in one of two modes that are fixed by the constructor used: a
 * GroupResponse list or a CatalogResponse array. getCount and getItem switch on that mode. getView
 * inflates a card or regular layout depending on the app theme, then fills the title, an optional
 * short description and an asynchronously loaded image from the item's first DisplayInfo, or
 * resets the cell when that info is missing. Every title view handed out is tracked, so once any
 * title wraps, all titles get a two-line minimum. The shouldShowDescriptionField flag decides
 * whether an empty description keeps its space or collapses.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BrandMenuGroupGridAdaptor extends BaseAdapter {
	
	private static final String TAG = BrandMenuGroupGridAdaptor.class.getSimpleName();
	
	public enum MenuGridMode
	{
		MODE_CATALOGS,
		MODE_GROUPS
	}
	
	private LayoutInflater inflater;
	private List<GroupResponse> groups;
	private CatalogResponse [] catalogResponses;
	private Context context;
	private MenuGridMode menuGridMode;
	/**
	 * A view is added on every getView call, including recycled ones, so the same view can appear
	 * more than once; reapplying setMinLines to it has the same result.
	 */
	private ArrayList<TextView> titleTextViewList;
	/**
	 * Becomes true once any item's first DisplayInfo has a non-empty short description. The
	 * catalog constructor never computes it, so it stays false in catalog mode.
	 */
	private boolean shouldShowDescriptionField;
	
	/**
	 * menuGroups must be non-null because shouldShowDescriptionField iterates it straight away.
	 */
	public BrandMenuGroupGridAdaptor(Context context, List<GroupResponse> menuGroups) {
		this.context = context;
		this.groups = menuGroups;
		this.menuGridMode = MenuGridMode.MODE_GROUPS;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titleTextViewList = new ArrayList<TextView>();
		shouldShowDescriptionField();
	}

	/**
	 * The inner break leaves only the for loop; the following break then leaves the switch. Null
	 * items and items without display info are skipped. For example, groups [no info, "", "Fresh"]
	 * set the flag at the third item.
	 */
	private void shouldShowDescriptionField() {
		 switch(menuGridMode) {
		 case MODE_GROUPS:
			 for (GroupResponse group : groups) {
					if(group != null && (group.getDisplayInfo() != null) 
							&& group.getDisplayInfo().size() > 0 && group.getDisplayInfo().get(0) != null){
						DisplayInfo info = group.getDisplayInfo().get(0);
						if(!CommonUtils.isStringEmpty(info.getShortDescription())) {
							shouldShowDescriptionField = true;
							break;
						}
					}
			 }
			break;
		 case MODE_CATALOGS:
			 for (CatalogResponse catalog : catalogResponses) {
					if(catalog != null && (catalog.getDisplayInfo() != null) 
							&& catalog.getDisplayInfo().size() > 0 && catalog.getDisplayInfo().get(0) != null){
						DisplayInfo info = catalog.getDisplayInfo().get(0);
						if(!CommonUtils.isStringEmpty(info.getShortDescription())) {
							shouldShowDescriptionField = true;
							break;
						}
					}
			 }
			 break;
		 }
	}

	/**
	 * This constructor does not call shouldShowDescriptionField, so empty catalog descriptions
	 * always become GONE.
	 */
	public BrandMenuGroupGridAdaptor(Context context, CatalogResponse[] catalogsArray){
		this.context = context;
		this.catalogResponses = catalogsArray;
		menuGridMode = MenuGridMode.MODE_CATALOGS;
		titleTextViewList = new ArrayList<TextView>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	
	
	/** Resets a recycled cell whose item has no display info. */
	private void clearCell(LinearLayout loadingLayout, SquareImageView groupImageView, TextView groupTitleTextView,
			TextView groupShortDescriptionTextView) {
		// Cancelling the pending load for a recycled view stops an image from the previous item
		// from replacing the default image later.
		ImageLoader.getInstance().cancelDisplayTask(groupImageView);
		groupTitleTextView.setText("");
		groupShortDescriptionTextView.setText("");
		groupShortDescriptionTextView.setVisibility(shouldShowDescriptionField ? View.INVISIBLE : View.GONE);
		groupImageView.setImageResource(R.drawable.default_image);
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;		
		
		if (view == null) {	
			Log.d(TAG, "Creating new View");
			// The layout is chosen by a case-insensitive "CARD" theme name only when a view is
			// inflated; recycled views keep their layout.
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
				view = inflater.inflate(R.layout.single_group_block_card, null);
			}
			else
			{
				view = inflater.inflate(R.layout.single_group_block, null);
			}
		}
					
		final LinearLayout loadingLayout = (LinearLayout)view.findViewById(R.id.single_group_block_loading_layout);
		SquareImageView groupImageView = (SquareImageView) view.findViewById(R.id.group_square_image);
		TextView groupTitleTextView=  (TextView)view.findViewById(R.id.group_title);
		titleTextViewList.add(groupTitleTextView);
		TextView groupShortDescriptionTextView = (TextView)view.findViewById(R.id.group_short_description);
		CommonUtils.setTextViewStyle(context, groupTitleTextView, TextViewUtils.TextViewTypes.TITLE);
		groupTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
		CommonUtils.setTextViewStyle(context, groupShortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		 
		 switch(menuGridMode) {
		 case MODE_GROUPS: {
			GroupResponse group = (GroupResponse) getItem(position);
			if(group != null && (group.getDisplayInfo() != null) 
					&& group.getDisplayInfo().size() > 0 && group.getDisplayInfo().get(0) != null){
				
				DisplayInfo info = group.getDisplayInfo().get(0);
				
				groupTitleTextView.setText(info.getTitle());
				
				// INVISIBLE keeps the description gap so this cell lines up with cells that show a
				// description, and GONE drops the gap when no item has one.
				if(CommonUtils.isStringEmpty(info.getShortDescription())) {
					//hide gap used for description if needed
					if(shouldShowDescriptionField) {
						groupShortDescriptionTextView.setVisibility(View.INVISIBLE);
					}else{
						groupShortDescriptionTextView.setVisibility(View.GONE);
					}
				}else{
					groupShortDescriptionTextView.setText(info.getShortDescription());
					groupShortDescriptionTextView.setVisibility(View.VISIBLE);
				}
				
				if(info.getSmallImage()!=null && info.getSmallImage().size()>0 && info.getSmallImage().get(0)!=null 
						&& !info.getSmallImage().get(0).equals("")){
					// The loading overlay is hidden when the load completes or fails, but not on
					// cancellation.
					ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(info.getSmallImage().get(0)), groupImageView, new SimpleImageLoadingListener(){
						

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							loadingLayout.setVisibility(View.GONE);							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loadingLayout.setVisibility(View.GONE);
						}
					});
					}
				else
				{
					// When there is no usable image URL, the default image is shown and the
					// overlay is hidden at once, because no load will be started to hide it.
					groupImageView.setImageResource(R.drawable.default_image);
					loadingLayout.setVisibility(View.GONE);	
				}
				
			}else{
				clearCell(loadingLayout, groupImageView, groupTitleTextView, groupShortDescriptionTextView);
			}
			// A title that has not been laid out yet reports 0 lines, so it counts as single-line
			// until a later getView call checks it again.
			invalidateTextViewsMinLines();	
		 
			break;
		 }
		 case MODE_CATALOGS: {
			 // Mirrors the groups branch field for field, reading from the catalog array instead.
			 CatalogResponse catalog = (CatalogResponse) getItem(position);
			 
			 if(catalog != null && (catalog.getDisplayInfo() != null) 
						&& catalog.getDisplayInfo().size() > 0 && catalog.getDisplayInfo().get(0) != null){
					
					DisplayInfo info = catalog.getDisplayInfo().get(0);

					groupTitleTextView.setText(info.getTitle());
					
					if(CommonUtils.isStringEmpty(info.getShortDescription())) {
						//hide gap used for description if needed
						if(shouldShowDescriptionField) {
							groupShortDescriptionTextView.setVisibility(View.INVISIBLE);
						}else{
							groupShortDescriptionTextView.setVisibility(View.GONE);
						}
					}else{
						groupShortDescriptionTextView.setText(info.getShortDescription());
						groupShortDescriptionTextView.setVisibility(View.VISIBLE);
					}
					
					if(info.getSmallImage()!=null && info.getSmallImage().size()>0 && info.getSmallImage().get(0)!=null &&
							!info.getSmallImage().get(0).equals("")){
										
					ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(info.getSmallImage().get(0)), groupImageView, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								loadingLayout.setVisibility(View.GONE);							
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								loadingLayout.setVisibility(View.GONE);
							}
						});
					}
						else
						{
							groupImageView.setImageResource(R.drawable.default_image);
							loadingLayout.setVisibility(View.GONE);	
						}
				}else{
					clearCell(loadingLayout, groupImageView, groupTitleTextView, groupShortDescriptionTextView);
				}
				invalidateTextViewsMinLines();	
			 break;
		 }
		 }
		return view;		
	}
	
	/**
	 * As soon as one tracked title has more than one line, every tracked title gets at least two
	 * lines, and nothing ever resets this to one. For example, titles with 1, 2 and 1 lines all
	 * end up with a minimum of two lines.
	 */
	private void invalidateTextViewsMinLines() {
		boolean multilined = false;
		for(int i=0;i<titleTextViewList.size();i++)
		{
			if(titleTextViewList.get(i).getLineCount() > 1)
			{
				multilined = true;
				break;
			};
		}
		if(multilined)
		{
			for(int i=0;i<titleTextViewList.size();i++)
			{
				titleTextViewList.get(i).setMinLines(2);
			}
		}
	}
	
	@Override
	public int getCount() {
		int count=0;
		
		switch(menuGridMode) {
		 case MODE_GROUPS:
			 count = groups.size();
			 break;
		 case MODE_CATALOGS:
			 count = catalogResponses.length;
			 break;
		 }
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object object=null;
		
		switch(menuGridMode) {
		 case MODE_GROUPS:
			 // An empty list returns null instead of throwing; getCount is 0 in that case anyway.
			 // An out-of-range position still throws.
			 if (groups.size() > 0) {
				 object = groups.get(position);
			 } 
			 break;
		 case MODE_CATALOGS:
		     // Unlike the groups branch, this has no guard, so an index outside the array throws.
		     object = catalogResponses[position];
			 break;
		 }
		return object;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id refers to a different item after the data
		// changes.
		return position;
	}
	
	public MenuGridMode getMenuGridMode() {
		return menuGridMode;
	}

	public CatalogResponse[] getCatalogResponses() {
		return catalogResponses;
	}
	
	
	
}
