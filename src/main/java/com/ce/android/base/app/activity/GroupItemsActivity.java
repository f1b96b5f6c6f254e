/*
 * Shows one catalog group as a grid of sub-group tiles and item rows, with a title, description,
 * optional checkout bar and an allergen notice that fades on scroll. onCreate reads the store,
 * group id and inherited option groups from the launching intent, then initUI builds the views and
 * schedules getGroupItems. The first fetch usually binds GroupRetrievalService, and
 * onServiceConnected calls getGroupItems again to issue the request. groupRetrievalListener stores
 * the response and passes it to processGroupResponse, which builds the adapter list and merges
 * option groups. Clicks open detail screens or a nested instance of this activity, and the merged
 * option groups are passed down to it.
 */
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
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor.GroupItem;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor.GroupItemAdaptorListener;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor.ItemType;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.ExpandableTextView;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

public class GroupItemsActivity extends Activity {

    /**
     * Log tag taken from GroupListingActivity's simple name, so log lines from this screen carry
     * that name.
     */
    private static final String TAG = GroupListingActivity.class.getSimpleName();
    /**
     * Column count of the grid; sub-group tiles take one column each, so two sit side by side.
     */
    private static final int SPAN_COUNT = 2;

    private GroupRetrievalService groupRetrievalService = null;
    private String groupId = null;
    private Store store = null;
    private GroupResponse groupResponse;
    private GridLayoutManager gridLayoutManager = null;
    /**
     * Span used by sub-group tiles, and by every position before the layout manager and adapter
     * exist.
     */
    private static final int SPAN_COUNT_LINEAR = 1;

    /**
     * Positions the adapter does not report as sub-groups (items and headers) take the full span
     * count of 2 and fill a row alone. For example, header, sub, sub, sub, header, item lays out
     * as header / sub sub / sub / header / item.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return (gridLayoutManager != null && groupItemsArrayAdaptor != null && !groupItemsArrayAdaptor.isSubGroup(position)) ? gridLayoutManager.getSpanCount() : SPAN_COUNT_LINEAR;
        }
    };

    private ExpandableTextView groupDescriptionExpandableTextView;
    private TextView groupTitleTextView;

    private RecyclerView groupItemsRecyclerView;
    private GroupItemRecyclerViewAdaptor groupItemsArrayAdaptor;
    private CustomCheckoutLayout customCheckoutLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    private boolean isStoreHasOrderCapability;
    /**
     * Option groups handed to item detail and child group screens; filled in processGroupResponse
     * from this group's own options and, when inheriting, the parent's.
     */
    private ArrayList<SubGroup> optionsGroup = new ArrayList<SubGroup>();
    /**
     * Options received from the launching screen; stays an empty list when the intent has no
     * options key.
     */
    private ArrayList<SubGroup> optionsGroupFromParent = new ArrayList<SubGroup>();

    /**
     * Routes taps on list entries; header entries match neither case and do nothing.
     */
    private GroupItemAdaptorListener groupItemAdaptorListener = new GroupItemAdaptorListener() {
        @Override
        public void onGroupItemClicked(GroupItem groupItem) {
            switch (groupItem.itemType) {
                case TYPE_ITEM:
                    Item selectedItem = groupItem.item;
                    // With ordering enabled, mobile-orderable items open the order screen; other
                    // items open the product detail screen only when they carry display info, and
                    // items with neither do nothing.
                    if (isStoreHasOrderCapability) {
                        if (isMobileChannelAvailable(selectedItem)) {
                            Intent orderItemDetailIntent = new Intent(GroupItemsActivity.this, OrderItemDetailActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                            bundle.putParcelable("intent_extra_store_selected_group_item", selectedItem);
                            // Reads groupResponse, so this relies on a successful fetch having
                            // stored it before the list was populated.
                            bundle.putString("intent_extra_store_selected_group_id", groupResponse.getGroupId());
                            bundle.putInt("intent_extra_store_selected_group_max_item_selections", groupResponse.getMaxItemSelections());

                            // The options extra is only added when non-empty, so receivers see the
                            // key missing rather than an empty list.
                            if (optionsGroup != null && optionsGroup.size() > 0) {
                                bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", optionsGroup);
                            }
                            orderItemDetailIntent.putExtras(bundle);
                            startActivity(orderItemDetailIntent);
                        } else if (selectedItem.getDisplayInfo().size() > 0) {
                            Intent productDetailIntent = new Intent(getApplicationContext(), ProductDetailActivity.class);
                            productDetailIntent.putExtra("TITLE_KEY", selectedItem.getDisplayInfo().get(0).getTitle());
                            productDetailIntent.putExtra("SHORT_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getShortDescription());
                            productDetailIntent.putExtra("LONG_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getLongDescription());
                            productDetailIntent.putExtra("store_id_key", store.getStoreId());
                            productDetailIntent.putExtra("ITEM_ID_KEY", selectedItem.getItemId());
                            productDetailIntent.putExtra("external_id_key", selectedItem.getExternalId());
                            // Image lists are copied into raw ArrayLists because
                            // putStringArrayListExtra needs an ArrayList type.
                            productDetailIntent.putStringArrayListExtra("MEDIUM_IMAGE_KEY", new ArrayList(selectedItem.getDisplayInfo().get(0).getMediumImage()));
                            productDetailIntent.putStringArrayListExtra("SMALL_IMAGE_KEY", new ArrayList(selectedItem.getDisplayInfo().get(0).getSmallImage()));

                            startActivity(productDetailIntent);
                        }
                    } else {
                        if (isMobileChannelAvailable(selectedItem)) {
                            Intent itemDetailIntent = new Intent(GroupItemsActivity.this, ItemDetailActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("intent_extra_store_selected_group_item", selectedItem);
                            bundle.putString("intent_extra_store_selected_group_id", groupResponse.getGroupId());
                            itemDetailIntent.putExtras(bundle);
                            startActivity(itemDetailIntent);
                        } else if (selectedItem.getDisplayInfo().size() > 0) {
                            Intent productDetailIntent = new Intent(getApplicationContext(), ProductDetailActivity.class);
                            productDetailIntent.putExtra("TITLE_KEY", selectedItem.getDisplayInfo().get(0).getTitle());
                            productDetailIntent.putExtra("SHORT_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getShortDescription());
                            productDetailIntent.putExtra("LONG_DESCRIPTION_KEY", selectedItem.getDisplayInfo().get(0).getLongDescription());
                            productDetailIntent.putExtra("store_id_key", store.getStoreId());
                            productDetailIntent.putExtra("ITEM_ID_KEY", selectedItem.getItemId());
                            productDetailIntent.putExtra("external_id_key", selectedItem.getExternalId());
                            productDetailIntent.putStringArrayListExtra("MEDIUM_IMAGE_KEY", new ArrayList(selectedItem.getDisplayInfo().get(0).getMediumImage()));
                            productDetailIntent.putStringArrayListExtra("SMALL_IMAGE_KEY", new ArrayList(selectedItem.getDisplayInfo().get(0).getSmallImage()));

                            startActivity(productDetailIntent);
                        }
                    }
                    break;
                // Opens another instance of this activity for the sub-group with the same store
                // and capability flag. This group's merged options travel along so the child can
                // inherit them when its response sets inheritParentOptions.
                case TYPE_SUB_GROUP:
                    GroupResponse subGroup = groupItem.subGroup;
                    Intent groupItemsIntent = new Intent(GroupItemsActivity.this, GroupItemsActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                    bundle.putString("intent_extra_store_group_id", subGroup.getGroupId());
                    bundle.putParcelable("location.store", store);

                    if (optionsGroup != null && optionsGroup.size() > 0) {
                        bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", optionsGroup);
                    }

                    groupItemsIntent.putExtras(bundle);
                    startActivity(groupItemsIntent);
                    break;
            }
        }
    };

    /**
     * True when any ordering channel's enum name equals MOBILE ignoring case; returns on the first
     * match and false for an empty channel list.
     */
    private boolean isMobileChannelAvailable(Item selectedItem) {
        boolean isMobileItem = false;
        if (selectedItem.getOrderingChannels().size() > 0) {
            for (int i = 0; i < selectedItem.getOrderingChannels().size(); i++) {
                if (selectedItem.getOrderingChannels().get(i).name().equalsIgnoreCase("MOBILE")) {
                    isMobileItem = true;
                    return isMobileItem;
                }
            }
        }
        return isMobileItem;
    }

    /**
     * Receives fetch results from GroupRetrievalService; both paths turn off the pull-to-refresh
     * spinner first.
     */
    private GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {
        @Override
        public void onSuccess(GroupResponse response) {
            swipeRefreshLayout.setRefreshing(false);
            if (response != null) {
                Log.v(TAG, "Received Response:" + response);

                // Kept in a field because click handling reads the group id and max item
                // selections from it.
                groupResponse = response;

                processGroupResponse(response);
            } else {
                Log.v(TAG, "Empty response.");
                // A null response is treated like a failure and shows the generic error dialog,
                // whose retry re-runs the fetch.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onError(IncentivioException ex) {
            swipeRefreshLayout.setRefreshing(false);

            Log.v(TAG, "Exception Occurred:" + ex.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Second leg of the bind path in getGroupItems: once the local binder delivers the service,
     * the fetch is retried and this time goes to the service.
     */
    private ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            groupRetrievalService = (GroupRetrievalService) ((LocalBinder) service).getService();
            if (groupRetrievalService != null) {
                getGroupItems();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the next getGroupItems bind again instead of calling a
            // dead service.
            groupRetrievalService = null;
        }
    };

    /**
     * Shared by every error dialog on this screen: RETRY refetches, OK leaves via onBackPressed
     * and finish, DISMISS only logs.
     */
    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(ButtonEvent buttonEvent,
                                               CustomAlertDialogType customAlertDialogType) {
            switch (buttonEvent) {
                case RETRY:
                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                    getGroupItems();
                    break;
                case OK:
                    onBackPressed();
                    break;
                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    break;
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the checkout bar each time the screen returns to the foreground; the null
        // check covers any resume before initUI has run.
        if (customCheckoutLayout != null) {
            customCheckoutLayout.updateLayout();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // unbindService throws when the connection was never bound, for example when there was
            // no connection and only the no-internet dialog was shown, so the exception is caught
            // and logged.
            unbindService(groupRetrievalServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred.");
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_item_list_layout);

        // The options key is only present when the parent had non-empty options, hence the
        // containsKey check that keeps the empty default otherwise.
        Bundle bundle = this.getIntent().getExtras();
        isStoreHasOrderCapability = bundle.getBoolean("intent_extra_store_has_order_capability", false);
        groupId = bundle.getString("intent_extra_store_group_id");
        store = bundle.getParcelable("location.store");
        if (bundle.containsKey("intent_extra_store_selected_group_item_options")) {
            optionsGroupFromParent = bundle.getParcelableArrayList("intent_extra_store_selected_group_item_options");
        }
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        // The action bar home button closes the screen like back does.
        switch (item.getItemId()) {
            case android.R.id.home:
                backToHome();
                processed = true;
                break;

            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish so the back transition animation in the finish override is
        // played.
        backToHome();
    }

    /**
     * Closes this screen.
     **/
    private void backToHome() {
        finish();
    }

    private void initUI() {
        // The platform action bar is hidden; a custom back button and title from the layout take
        // its place.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        ImageButton backBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        groupTitleTextView = (TextView) findViewById(R.id.group_item_list_title_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                groupTitleTextView, TextViewTypes.TITLE);
        groupTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        groupDescriptionExpandableTextView = (ExpandableTextView) findViewById(R.id.group_item_list_description_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                groupDescriptionExpandableTextView, TextViewTypes.SHORT_DESCRIPTION);

        TextView storeLocationTextView = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                storeLocationTextView, TextViewTypes.ACTION_BAR);
        if (store != null && store.getTitle() != null) {
            storeLocationTextView.setText(store.getTitle());
            storeLocationTextView.setAllCaps(true);
        } else {
            storeLocationTextView.setText("");
        }

        groupItemsRecyclerView = (RecyclerView) findViewById(R.id.group_items_recycler_view);
        // The CARD theme gets 10dp bottom padding; other themes mark the list as fixed size
        // instead.
        if (IncentivioAplication
                .getIncentivioAplicationInstance()
                .getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            groupItemsRecyclerView.setPadding(0, 0, 0, CommonUtils.dpToPx(10, this));
        } else {
            groupItemsRecyclerView.setHasFixedSize(true);
        }
        // The span lookup must be set before the manager is attached so the first layout already
        // uses the mixed spans.
        gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        groupItemsRecyclerView.setLayoutManager(gridLayoutManager);

        // Starts with an empty adapter; processGroupResponse swaps in a filled one when data
        // arrives.
        groupItemsArrayAdaptor = new GroupItemRecyclerViewAdaptor(this, new ArrayList<GroupItem>(), groupItemAdaptorListener);
        groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.group_list_recycler_view_spacing);
        groupItemsRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        customCheckoutLayout = (CustomCheckoutLayout) findViewById(R.id.check_out_layout);
        // The checkout bar is only shown when the store can take orders; tapping it opens the cart
        // if the order holds at least one item and shows a toast otherwise.
        if (isStoreHasOrderCapability) {
            customCheckoutLayout.setVisibility(View.VISIBLE);
            customCheckoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
                        Intent viewOrderIntent = new Intent(GroupItemsActivity.this, ViewOrderCart.class);

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                        bundle.putParcelable("location.store", store);

                        viewOrderIntent.putExtras(bundle);
                        startActivity(viewOrderIntent);

                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_minimum_one_item), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            customCheckoutLayout.setVisibility(View.GONE);
        }
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_item_list_swipe_to_refresh);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The first fetch runs 100 ms after setup. Since the service is not yet bound at that
        // point, this call normally just binds, and the request is made from onServiceConnected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getGroupItems();
            }
        }, 100);

        // The allergen notice is looked up for both branches because it must be hidden when the
        // brand does not require it.
        bottomAllergenNoticel = (LinearLayout) findViewById(R.id.group_header_layout_allergen_notice);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAllergenNoticeRequiredForItemsScreen()) {

            bottomAllergenNoticelTextView = (TextView) findViewById(R.id.group_item_list_allergen_notice_view);
            CommonUtils.setTextViewStyle(getApplicationContext(),
                    bottomAllergenNoticelTextView, TextViewTypes.SHORT_DESCRIPTION);

            // Single-element arrays give the anonymous scroll listener mutable state from captured
            // effectively final locals; 600 px is the fade range until the first scroll measures a
            // real one.
            final int[] distance = {0};
            double divideValue = 600;
            final boolean[] isScrollStarted = {false};
            final double[] finalDivideValue = {divideValue};
            groupItemsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Accumulates vertical scroll; upward scrolls have negative dy and bring the
                    // distance back down, so the notice fades back in.
                    distance[0] = distance[0] + dy;
                    // The fade range is measured once, on the first scroll event, when list
                    // children are laid out, and is not remeasured after refreshes.
                    if (!isScrollStarted[0]) {
                        finalDivideValue[0] = getFirst2ListitemsHeight();
                        isScrollStarted[0] = true;

                    }

                    float val = getAlfaValue(distance[0], finalDivideValue[0]);
                    bottomAllergenNoticel.setAlpha(val);
                }
            });
        } else {
            bottomAllergenNoticel.setVisibility(View.GONE);
        }
    }

    private TextView bottomAllergenNoticelTextView;
    private LinearLayout bottomAllergenNoticel;

    /**
     * Sums the heights of the first two attached child views, which are the rows currently on
     * screen rather than adapter positions 0 and 1. For example, children of 180 and 180 px give
     * 360. With fewer than two adapter entries it falls back to 600.
     */
    private int getFirst2ListitemsHeight() {
        int valueHeight;
        if (groupItemsArrayAdaptor != null && groupItemsArrayAdaptor.getItemCount() >= 2) {
            View view1stItem = groupItemsRecyclerView.getChildAt(0);
            View view2ndItem = groupItemsRecyclerView.getChildAt(1);
            valueHeight = view1stItem.getHeight() + view2ndItem.getHeight();
        } else {
            valueHeight = 600;
        }
        return valueHeight;
    }

    /**
     * Linear fade from 1 to 0 over the range; the power of 1.0 leaves the ratio unchanged. With
     * dis 90 and divideVal 360 the result is 1 - 0.25 = 0.75, and any dis of 360 or more gives 0.
     */
    private float getAlfaValue(int dis, double divideVal) {

        float val;
        if (dis < divideVal) {
            val = (float) Math.pow(1 - (dis / divideVal), 1.0);
        } else {
            val = 0;
        }
        return val;
    }

    /**
     * Fetches the group in one of three ways: with no connectivity it shows the no-internet
     * dialog, with no bound service it binds and waits for onServiceConnected, and otherwise it
     * sends the request.
     */
    private void getGroupItems() {
        if (CommonUtils.isConnectionAvailable(GroupItemsActivity.this)) {
            if (groupRetrievalService != null) {
                // The listener is set before each request so the response reaches this activity's
                // callbacks.
                groupRetrievalService
                        .setGroupRetrievalListener(groupRetrievalListener);
                try {
                    if (IncentivioAplication
                            .getIncentivioAplicationInstance()
                            .getBrand()
                            .isApplicationUseCachedCatalogServices()) {
                        // The cached catalog path needs the store id, so it relies on the
                        // launching intent having supplied a store.
                        groupRetrievalService.getCachedGroupDetails(store.getStoreId(), groupId);
                    } else {
                        groupRetrievalService.getGroupDetails(groupId);
                    }
                    // The indicator is shown only after the request was issued. When the call
                    // throws, it is turned off and the error dialog is shown.
                    swipeRefreshLayout.setRefreshing(true);
                } catch (IncentivioException e) {
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                // Only binds here; nothing is fetched until the connection callback calls this
                // method again.
                Intent retrieveGroupItemsServiceIntent = new Intent(
                        getApplicationContext(), GroupRetrievalService.class);
                bindService(retrieveGroupItemsServiceIntent,
                        groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private void processGroupResponse(GroupResponse response) {

        // Header text comes from the first DisplayInfo entry. A missing title hides the title
        // view, and a null or empty long description hides the description. Without display info
        // both views keep their layout defaults.
        if (response.getDisplayInfo() != null && response.getDisplayInfo().size() > 0 && response.getDisplayInfo().get(0) != null) {
            DisplayInfo displayInfo = response.getDisplayInfo().get(0);
            if (displayInfo.getTitle() != null) {
                groupTitleTextView.setText(displayInfo.getTitle());
            } else {
                groupTitleTextView.setVisibility(View.GONE);
            }
            if (displayInfo.getLongDescription() != null && !displayInfo.getLongDescription().equals("")) {
                groupDescriptionExpandableTextView.setExpandableText(displayInfo.getLongDescription());
            } else {
                groupDescriptionExpandableTextView.setVisibility(View.GONE);
            }
        }
        // The list is built once for the size check and again for the new adapter. The adapter
        // field is replaced too, so the span lookup queries the adapter that is on screen.
        if (getGroupItems(response).size() > 0) {
            groupItemsArrayAdaptor = new GroupItemRecyclerViewAdaptor(GroupItemsActivity.this, getGroupItems(response), groupItemAdaptorListener);
            groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);
        } else {
            // A group with neither sub-groups nor items shows a custom error dialog with the
            // empty-groups message.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.empty_groups_error));
        }

        // Own option groups replace the current ones only when the response has some; otherwise
        // the previous list is kept.
        if (response.getOptionGroups() != null && response.getOptionGroups().size() > 0) {
            optionsGroup.clear();
            optionsGroup.addAll(response.getOptionGroups());
        }

        // removeAll before addAll keeps parent options from appearing twice and moves them to the
        // end. For example, own [A, B] and parent [B, C] become [A] and then [A, B, C].
        if (response.isInheritParentOptions()) {
            optionsGroup.removeAll(optionsGroupFromParent);
            optionsGroup.addAll(optionsGroupFromParent);
        }
        // The spinner is turned off again one second later, even though onSuccess already turned
        // it off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    // Method to return RecyclerItems which contains Items & sub-groups both
    private List<GroupItem> getGroupItems(GroupResponse response) {

        List<GroupItem> groupItems = new ArrayList<>();
        if (response != null) {
            boolean haveSameData = false;
            if (response.getSubGroups() != null && response.getItems() != null) {
                if (response.getSubGroups().size() > 0 && response.getItems().size() > 0) {
                    haveSameData = true;
                }
            }

            if (response.getSubGroups() != null && response.getSubGroups().size() > 0) {
                if (haveSameData) {
                    GroupItem groupHeader = new GroupItem(ItemType.TYPE_HEADER);
                    groupHeader.headerTitle = getResources().getString(R.string.group_items_header_title_categories);
                    groupItems.add(groupHeader);
                }
                for (GroupResponse groupResponse : response.getSubGroups()) {
                    GroupItem groupItem = new GroupItem(ItemType.TYPE_SUB_GROUP);
                    groupItem.subGroup = groupResponse;
                    groupItems.add(groupItem);
                }
            }
            if (response.getItems() != null && response.getItems().size() > 0) {
                if (haveSameData) {
                    GroupItem groupHeader = new GroupItem(ItemType.TYPE_HEADER);
                    groupHeader.headerTitle = getResources().getString(R.string.group_items_header_title_items);
                    groupItems.add(groupHeader);
                }
                for (Item item : response.getItems()) {
                    GroupItem groupItem = new GroupItem(ItemType.TYPE_ITEM);
                    // Each item is stamped with the order manager's current catalog id before it
                    // reaches the adapter, and so before it is passed to detail screens.
                    item.setCatalogId(OrderManager.getOrderManagerInstance().getCatalogId());
                    groupItem.item = item;
                    groupItems.add(groupItem);
                }
            }
        }
        return groupItems;
    }

    /**
     * Pull-to-refresh runs the same fetch path as the first load, including the bind path and the
     * no-internet dialog.
     */
    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");
            getGroupItems();
        }
    };

    /**
     * Every activity launched from here, including nested group screens, plays the upward
     * transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Adds spacing around sub-group tiles only; headers and item rows get no offsets. The column
     * is chosen from the parity of the adapter position.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            // Outer edges get the full space and inner edges half, so two adjacent tiles are
            // separated by space/2 + space/2. For space = 16 that is 16 px outside and 8 + 8 = 16
            // px between the columns.
            if (isNeedToDecorate(view, parent)) {

                outRect.bottom = space;
                int position = parent.getChildLayoutPosition(view);

                // When the adapter reports view type 1 at position 0, tile positions are shifted
                // by one. In that case positions 1 and 2 form the first row and take top space,
                // and the column parity is reversed.
                if (parent.getAdapter().getItemViewType(0) == 1) {

                    if (position == 1 || position == 2) {
                        outRect.top = space;
                    } else {
                        outRect.top = 0;
                    }
                    if (position % 2 == 0) {
                        outRect.right = space;  // right column
                        outRect.left = space / 2;
                    } else {
                        outRect.right = space / 2; // left column
                        outRect.left = space;
                    }
                } else {
                    // With no shift, positions 0 and 1 form the first row and receive the top
                    // spacing; later rows rely on the bottom spacing of the row above.
                    if (position == 0 || position == 1) {
                        outRect.top = space;
                    } else {
                        outRect.top = 0;
                    }
                    if (position % 2 == 0) {
                        outRect.right = space / 2;  //left column
                        outRect.left = space;
                    } else {
                        outRect.right = space; // right column
                        outRect.left = space / 2;
                    }
                }


            }
        }

        /**
         * Decides by the concrete view holder class, so any view type the adapter binds to
         * SubGroupViewHolder is spaced.
         */
        private boolean isNeedToDecorate(View view, RecyclerView parent) {
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            return viewHolder instanceof GroupItemRecyclerViewAdaptor.SubGroupViewHolder;
        }
    }
}
