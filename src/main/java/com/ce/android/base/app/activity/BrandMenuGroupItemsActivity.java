package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.BrandMenuGroupItemsAdapter;
import com.ce.android.base.app.adapters.BrandMenuGroupItemsAdapter.GroupItem;
import com.ce.android.base.app.adapters.BrandMenuGroupItemsAdapter.GroupItemAdaptorListener;
import com.ce.android.base.app.adapters.BrandMenuGroupItemsAdapter.ItemType;
import com.ce.android.base.app.adapters.BrandMenuGroupItemsAdapter.SubGroupViewHolder;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.ExpandableTextView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.OrderingChannel;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * All group sub items like items and sub groups should be listed under this
 * activity.This activity listen for a bundle argument of key
 * "intent_extra_store_group_id"
 */
public class BrandMenuGroupItemsActivity extends Activity {

	/*--------------------------------------
	 * DEFINE LOG TAG
	 *---------------------------------------*/
	private static final String TAG = BrandMenuGroupItemsActivity.class.getSimpleName();    
	
	private static final int SPAN_COUNT = 2;
	private static final int SPAN_COUNT_LINEAR = 1;
		
	/*--------------------------------------
	 * GLOBAL VARIABLES
	 *---------------------------------------*/
	private GroupRetrievalService groupRetrievalService = null;	
	private String groupId =null; //this will be received as a bundle argument at the beginning of this activity
	private TextView groupTitleTextView; // To be displayed at top of the screen
	private ExpandableTextView groupDescriptionExpandableTextView; // To be displayed below title with icon at end
	private RecyclerView groupItemsRecyclerView; // To be displayed at middle of this activity
	private BrandMenuGroupItemsAdapter groupItemsArrayAdaptor;
	private SwipeRefreshLayout swipeRefreshLayout;
	private GridLayoutManager gridLayoutManager = null;
	private GroupResponse groupResponse;
	private String titleBrandName  = null;
	
	 /*-------------------------------------------------------------
     * Span Size Lookup for Linear and Grid Layout Manager Views
     *--------------------------------------------------------------*/
	private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
		
		@Override
		public int getSpanSize(int i) {
			// Positions the adapter reports as sub groups take one span, so two share a row with
			// SPAN_COUNT of 2. Every other position takes the full width. Before the layout
			// manager and adapter exist, every position gets one span.
			return (gridLayoutManager != null && groupItemsArrayAdaptor != null && 
					!groupItemsArrayAdaptor.isSubGroup(i)) ? gridLayoutManager.getSpanCount() : SPAN_COUNT_LINEAR;
		}
	};


	/*-------------------------------------------------------------
     * Adaptor Listener to identify events from adaptor
     *--------------------------------------------------------------*/
	/**
	 * Recieves events from Adaptor listener and act according to that.
	 */
	private GroupItemAdaptorListener groupItemAdaptorListener = new GroupItemAdaptorListener() {
		
		@Override
		public void onGroupItemClicked(GroupItem groupItem) {
			switch (groupItem.itemType) {
			case TYPE_SUB_GROUP:
				GroupResponse subGroup = groupItem.subGroup;
				//Take to Sub Group
				Intent subGroupIntent = new Intent(BrandMenuGroupItemsActivity.this, BrandMenuGroupItemsActivity.class);
				Bundle bundleArguments = new Bundle();
				// Only the group id is passed on, not "title", so sub-group screens show an empty
				// brand name.
				bundleArguments.putString("intent_extra_store_group_id", subGroup.getGroupId());
				subGroupIntent.putExtras(bundleArguments);
				startActivity(subGroupIntent);
				break;

			case TYPE_ITEM:
				final Item selectedItem = groupItem.item;
				// Items with a MOBILE ordering channel open the orderable detail screen. All
				// others open the read-only product screen if they have at least one DisplayInfo
				// entry, since index 0 is read.
				if(isMobileChannelAvailable(selectedItem)){
				   	// Take to Item Detail Screen.
					Intent groupItemDetailIntent = new Intent(BrandMenuGroupItemsActivity.this, BrandMenuItemDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("intent_extra_store_selected_group_item", selectedItem);
					bundle.putString("intent_extra_store_selected_group_id", groupResponse.getGroupId());
					groupItemDetailIntent.putExtras(bundle);
					startActivity(groupItemDetailIntent);
					
				    
				}else if(selectedItem.getDisplayInfo().size() > 0){
					Intent i=new Intent(getApplicationContext(),ProductDetailActivity.class);
					i.putExtra("TITLE_KEY", selectedItem.getDisplayInfo().get(0).getTitle());
					i.putExtra("SHORT_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getShortDescription());
					i.putExtra("LONG_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getLongDescription());
					// The literal "*" is passed as the store id.
					i.putExtra("store_id_key", "*");
					i.putExtra("ITEM_ID_KEY",selectedItem.getItemId());
					i.putExtra("external_id_key", selectedItem.getExternalId());
					i.putStringArrayListExtra("MEDIUM_IMAGE_KEY", new ArrayList<String>(selectedItem.getDisplayInfo().get(0).getMediumImage()));
					i.putStringArrayListExtra("SMALL_IMAGE_KEY", new ArrayList<String>(selectedItem.getDisplayInfo().get(0).getSmallImage()));
	             	startActivity(i);
				}
			// TYPE_ITEM reaches this label after its branch; it only breaks, so nothing more runs.
			default:
				break;
			}
		}
	};
	
	private boolean isMobileChannelAvailable(final Item selectedItem) {
		// An empty channel list returns false. Matching uses the enum constant name, ignoring
		// case.
		if(selectedItem.getOrderingChannels().size()>0){
			for (int i=0; i < selectedItem.getOrderingChannels().size(); i++) {
		    	OrderingChannel orderingChannel = selectedItem.getOrderingChannels().get(i);
		    	if(orderingChannel.name().equalsIgnoreCase("MOBILE"))
		    		return true;
			}
		}
		return false;
	}


	/*-------------------------------------------------------------
     * SERVICE LISTENER & SERVICE CONNECTION
     *--------------------------------------------------------------*/
	/**
	 * Listener to identify retrieve sub groups service events.
	 */
	private GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {

		@Override
		public void onSuccess(GroupResponse groupResponse) {
			// Both callbacks stop the spinner first, so it never stays on after a result or an
			// error.
			swipeRefreshLayout.setRefreshing(false);
			if (groupResponse != null) {
				Log.v(TAG, "Received Response:" + groupResponse);
				// The stored response is read again when an item is opened; its group id goes to
				// the detail screen. Items only exist once this has run, so it is set by then.
				BrandMenuGroupItemsActivity.this.groupResponse = groupResponse;
				//Keep the retrieved group and process it further.
				processGroupResponse(groupResponse);
			} else {
				Log.v(TAG, "Empty response.");
				CommonUtils.displayAlertDialog(getFragmentManager(),
		                customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
			}

		}

		@Override
		public void onError(IncentivioException ex) {
			swipeRefreshLayout.setRefreshing(false);
			Log.v(TAG, "Exception Occurred:" + ex.getErrorMessage());
		    CommonUtils.displayAlertDialog(getFragmentManager(),
                customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
		}
	};

	private ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder iservice) {
			groupRetrievalService = ((LocalBinder<GroupRetrievalService>) iservice)
					.getService();
			// After getting service instance get details from server.
			if(groupRetrievalService != null){
				getGroupItems();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clearing the reference makes the next load bind again instead of calling a dead
			// service.
			groupRetrievalService = null;
		}
	};
	
	/*--------------------------------------
	 * CUSTOM ALERT DIALOG LISTENER
	 *--------------------------------------*/
	 private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
	        @Override
	        public void onCustomAlertDialogClicked(ButtonEvent eventId, CustomAlertDialogType customAlertDialogType) {
	        	// CUSTOM_ERROR dialogs are ignored here. For the others, RETRY runs the same load
	        	// as pull-to-refresh.
	        	if (customAlertDialogType != CustomAlertDialogType.CUSTOM_ERROR) {
	        		switch (eventId) {
					case DISMISS:
						Log.v(TAG, "Custom Alert Dialog dismissed.");
						break;
					case RETRY:
						Log.v(TAG, "Custom Alert Dialog retry clicked.");
						getGroupItems();						
						break;
					default:
						break;
					}
	        	}
	        }
	    };
	    
	 /*--------------------------------------
	  * LISTENERS FOR SWIPE TO REFRESH VIEW
	  *--------------------------------------*/
	 private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		   @Override
		   public void onRefresh() {
		    	 Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");
		         getGroupItems();		         
		   }
	 };
	
	 /*--------------------------------------
    * Private Methods
    *---------------------------------------*/
	 
    private void getGroupItems(){
    	// Without a connection only the NO_INTERNET dialog is shown. Without a bound service this
    	// binds instead, and onServiceConnected calls this method again to make the request.
    	if(CommonUtils.isConnectionAvailable(this)){
    		if(groupRetrievalService != null){
    			groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
    			try {	        			
    				//Get Group Details from SDK service
					groupRetrievalService.getGroupDetails(groupId);	
					// The spinner is turned on only after getGroupDetails returns without
					// throwing. On an exception it is turned off and the error dialog is shown.
					swipeRefreshLayout.setRefreshing(true);
				} catch (IncentivioException ex) {
					Log.v(TAG, "Exception Occurred:" + ex.getErrorMessage());
					ex.printStackTrace();
					swipeRefreshLayout.setRefreshing(false);
					CommonUtils.displayAlertDialog(getFragmentManager(),
		                    customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
				}
    		}else{    			
    			Intent groupRetrievalServiceIntent = new Intent(getApplicationContext(), GroupRetrievalService.class);
    			bindService(groupRetrievalServiceIntent, groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
    		}
    	}else{
    		CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);	
    	}
	  	  
    }
	 
	/**
	 * process the items and subgroups and add it to group items list and renders the list
	 */
    private void processGroupResponse(GroupResponse groupResponse) {
		
    	// Set the Menu Group Name [which is nothing but from group response display info]
    	if (groupResponse.getDisplayInfo() != null && groupResponse.getDisplayInfo().size() > 0 && groupResponse.getDisplayInfo().get(0) != null) {
    	    DisplayInfo menuGroupDisplayInfo = groupResponse.getDisplayInfo().get(0);
            if(menuGroupDisplayInfo.getTitle() != null){
            	groupTitleTextView.setText(menuGroupDisplayInfo.getTitle());
            }else{
            	groupTitleTextView.setVisibility(View.GONE);
            }
            
            if(menuGroupDisplayInfo.getLongDescription() != null){
            	groupDescriptionExpandableTextView.setExpandableText(menuGroupDisplayInfo.getLongDescription());
            }else{
            	groupDescriptionExpandableTextView.setVisibility(View.GONE);
            }
    	}
    			    	
    	// Each response replaces the adapter rather than updating the old one, so positions and
    	// span sizes follow the new list.
    	groupItemsArrayAdaptor = new BrandMenuGroupItemsAdapter(BrandMenuGroupItemsActivity.this, getGroupItems(groupResponse), groupItemAdaptorListener);
		groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);
		
		// The spinner is cleared again one second after the list is set, although onSuccess
		// already cleared it.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override public void run() {
             swipeRefreshLayout.setRefreshing(false);
          }
        }, 1000);
	}

    /**
     * Builds the list of sub groups and items of the given group.
     * 
     * @param groupResponse group to list, may be null
     * @return list of group items, empty if the group is null
     */
	private List<GroupItem> getGroupItems(GroupResponse groupResponse) {
		List<GroupItem> groupItemsList = new ArrayList<GroupItem>();
		if (groupResponse != null) {
			
			boolean needAdditionalHeaders = true;
			
			// Headers appear only when both lists are non-empty. With 3 sub groups and 2 items the
			// list has 7 entries: header, 3 sub groups, header, 2 items. With only 2 items it has
			// 2 entries and no header. Sub groups always come before items.
			if (groupResponse.getSubGroups() == null || groupResponse.getSubGroups().size() <= 0	
					|| groupResponse.getItems() == null || groupResponse.getItems().size() <= 0) {
				// Headers are only needed when both subgroups and
				// items are displayed in the same list.
				needAdditionalHeaders = false;
			}
							
		    // Add GroupItem Header and Child items to list.
			if (groupResponse.getSubGroups() != null && groupResponse.getSubGroups().size() > 0) {
				
				if (needAdditionalHeaders) {	
					GroupItem categoriesHeader = new GroupItem(ItemType.TYPE_HEADER);
					categoriesHeader.headerTitle = getResources().getString(R.string.group_items_header_title_categories);
					groupItemsList.add(categoriesHeader);
				}
				//Add sub groups alone
				for (GroupResponse subGroup : groupResponse.getSubGroups()) {
					GroupItem group = new GroupItem(ItemType.TYPE_SUB_GROUP);
					group.subGroup = subGroup;
					groupItemsList.add(group);
				}
			}
			
			if (groupResponse.getItems() != null && groupResponse.getItems().size() > 0) { 
				
				if (needAdditionalHeaders) {
					GroupItem itemsHeader = new GroupItem(ItemType.TYPE_HEADER);
					itemsHeader.headerTitle = getResources().getString(R.string.group_items_header_title_items);
					groupItemsList.add(itemsHeader);
				}
				//Add menu items alone
				for (Item item : groupResponse.getItems()) {
					GroupItem menuItem = new GroupItem(ItemType.TYPE_ITEM);
					menuItem.item = item;
					groupItemsList.add(menuItem);
				}
			}
		}
		return groupItemsList;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		try{
			// unbindService throws IllegalArgumentException if the connection was never bound, for
			// example when there was no network and the first load never reached bindService.
			unbindService(groupRetrievalServiceConnection);
		}catch(Exception ex){
			Log.v(TAG, "Exception Occurred.");
			ex.printStackTrace();
		}
		super.onDestroy();
	}



	/*--------------------------------------
	 * ON CREATE METHOD
	 *---------------------------------------*/
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_menu_group_item_list_layout);
		// Receive bundle argument from previous activity and send a call to server with appropriate GroupId and retrieve the details.
		final Bundle bundleArguments = getIntent().getExtras();
		// The caller must supply extras; getExtras() with none would leave bundleArguments null.
		groupId = bundleArguments.getString("intent_extra_store_group_id");
		titleBrandName = bundleArguments.getString("title");
		initUI();
	}
	
	/*--------------------------------------
	 * On optionsItem Selected [Action bar home item]
	 *---------------------------------------*/
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		 case android.R.id.home:
			 backToHome();
			 return true;
		 default:
			 return super.onOptionsItemSelected(item);
		 }
	 }

	 /*--------------------------------------
	 * On Back Pressed
	 *---------------------------------------*/
	 
    @Override
	public void onBackPressed() {
		backToHome();
	}

	private void backToHome() {
		finish();
	}

	 /*--------------------------------------
	 * Private Methods
	 *---------------------------------------*/

		private void initUI() {
			//Hide the action bar.
			if(getActionBar() != null){
		    	getActionBar().hide();
		    }

			ImageButton groupListBackImageBtn  =(ImageButton) findViewById(R.id.group_item_list_back_image_button);
			groupListBackImageBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BrandMenuGroupItemsActivity.this.finish();					
				}
			});
			//Title
			groupTitleTextView = (TextView) findViewById(R.id.group_item_list_title_text_view);
			CommonUtils.setTextViewStyle(getApplicationContext(), groupTitleTextView, TextViewUtils.TextViewTypes.TITLE);
			//Description
			groupDescriptionExpandableTextView = (ExpandableTextView) findViewById(R.id.group_item_list_description_text_view);
			CommonUtils.setTextViewStyle(getApplicationContext(), groupDescriptionExpandableTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
			
			final TextView groupNameText = (TextView) findViewById(R.id.store_location_name);
	    	CommonUtils.setTextViewStyle(getApplicationContext(), groupNameText, TextViewUtils.TextViewTypes.TITLE);
	    	if(titleBrandName!=null)
	    		groupNameText.setText(titleBrandName );
	    	else
	    		groupNameText.setText("");
			
			//List of group and items 
			groupItemsRecyclerView = (RecyclerView) findViewById(R.id.group_items_recycler_view);
	        groupItemsRecyclerView.setHasFixedSize(true);
	            
	        // use a grid layout manager
	        gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
	        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
	        groupItemsRecyclerView.setLayoutManager(gridLayoutManager);
	        
	        // specify an adapter
	        groupItemsArrayAdaptor = new BrandMenuGroupItemsAdapter(BrandMenuGroupItemsActivity.this, new ArrayList<GroupItem>(), groupItemAdaptorListener);
	        groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);
	        
	     // Add decorations to distribute list uniformly in the screen.
	        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.group_list_recycler_view_spacing);
	        groupItemsRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
						
			//Swipe to refresh
			swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_item_list_swipe_to_refresh);
			swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
			
			 // load the group items shortly after onCreate has finished
			 Handler handler = new Handler();
	         // The first load runs 100 ms after initUI, once onCreate has returned and
	         // swipeRefreshLayout is assigned, since getGroupItems uses it.
	         handler.postDelayed(new Runnable() {
	          @Override public void run() {
	             getGroupItems();
	          }
	        }, 100L);	
		}

	 /*--------------------------------------
	 * Activity Transition Methods
	 *---------------------------------------*/
	    /* (non-Javadoc)
		 * @see android.app.Activity#startActivity(android.content.Intent)
		 */
		@Override
		public void startActivity(Intent intent) {
			super.startActivity(intent);
			// Every launch from this screen, including sub groups and item details, plays the up
			// transition.
			CommonUtils.makeScreenUpTransitionAnimation(BrandMenuGroupItemsActivity.this);
		}
			
		/* (non-Javadoc)
		 * @see android.app.Activity#startActivityForResult(android.content.Intent, int)
		 */
		@Override
		public void startActivityForResult(Intent intent, int requestCode) {
			super.startActivityForResult(intent, requestCode);
			CommonUtils.makeScreenUpTransitionAnimation(BrandMenuGroupItemsActivity.this);

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.app.Activity#finish()
		 */
		@Override
		public void finish() {
			super.finish();
			// Runs for the back button, the home item and the back image button, since all of them
			// end in finish().
			CommonUtils.makeScreenBackTransitionAnimation(BrandMenuGroupItemsActivity.this);
		}
	
		/*--------------------------------------
		 * SpacesItemDecoration Class
		 *---------------------------------------*/
		 /**
		  * To equally distribute recycler view items. 
		  */
		 public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		     private int space;

		     public SpacesItemDecoration(int space) {
		         this.space = space;
		     }

		     @Override
		     public void getItemOffsets(Rect outRect, View view,
		     		RecyclerView parent, RecyclerView.State state) {
		    	 
		    	 // Only sub-group cells get offsets; headers and items keep none. Every decorated
		    	 // cell gets space at the bottom.
		    	 if(isNeedToDecorate(view, parent)) {
		    		 
		    		 outRect.bottom = space;
		    		 //Index specifies the view's position in Recycler View.
		    		 int index = parent.getChildLayoutPosition(view);
			         
			         // The layout pattern depends only on the view type at position 0, not on the
			         // current view.
			         int viewType = parent.getAdapter().getItemViewType(0);
			         
			         // When position 0 has view type 1, the first row of cells is taken to start
			         // at index 1. Indexes 1 and 2 get top space, and odd indexes are the left
			         // column. For example, with space 16 the cell at index 1 gets left 16 and
			         // right 8, and the cell at index 2 gets left 8 and right 16. Outer edges get
			         // 16 and the inner gap 8 + 8 = 16.
			         if (viewType == SPAN_COUNT_LINEAR) {

			        	 if (index == SPAN_COUNT_LINEAR || index == SPAN_COUNT) {
			        		 outRect.top = space;
			        	 } else {
			        		 outRect.top = 0;
			        	 }
			        	 
			        	 if (index % SPAN_COUNT == 0) {
			        		 outRect.right = space;
			        		 outRect.left = space/2;
			        	 }
			        	 else {
			        		 outRect.right = space/2;
			        		 outRect.left = space;
			        	 }
			         } else {

			        	 // Otherwise cells start at index 0. Indexes 0 and 1 get top space, and
			        	 // even indexes are the left column, with the same 16/8 split.
			        	 if (index == 0 || index == SPAN_COUNT_LINEAR) {
			        		 outRect.top = space;
			        	 } else {
			        		 outRect.top = 0;
			        	 }

			        	 if (index % SPAN_COUNT == 0) {
			        		 outRect.right = space/2;
			        		 outRect.left = space;
			        	 }
			        	 else {
			        		 outRect.right = space;
			        		 outRect.left = space/2;
			        	 }
			         }
		    	 }		    	 		    	 
		     }
			/**
			 * Decides by the holder class, so any view not bound as a SubGroupViewHolder is left
			 * without offsets.
			 */
			private boolean isNeedToDecorate(View v, RecyclerView parent) {
				boolean isToBeDecorated = false;
				RecyclerView.ViewHolder holder = parent.getChildViewHolder(v);
				if (holder instanceof SubGroupViewHolder) {
					isToBeDecorated = true; 
				}
				return isToBeDecorated;
			}
		 }
}
