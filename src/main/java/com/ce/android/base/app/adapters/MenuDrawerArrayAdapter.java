/*
 * Android list adapter that builds the rows of a navigation drawer, optionally topped by a profile
 * row made from user details read from the application's cache. It works in one of two modes,
 * chosen by whether a list of DrawerMenuItem objects was passed in. In the title-only mode, icons,
 * disabled states, sign-in/sign-out wording and the inbox badge are all derived in getView by
 * comparing each row's title with string resources. In the item mode, each row carries its own
 * icon and may be a header. updateProfileData swaps in a fresh profile row, and setInboxNewCount
 * feeds the badge the next time the messages row is bound.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MenuDrawerArrayAdapter extends BaseAdapter {
    
    /**
     * Progress bar of the most recently bound profile row, reassigned on every profile bind. It
     * stays null until a profile row has been bound, and updateProfileData(true) reads it.
     */
    private ProgressBar loadingCircle;
    /**
     * Rows of the title-only mode, with the profile row (when enabled) at index 0. Once
     * drawerMenuItems is set, every accessor reads that list instead of this one.
     */
    private List<DrawerMenuItem> menuItemList = new ArrayList<DrawerMenuItem>();
    private Context context;
    /**
     * Non-null selects the item mode in every accessor. The caller's list is kept by reference, so
     * the profile row inserted by the second constructor also appears in the caller's list.
     */
    private List<DrawerMenuItem> drawerMenuItems;
    private IncentivioAplication incentivioAplication;
    /**
     * Read from the brand once at construction; later brand changes are not seen by this adapter.
     */
    private boolean isShowBadgeCount;
    /**
     * Shown only when the messages row is next bound through setMenuImage; changing it does not
     * redraw anything by itself.
     */
    private int inboxNewCount = 0;
    
    /**
     * Builds the title-only rows: the profile row first when the brand enables it, then one
     * TYPE_ITEM per title with image id 0. For example, titles [Home, Messages] with the profile
     * enabled give positions 0 = profile, 1 = Home, 2 = Messages, so title positions shift by one.
     */
    public MenuDrawerArrayAdapter(Context context, List<String> menuItemList) {
	
	incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
	isShowBadgeCount = incentivioAplication.getBrand().enableNewInboxCount();
	
	this.context = context;
	if (incentivioAplication.getBrand().isDrawerProfileEnabled()) {
	    // The cache may hold nothing under this key; the helpers then return null, and the profile
	    // row is still added with a null title, which getView hides.
	    UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
	    DrawerMenuItem drawerMenuItem = new DrawerMenuItem(getProfileName(userDetailsResponse), 0);
	    drawerMenuItem.setProfileUrl(getProfileImageUrl(userDetailsResponse));
	    drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);
	    this.menuItemList.add(drawerMenuItem);
	}
	for (int i = 0; i < menuItemList.size(); i++) {
	    DrawerMenuItem drawerMenuItem = new DrawerMenuItem(menuItemList.get(i), 0);
	    drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_ITEM);
	    this.menuItemList.add(drawerMenuItem);
	}
    }
    
    /**
     * Item-mode constructor. Titles still go into menuItemList, but all reads use drawerMenuItems.
     * When the profile is enabled, drawerMenuItems must be non-null and mutable, because the
     * profile row is inserted at index 0 with add(0, ...).
     */
    public MenuDrawerArrayAdapter(Context context, List<String> menuItemList, List<DrawerMenuItem> drawerMenuItems) {
	this.context = context;
	incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
	isShowBadgeCount = incentivioAplication.getBrand().enableNewInboxCount();
	for (int i = 0; i < menuItemList.size(); i++) {
	    DrawerMenuItem drawerMenuItem = new DrawerMenuItem(menuItemList.get(i), 0);
	    drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_ITEM);
	    this.menuItemList.add(drawerMenuItem);
	}
	this.drawerMenuItems = drawerMenuItems;
	if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileEnabled()) {
	    UserDetailsResponse userDetailsResponse = (UserDetailsResponse) incentivioAplication.getSimpleCacheManager().get("user_details_cache");
	    DrawerMenuItem drawerMenuItem = new DrawerMenuItem(getProfileName(userDetailsResponse), 0);
	    drawerMenuItem.setProfileUrl(getProfileImageUrl(userDetailsResponse));
	    drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);
	    this.drawerMenuItems.add(0, drawerMenuItem);
	}
    }
    
    /**
     * Returns null in the title-only mode for any position, so callers must check the mode's
     * result before using it.
     */
    public DrawerMenuItem getMenuObject(int position) {
	return drawerMenuItems != null ? drawerMenuItems.get(position) : null;
    }
    
    @Override
    public int getCount() {
	// The row count follows the same mode rule as every other accessor.
	return drawerMenuItems != null ? drawerMenuItems.size() : menuItemList.size();
    }
    
    @Override
    public String getItem(int position) {
	// getItem never returns null: a missing title becomes "", which lets getView and the icon
	// helpers call equalsIgnoreCase directly. A profile row with no name yields "".
	if (drawerMenuItems != null) {
	    return drawerMenuItems.get(position).getMenuTitle() != null ? drawerMenuItems.get(position).getMenuTitle() : "";
	} else {
	    return menuItemList.get(position).getMenuTitle() != null ? menuItemList.get(position).getMenuTitle() : "";
	}
	
    }
    
    @Override
    public long getItemId(int position) {
	// The id is simply the position, so ids change whenever rows are inserted before a given row.
	return position;
    }
    
    /**
     * Profile, item and header rows use different layouts, so a recycled row is only handed back
     * for a row of its own kind.
     */
    @Override
    public int getViewTypeCount() {
	return DrawerMenuItem.DrawerMenuItemType.values().length;
    }
    
    @Override
    public int getItemViewType(int position) {
	// The enum ordinal lies in 0 to values().length - 1, the range ListView requires for the count
	// returned by getViewTypeCount.
	return (drawerMenuItems != null ? drawerMenuItems.get(position) : menuItemList.get(position)).getItemType().ordinal();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	
	// Title-only mode. The constructors and updateProfileData create only profile and item rows
	// here, so no header case is needed.
	if (drawerMenuItems == null) {
	    
	    DrawerMenuItem drawerMenuItem = menuItemList.get(position);
	    
	  
	    switch (drawerMenuItem.getItemType()) {
	    case TYPE_PROFILE:
		
		// Reusing convertView is only valid because getItemViewType keeps profile and item layouts
		// in separate recycle pools.
		if (convertView == null) {
		    convertView = View.inflate(context, R.layout.drawer_menu_profile_item, null);
		}
		
		LinearLayout profileLayout = (LinearLayout) convertView.findViewById(R.id.profile_layout);
		if (profileLayout != null) {
		    profileLayout.setVisibility(View.VISIBLE);
		}
		TextView nameTextView;
		nameTextView = (TextView) convertView.findViewById(R.id.profile_name);
		
		 // Each profile bind replaces the shared reference, so updateProfileData always drives the
		 // spinner of the last bound profile view.
		 loadingCircle = (ProgressBar) convertView.findViewById(R.id.progressBar);
		
		if (nameTextView != null) {
		    if (drawerMenuItem.getMenuTitle() != null) {
			CommonUtils.setTextViewStyle(context, nameTextView, TextViewUtils.TextViewTypes.NAVIGATION_DRAWER_HEADER);
			// toUpperCase() without arguments uses the default locale.
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileNameUpperCase()) {
			    nameTextView.setText(drawerMenuItem.getMenuTitle().toUpperCase());
			} else {
			    nameTextView.setText(drawerMenuItem.getMenuTitle());
			}
			nameTextView.setVisibility(View.VISIBLE);
		    } else {
			nameTextView.setVisibility(View.GONE);
		    }
		}
		
		
		ImageView picImageView;
		picImageView = (ImageView) convertView.findViewById(R.id.profile_image);
		// An image is requested only for a non-empty URL. Otherwise the ImageView keeps whatever
		// it already showed, either the layout default or a recycled image.
		if (picImageView != null && !CommonUtils.isStringEmpty(drawerMenuItem.getProfileUrl())) {
		    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(drawerMenuItem.getProfileUrl()), picImageView, new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    super.onLoadingComplete(imageUri, view, loadedImage);
			}
			
		    });
		}
		break;
	   
		
	    case TYPE_ITEM:
		if (convertView == null) {
		    convertView = View.inflate(context, R.layout.drawer_menu_item, null);
		}
		ImageView menuItemImage = (ImageView) convertView.findViewById(R.id.menuImage);
		TextView menuCaption = (TextView) convertView.findViewById(R.id.menuCaption);
		TextView badgeCount = (TextView) convertView.findViewById(R.id.tv_drawer_badge_count);
		CommonUtils.setTextViewStyle(context, menuCaption, TextViewUtils.TextViewTypes.NAVIGATION_DRAWER);
		
		// Sets the enabled icon, tint and badge first. The disabled and sign-in branches below may
		// then override them.
		setMenuImage(position , menuItemImage , badgeCount);
		
		String menuItemCaption = getItem(position);
		
		// A row is greyed when the login flow is home-screen-first, no session exists, and the
		// caption is none of home, locations, blog, catalog or menu, compared without regard to
		// case. For example, a "Settings" row with no session gets the disabled text colour and
		// the disabled settings icon.
		if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST
			&& incentivioAplication.getAuthenticationSession() == null
			&& !(menuItemCaption.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_home_text)) 
				|| menuItemCaption.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_locations_text))
				|| menuItemCaption.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_blog_text))
				|| menuItemCaption.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_catalog_text))
				|| menuItemCaption.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_menu_text))
				)) {


		    menuCaption.setText(menuItemCaption);
		    menuCaption.setTextColor(context.getResources().getColor(R.color.drawer_menu_item_text_color_disabled));
		    
		    
		    // Handling image disable icon change
		    setDisabledIcons(position, menuItemImage , badgeCount);
		    
		    
		    // Within the greyed branch, a sign-out or sign-in row is rewritten to the sign-in
		    // title. The title is stored back into menuItemList, so getItem and later binds see
		    // sign-in. The normal colour and the enabled tint are then reapplied over the grey
		    // that setDisabledIcons just set.
		    if (menuItemCaption.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_out_text))
			    || menuItemCaption.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_in_text))) {
			
			// No session: show sign in instead of sign out
			DrawerMenuItem menuItem  = menuItemList.get(position);
			
			menuItem.setMenuTitle((String) context.getString(R.string.navigation_drawer_item_sign_in_text));
			menuItemList.set(position, menuItem);
			menuItemCaption = getItem(position);
			menuCaption.setText(menuItemCaption);
			menuCaption.setTextColor(context.getResources().getColor(R.color.drawer_menu_item_text_color));
			menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_sign_in));
			menuItemImage.setColorFilter(ContextCompat.getColor(context, R.color.menu_drawer_image_tint_color), PorterDuff.Mode.SRC_ATOP);
			
		    }
		} else {
		    
		    // Reached when a session exists, the flow is not home-screen-first, or the row is one
		    // of the always-public items. A stored sign-in title becomes sign-out, and
		    // setMenuImage is run again so the icon matches the new title: sign-out maps to
		    // img_signout.
		    if (menuItemCaption.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_in_text))) {
			
			
			// Session present: change sign in to sign out
			DrawerMenuItem menuItem  = menuItemList.get(position);
			
			menuItem.setMenuTitle((String) context.getString(R.string.navigation_drawer_item_sign_out_text));
			menuItemList.set(position, menuItem);
			menuItemCaption = getItem(position);
			setMenuImage(position, menuItemImage, badgeCount);
			
		    }
		    
		    // The caption is set after any swap so it shows the updated title.
		    menuCaption.setText(menuItemCaption);
		   
		    
		}
		break;
	    
	    }
	} else {
	    
	    // Item mode: icons come from each item's own resource id, with no title matching, tint or
	    // badge.
	    DrawerMenuItem drawerMenuItem = drawerMenuItems.get(position);

	    switch (drawerMenuItem.getItemType()) {
	    
	    case TYPE_PROFILE:
		
		
		if (convertView == null) {
		    convertView = View.inflate(context, R.layout.drawer_menu_profile_item, null);
		}
		LinearLayout profileLayout = (LinearLayout) convertView.findViewById(R.id.profile_layout);
		if (profileLayout != null) {
		    profileLayout.setVisibility(View.VISIBLE);
		}
		TextView nameTextView;
		nameTextView = (TextView) convertView.findViewById(R.id.profile_name);
		
		 loadingCircle = (ProgressBar) convertView.findViewById(R.id.progressBar);

		
		if (nameTextView != null) {
		    if (drawerMenuItem.getMenuTitle() != null) {
			CommonUtils.setTextViewStyle(context, nameTextView, TextViewUtils.TextViewTypes.NAVIGATION_DRAWER_HEADER);
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileNameUpperCase()) {
			    nameTextView.setText(drawerMenuItem.getMenuTitle().toUpperCase());
			} else {
			    nameTextView.setText(drawerMenuItem.getMenuTitle());
			}
			nameTextView.setVisibility(View.VISIBLE);
		    } else {
			nameTextView.setVisibility(View.GONE);
		    }
		}
		
		
		ImageView picImageView;
		picImageView = (ImageView) convertView.findViewById(R.id.profile_image);
		if (picImageView != null && !CommonUtils.isStringEmpty(drawerMenuItem.getProfileUrl())) {
		    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(drawerMenuItem.getProfileUrl()), picImageView, new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    super.onLoadingComplete(imageUri, view, loadedImage);
			}
			
		    });
		}
		
		break;
	    case TYPE_ITEM:
		if (convertView == null) {
		    convertView = View.inflate(context, R.layout.drawer_menu_item, null);
		}
		ImageView menuItemImage = (ImageView) convertView.findViewById(R.id.menuImage);
		TextView menuCaption = (TextView) convertView.findViewById(R.id.menuCaption);
		CommonUtils.setTextViewStyle(context, menuCaption, TextViewUtils.TextViewTypes.NAVIGATION_DRAWER);
		menuCaption.setText(getItem(position));
		// getDrawable needs a valid resource id, so every TYPE_ITEM passed in this mode must carry
		// a real drawable id.
		menuItemImage.setImageDrawable(context.getResources().getDrawable(drawerMenuItem.getImageResourceID()));
		break;
	    // Header rows exist only in this mode and use their own layout and view type.
	    case TYPE_HEADER:
		if (convertView == null) {
		    convertView = View.inflate(context, R.layout.drawer_menu_header_item, null);
		}
		TextView menuHeaderCaption = (TextView) convertView.findViewById(R.id.menu_header_caption);
		CommonUtils.setTextViewStyle(context, menuHeaderCaption, TextViewUtils.TextViewTypes.NAVIGATION_DRAWER);
		menuHeaderCaption.setText(getItem(position));
		break;
	    
	    
	    }
	}
	// Every branch inflates a layout when convertView is null, so the returned view is non-null
	// for the three known item types.
	return convertView;
    }
    
    /**
     * Rebuilds the profile row from the cache and overwrites index 0 of the active list, which
     * assumes that row 0 is the profile row. An empty cache leaves the rows unchanged. The new row
     * only appears once the list rebinds, because this method does not call notifyDataSetChanged.
     */
    public void updateProfileData(boolean isProfileImageUploaded) {
	UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
	if (userDetailsResponse != null) {
	    DrawerMenuItem drawerMenuItem = new DrawerMenuItem(getProfileName(userDetailsResponse), 0);
	    drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);
	    drawerMenuItem.setProfileUrl(getProfileImageUrl(userDetailsResponse));
	    drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);
	    if (drawerMenuItems != null) {
		drawerMenuItems.set(0, drawerMenuItem);
	    } else {
		menuItemList.set(0, drawerMenuItem);
	    }
	    // An upload shows the spinner for a fixed 2000 ms and then hides it; the tick interval
	    // equals the duration, and onTick does nothing. A profile row must have been bound first,
	    // because loadingCircle is only set in getView.
	    if(isProfileImageUploaded){
		loadingCircle.setVisibility(View.VISIBLE);
		new CountDownTimer(2000L, 2000L) {
		    public void onTick(long millisUntilFinished) {
			
		    }
		    
		    public void onFinish() {
			loadingCircle.setVisibility(View.GONE);
		    }
		}.start();
	    }
	}
    }
    
    /**
     * Builds the display name from whichever parts are non-empty: first F and last L give "F L",
     * only F gives "F", and only L gives "L". If both are empty or the response is null, the
     * result is null, which hides the name view.
     */
    private String getProfileName(UserDetailsResponse userDetailsResponse) {
	String title = null;
	if (userDetailsResponse != null) {
	    if (!CommonUtils.isStringEmpty(userDetailsResponse.getFirstName()) && !CommonUtils.isStringEmpty(userDetailsResponse.getLastName())) {
		title = userDetailsResponse.getFirstName() + " " + userDetailsResponse.getLastName();
	    } else if (!CommonUtils.isStringEmpty(userDetailsResponse.getFirstName())) {
		title = userDetailsResponse.getFirstName();
	    } else if (!CommonUtils.isStringEmpty(userDetailsResponse.getLastName())) {
		title = userDetailsResponse.getLastName();
	    }
	}
	return title;
    }
    
    /**
     * Returns null when no cached user details exist, which skips the image request in getView.
     */
    private String getProfileImageUrl(UserDetailsResponse userDetailsResponse) {
	String url = null;
	if (userDetailsResponse != null) {
	    url = userDetailsResponse.getUserProfileImageUrl();
	}
	return url;
    }
    
    
    /**
     * Set Disabled Icons for menu items when no user is signed in
     * 
     * 
     * @param position  menu item
     * @param menuItemImage current image
     * @param tvBadgeCount badge counter
     */
    private void setDisabledIcons(int position , ImageView menuItemImage, TextView tvBadgeCount){
	
	
	// Swaps in a disabled drawable by title. The first five checks ignore case, while the last
	// four use exact equals. The loyalty rows keep the same drawables as when enabled and differ
	// only by tint. A title with no case here keeps the icon setMenuImage gave it.
	if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_messages_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_messages_disabled));
	    
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_points_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_loyalty));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.loyalty_card));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_check_in_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_checkin_disabled));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_settings_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_settings_disabled));
	} else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_past_orders_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_orders_disabled));
	} else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_video_chapters_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_videochapters_disabled));
	} else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_booklet_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_booklet_disabled));
	} else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_member_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_member_card_disabled));
	}


	
	// The grey tint is applied whether or not any title matched, so every row passed here looks
	// disabled.
	menuItemImage.setColorFilter(ContextCompat.getColor(context, R.color.menu_drawer_image_tint_disabled_color), PorterDuff.Mode.SRC_ATOP);
	
	
	
    }
    
    
    /**
     * Set menu item image
     * 
     * @param position  menu item
     * @param menuItemImage current image
     * @param tvBadgeCount badge counter
     */
    public void setMenuImage( int position, ImageView menuItemImage, TextView tvBadgeCount){
	
	// A recycled row may carry the messages row's badge; only the messages row shows it.
	tvBadgeCount.setVisibility(View.INVISIBLE);
	// The first matching title wins. Checks from past orders onward use exact, case-sensitive
	// equals. The sign-in title has no case here, so its icon is set in getView. A title with no
	// case keeps whatever drawable the view already had.
	if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_home_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_home));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_messages_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_messages));
	    
	    // Without the brand flag, the badge stays invisible from the reset above.
	    if(isShowBadgeCount)
	    refreshBadgeCount(tvBadgeCount);
	    
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_points_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_loyalty));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.loyalty_card));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_scan_products_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_scan));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_check_in_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_checkin));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_locations_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_locations));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_settings_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_settings));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_feedback_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_feedback));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_catalog_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_ourbeers));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_out_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_signout));
	} else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_blog_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_blog));
	} else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_past_orders_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_orders));
	} else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_menu_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_ordering));
	} else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_video_chapters_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_videochapters));
	} else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_booklet_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_booklet));
	} else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_member_text))) {
	    menuItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_member_card));
	}


	// Reapplied on every call, which also clears a grey tint left on a recycled row.
	menuItemImage.setColorFilter(ContextCompat.getColor(context, R.color.menu_drawer_image_tint_color), PorterDuff.Mode.SRC_ATOP);
    }
    
    public int getInboxNewCount() {
        return inboxNewCount;
    }

    /**
     * Callers must trigger a rebind of the messages row for the new count to show.
     */
    public void setInboxNewCount(int inboxNewCount) {
        this.inboxNewCount = inboxNewCount;
    }
    
    /**
     * A positive count is shown with a background chosen by its digit count: 7 is one digit and
     * gets badge_circle, while 12 is two digits and gets badge_circle_updated_new. Zero or a
     * negative count hides the badge.
     */
    private void refreshBadgeCount(TextView inboxBadge){
	int count = inboxNewCount;
	final String stringValue = String.valueOf(count);
	
	if(count >0 ){
	    
	    inboxBadge.setText(stringValue);
	    if(stringValue.length() == 1) {
		Drawable res = context.getResources().getDrawable(R.drawable.badge_circle);
		inboxBadge.setBackgroundDrawable(res);
	    } else{
		Drawable res = context.getResources().getDrawable(R.drawable.badge_circle_updated_new);
		inboxBadge.setBackgroundDrawable(res);
	    }
	    
	    inboxBadge.setVisibility(View.VISIBLE);
	    
	}else{
	    inboxBadge.setVisibility(View.INVISIBLE);
	    
	}
    }
    
}
