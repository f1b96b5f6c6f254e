/*
 * Shows one menu item passed in the launching Intent. onCreate picks a layout by the brand's app
 * theme, binds the views and, when the item carries a matching extended attribute, wires a
 * special-info link. It then hands the item to setItemDetails, which fills the texts, chooses
 * between an image slider, a default image or an in-layout action bar, and formats the price.
 * initializeImageSlider feeds the item's medium images to a ViewPager and hides the loading
 * overlay after two seconds. Every exit runs through the finish override so the back transition
 * plays; the close button instead returns to MainActivity.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.fragment.SpecialInfoFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * 
 * Activity that displays the Item details.
 * 
 * 
 */
public class ItemDetailActivity extends Activity{
	/**
	 * View references bound once in onCreate and read later by setItemDetails and
	 * initializeImageSlider, so those methods must only run after binding.
	 */
	private TextView itemTitleTextView;
	private TextView itemShortDescriptionTextView;
	private TextView itemLongDescriptionTextView;
	private TextView itemPriceTextView;
	private ViewPager imageSliderViewPager;
	private CirclePageIndicator imageSliderCirclePageIndicator;
	private ScrollView scrollView;
	private LinearLayout loadingLinearLayout;	
	private RelativeLayout imageSliderLayout; 
	private ImageView defaultImage;
	private RelativeLayout navigationButtonLayout;
	private FrameLayout imageFrame;
	private LinearLayout itemDetailsLayout;
	
	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes the activities
	 * above it instead of stacking a new copy; finish then closes this screen with the back
	 * transition.
	 */
	private void backToHome(){
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();	
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is matched by its enum name, ignoring case. Only the CARD layout styles its
		// action bar title here; the other layout styles it later, in the no-image branch of
		// setItemDetails.
		if(IncentivioAplication.getIncentivioAplicationInstance()
				.getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
			setContentView(R.layout.view_item_layout_card);
			
			TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
			CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewTypes.ACTION_BAR);
		}else{
			setContentView(R.layout.view_item_layout);
		}
		
		// The platform action bar is hidden because both layouts draw their own header and
		// navigation buttons.
		if(getActionBar() != null){
			getActionBar().hide();
		}
		
		//get the selected item
		Item detailItem = getIntent().getParcelableExtra("intent_extra_store_selected_group_item");
		// detailItem is null when the extra is missing; the special-info block and setItemDetails
		// both check for that and leave the views as inflated.
		itemTitleTextView = (TextView) findViewById(R.id.item_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), itemTitleTextView, TextViewTypes.TITLE);
		// if it is uppercase enabled, modify the item title
		itemTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
				
		ImageButton backButton = (ImageButton)this.findViewById(R.id.view_item_dialog_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only closes this screen, returning to whatever launched it, unlike the
				// close button below.
				finish();
			}
		});
		
		ImageButton closeButton = (ImageButton)this.findViewById(R.id.view_item_dialog_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Close skips any intermediate screens and returns straight to MainActivity.
				backToHome();			
			}
		});
		
		itemLongDescriptionTextView = (TextView) findViewById(R.id.item_long_description);
		CommonUtils.setTextViewStyle(getApplicationContext(), itemLongDescriptionTextView, TextViewTypes.LONG_DESCRIPTION);

		itemShortDescriptionTextView = (TextView) findViewById(R.id.item_short_description);
		CommonUtils.setTextViewStyle(getApplicationContext(), itemShortDescriptionTextView, TextViewTypes.SHORT_DESCRIPTION);

		itemPriceTextView = (TextView) findViewById(R.id.item_price);
		CommonUtils.setTextViewStyle(getApplicationContext(), itemPriceTextView, TextViewTypes.PRICE);
		
		imageSliderViewPager = (ViewPager) findViewById(R.id.view_item_layout_image_pager);
		imageSliderCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.view_item_layout_image_swipe_indicator);
		
		scrollView = (ScrollView) findViewById(R.id.add_order_scroll);
				
		loadingLinearLayout = (LinearLayout) findViewById(R.id.view_item_loading_layout);
		
		defaultImage = (ImageView)findViewById(R.id.image_default);
		navigationButtonLayout = (RelativeLayout)findViewById(R.id.navigation_buttons_layout);
		imageSliderLayout =  (RelativeLayout)findViewById(R.id.item_detail_image_slider_layout);
		imageFrame = (FrameLayout)findViewById(R.id.item_detail_frame_layout);
		itemDetailsLayout = (LinearLayout) findViewById(R.id.item_detail_layout);
		
		if(IncentivioAplication.getIncentivioAplicationInstance()
				.getBrand().isIncludeFontPaddingEnabled()){
			// Font padding is only switched on when the brand asks for it; otherwise the layout's
			// own setting stays.
			itemLongDescriptionTextView.setIncludeFontPadding(true);
		}
		
		// The brand setting is the extended-attribute key to look for on the item.
		String infoIconEnabled = IncentivioAplication.getIncentivioAplicationInstance()
				.getBrand().getItemDetailSpecialInfoAttributeKey();
		
		String language = IncentivioAplication.getIncentivioAplicationInstance()
				.getLanguageCode();
		
		// Outside the default language the key gets a lowercase language suffix, so key "info"
		// with language "FR" becomes "info_fr".
		if(!language.equalsIgnoreCase(IncentivioAplication.getIncentivioAplicationInstance().getDefaultLanguageCode())){
			infoIconEnabled = infoIconEnabled + "_" + language.toLowerCase();
		}
        if(infoIconEnabled != null && detailItem != null
        && detailItem.getExtendedAttributes() != null){
        	
        	// The special-info title is made visible and clickable only when the item has that
        	// attribute; otherwise it keeps its layout visibility.
        	if (detailItem.getExtendedAttributes().containsKey(infoIconEnabled)){
        		
        		TextView specialInfoTextView = (TextView) findViewById(R.id.special_info_title);
        		specialInfoTextView.setVisibility(View.VISIBLE);
        		CommonUtils.setTextViewStyle(getApplicationContext(), specialInfoTextView, TextViewTypes.TITLE);
        		
        		// The listener captures the attribute's value, and that value is what the
        		// fragment receives as its image URL.
        		final String infoImageUrl = detailItem.getExtendedAttributes().get(infoIconEnabled);
    			specialInfoTextView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					openSpecialInfoFragment(infoImageUrl);
    				}
    			});
        	}
        }		
		
		// Runs after every field is bound, since setItemDetails writes to all of them.
		setItemDetails(detailItem);
		
		final LinearLayout mainLinearLayout =(LinearLayout) findViewById(R.id.view_item_layout_main);
		CommonUtils.setupSurface(mainLinearLayout, this);
	   		
	}
	
	/**
	 * Sets the selected group item name and details.<br>
	 * 
	 * @param detailItem - The group item whose properties are set to all the controls of this {@link ItemDetailActivity}
	 * 
	 */	
	private void setItemDetails(Item detailItem) {
		// Stays empty when the price is zero or negative, so the price view is cleared rather than
		// showing "$0.00".
		String itemPrice = "";
		if (detailItem != null) {
			// Only the first DisplayInfo entry is used. When the list is null, empty or starts
			// with null, titles, descriptions and images are left untouched, but the price is
			// still set below.
			if (detailItem.getDisplayInfo() != null
					&& detailItem.getDisplayInfo().size() > 0 && detailItem
					.getDisplayInfo().get(0) != null) {
				DisplayInfo displayInfo = detailItem.getDisplayInfo().get(0);
				
				itemTitleTextView.setText(displayInfo.getTitle());
				
				// A null or empty short description hides its view entirely instead of leaving a
				// blank line.
				if(displayInfo.getShortDescription() != null && !displayInfo.getShortDescription().equals("")){
					itemShortDescriptionTextView.setVisibility(View.VISIBLE);
					itemShortDescriptionTextView.setText(displayInfo.getShortDescription());
				}else{
					itemShortDescriptionTextView.setVisibility(View.GONE);
				}
				
				// The long description appears only when the brand enables it and the text is
				// non-empty.
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowLongDescriptionOnBrowseMenu()) {
					if (displayInfo.getLongDescription() != null && !displayInfo.getLongDescription().equals("")) {
						itemLongDescriptionTextView.setVisibility(View.VISIBLE);
						itemLongDescriptionTextView.setText(displayInfo.getLongDescription());
					} else {
						itemLongDescriptionTextView.setVisibility(View.GONE);
					}
				} else {
					itemLongDescriptionTextView.setVisibility(View.GONE);
				}
										
				// With images, a layout that has the default image view hides it and pads the
				// details by item_details_layout_with_img; a layout without that view hides the
				// navigation buttons instead.
				if(displayInfo.getMediumImage() != null && displayInfo.getMediumImage().size() > 0){
					if(defaultImage != null){
						defaultImage.setVisibility(View.GONE);
						itemDetailsLayout.setPadding(0, (int)getResources().getDimension(R.dimen.item_details_layout_with_img), 0, 0);
					}else{
						navigationButtonLayout.setVisibility(View.GONE);		
					}
					imageSliderLayout.setVisibility(View.VISIBLE);
					initializeImageSlider(displayInfo.getMediumImage());
				}else{
					// Without images there are three cases. CARD collapses the image frame and
					// shows the in-layout action bar. Otherwise a brand flag decides between a
					// placeholder image and the same action-bar header. Each back button there
					// just finishes.
					if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
						imageFrame.setVisibility(View.GONE);		
						navigationButtonLayout.setVisibility(View.GONE);				
						LinearLayout itemDetailView = (LinearLayout) findViewById(R.id.item_detail_view);
						itemDetailView.setPadding(0, (int)getResources().getDimension(R.dimen.item_top_padding), 0, 0);
						RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.action_bar);
						actionBar.setVisibility(View.VISIBLE);
						
						ImageButton backBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
						itemDetailsLayout.setPadding(0, (int)getResources().getDimension(R.dimen.item_details_layout_without_img), 0, 0);
						backBtn.setOnClickListener(new View.OnClickListener() {								
							@Override
							public void onClick(View v) {
								finish();
								}
							});
					}else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemDetailDefaultImageShow()){
						imageFrame.setVisibility(View.VISIBLE);		
						if(defaultImage != null){
							defaultImage.setVisibility(View.VISIBLE);
						}
						imageSliderLayout.setVisibility(View.GONE);
								
					}else{
						imageFrame.setVisibility(View.GONE);		
						navigationButtonLayout.setVisibility(View.GONE);				
						RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.action_bar);
						actionBar.setVisibility(View.VISIBLE);
						// Styled here because, unlike CARD, this layout's action bar title was not
						// styled in onCreate.
						TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
						CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewTypes.ACTION_BAR);
						
						ImageButton backBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
						itemDetailsLayout.setPadding(0, (int)getResources().getDimension(R.dimen.item_details_layout_without_img), 0, 0);
						backBtn.setOnClickListener(new View.OnClickListener() {								
							@Override
							public void onClick(View v) {
								finish();
								}
							});
					}
				}
				
			}
			
			if (detailItem.getPrice() > 0) {
				// The price is stored in thousandths: 12500 becomes 12.5, which formats to
				// "$12.50".
				double price = (double) detailItem.getPrice() / 1000;
				// "#0.00" keeps at least one integer digit and exactly two decimals, so 500
				// becomes "$0.50".
				NumberFormat formatter = new DecimalFormat("#0.00");
				itemPrice = "$" + formatter.format(price);
			}
			itemPriceTextView.setText(itemPrice);

			/* let the scroll view take the focus before any of its children */
			scrollView.setFocusableInTouchMode(true);
			scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		}
	}
	
	/**
	 * Each tap creates a fresh SpecialInfoFragment, gives it the attribute value as its image URL,
	 * and shows it through the activity's fragment manager under the tag "special_info_tag".
	 */
	private void openSpecialInfoFragment(final String imageUrl) {
		
		final FragmentManager fragmentManager = getFragmentManager();	
		SpecialInfoFragment specialInfoFragment = new SpecialInfoFragment();
		specialInfoFragment.setSelectedInfoImageUrl(imageUrl);
    	specialInfoFragment.show(fragmentManager, "special_info_tag");
	}	
	
	/**
	 * Fetches all the item images and populates it into ViewPager.<br>
	 * 
	 * @param imageList - The lists of item images to be set in the ViewPager
	 * 
	 */	
	private void initializeImageSlider(List<String> imageList) {
		final ImageSliderAdapter imageSliderAdapter;
		imageSliderAdapter = new ImageSliderAdapter(this, imageList);
		// The adapter receives the image list straight from DisplayInfo; the caller only reaches
		// this with at least one image.
		imageSliderViewPager.setAdapter(imageSliderAdapter);
		
		final float density = getResources().getDisplayMetrics().density;
		// The indicator radius is 5dp in pixels, so a density of 2.0 gives 10px.
		imageSliderCirclePageIndicator.setRadius(5 * density);

		// With a single image the indicator is hidden and never attached to the pager, so no lone
		// dot is shown.
		if (imageList.size() == 1) {
			//Set the visibility of page indicator to hide , when there is only one image
			imageSliderCirclePageIndicator.setVisibility(View.GONE);
		} else {
			imageSliderCirclePageIndicator.setVisibility(View.VISIBLE);
			imageSliderCirclePageIndicator.setViewPager(imageSliderViewPager);
		}
			        
		// hide the loading layout
		new Handler().postDelayed(new Runnable() {			
			@Override
			public void run() {
				// Runs on the current thread's looper two seconds after setup. This is the only
				// place the loading overlay is hidden, so items without images keep its layout
				// visibility.
				loadingLinearLayout.setVisibility(View.GONE);				
			}
		}, 2000);        
	}
	
	@Override
	public void onBackPressed() {
		// Routes the system back key through finish so it gets the same back transition as the
		// on-screen buttons.
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every exit path here (back key, both back buttons and backToHome) calls this override,
		// so each one plays the back transition.
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
