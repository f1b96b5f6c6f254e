/*
 * Shows a pickup/delivery tab screen for one store and turns the user's choice of order type,
 * address and time into a server-side order before opening the menu group list. Each remote step
 * (location lookup, order creation, adding items, order update) follows the same pattern: if its
 * bound service is still null it binds, and the ServiceConnection callback calls the same method
 * again using inputs kept in fields. Results arrive on listener objects. A new order runs from the
 * fragment listener to createAnOrder, then orderCreationListener, then openMenuGroupListActivity.
 * A reorder first fetches the old order's store and, once the order exists, replays the old items
 * one at a time. Retry flags decide which step the alert's RETRY button repeats.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrdersFragmentListener;
import com.ce.android.base.app.fragment.OrdersDeliveryFragment;
import com.ce.android.base.app.fragment.OrdersPickupFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderStatus;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderUpdateItem;
import com.ce.sdk.domain.order.OrderUpdateRequest;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.services.order.OrderUpdateListener;
import com.ce.sdk.services.order.OrderUpdateService;
import com.ce.sdk.util.LocalBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will present two tabs Pickup and Delivery
 * It will host a separate fragment according to selection
 */

public class OrdersTabActivity extends Activity implements View.OnTouchListener{


    /**
     * Action of the local broadcast that makes this screen reapply the pressed look of its two tab
     * buttons.
     */
    public static final String BROADCAST_ACTION_REFRESH_ORDERS_TAB_SELECTOR = "broadcast_action_refresh_orders_tab_selector";
    private static final String TAG = OrdersTabActivity.class.getSimpleName();

    /**
     * Queue of items still to be added when replaying a previous order. Only the head is sent, and
     * it is removed only after the server accepts it, so a retry resumes at the first item not yet
     * added. Null means the queue has not been built yet.
     */
    List<AddOrderItemRequest> addOrderItemRequestList = null;

    private CreateOrderService createOrderService = null;
    private CatalogRetrievalService catalogRetrievalService;

    private static final String PICKUP_TAG = "PICKUP";
    private static final String DELIVERY_TAG = "DELIVERY";
    /**
     * Tag of the tab most recently loaded. setButtons reads it to decide which button looks
     * pressed. It starts on pickup.
     */
    private String selectedFragment = PICKUP_TAG;

    private Button pickupButton;
    private Button deliveryButton;

    /**
     * address, orderType and orderTime hold the last inputs given to createAnOrder or the
     * change-time update, so the service-connection callbacks, RETRY and the update listener can
     * reuse them. A null address marks pickup.
     */
    private Address address;
    private OrderType orderType;
    /**
     * Formatted fulfil time of the order being created. initializeOrderRequest sets it, and
     * OrderManager receives it once creation succeeds. An empty string means no time was chosen.
     */
    private String requestedFulFillTime;
    private Store store;
    /**
     * True when the caller passed the change-pickup-time extra. In a default-pickup brand this
     * makes the menu click update the current order instead of creating one, and it is forwarded
     * to the tab fragments.
     */
    private boolean isChangePickupTimeFlow = false;
    /**
     * Update request kept until OrderUpdateService connects, because the connection callback is
     * what sends it.
     */
    private OrderUpdateRequest selectedUpdateRequest;
    private String selectedOrderID;

    /**
     * Does nothing but refresh the buttons' pressed state; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver orderTabBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setButtons();
        }
    };

    /**
     * A single shared dialog. Null means none is showing, which lets showProgressDialog skip
     * creating a second one during chained calls.
     */
    private ProgressDialog progressDialog = null;
    private Calendar orderTime = null;
    /**
     * Location of the earlier order when a reorder starts a new order at a different location;
     * getOrderLocationDetail uses it instead of reorderItem's location.
     */
    private String locationId;

    /**
     * Constant key to use When an item is not found while getting details of an item
     */
    private static final String ITEM_NOT_FOUND_KEY = "NOT_FOUND";

    /**
     * Defines possible scenarios for opening Order Tab Activity from anywhere
     */
    private enum OrderMode {
        NEW_ORDER, RE_ORDER
    }

    /**
     * RE_ORDER makes a successful order creation replay the old items before the menu opens;
     * clearReorderFlow resets it to NEW_ORDER.
     */
    private OrderMode orderMode = OrderMode.NEW_ORDER;

    /**
     * Previous order being replayed. It is set only in the plain reorder path, so it stays null
     * both for new orders and for a reorder with a new order.
     */
    private Order reorderItem = null;

    private OrderLocationService orderLocationService = null;

    /**
     * Each flag is set when its step fails and cleared when that step succeeds. RETRY checks them
     * in the order create, location detail, add items, and repeats the first one that is set.
     */
    private boolean isOrderLocationDetailError = false;
    private boolean isCreateOrderError = false;
    private boolean isReorderWithNewOrder = false; // New order from reorder of
                                                   // different Location

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The brand theme name picks the layout, compared ignoring case.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            setContentView(R.layout.order_tab_layout_card);
        }else{
            setContentView(R.layout.order_tab_layout);
        }
        // Hides the platform action bar because the layout supplies its own title and back button.
        if(getActionBar() != null){
            getActionBar().hide();
        }

        if(getIntent().getBooleanExtra("intent_extra_change_pickup_time",false)){
            // Only a true extra changes the field, so a missing extra keeps the default false.
            isChangePickupTimeFlow = getIntent().getBooleanExtra("intent_extra_change_pickup_time",false);
        }

        // Hide Fragment Container Layout for Default Pickup Stores
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && !isChangePickupTimeFlow){
           ((LinearLayout)findViewById(R.id.container)).setVisibility(View.INVISIBLE);
        }

        // The title view comes from the custom action bar inside the layout, not from the platform
        // action bar hidden above.
        TextView orderTabTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderTabTitle, TextViewTypes.ACTION_BAR);

        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pickupButton = (Button) findViewById(R.id.order_tab_layout_pickup_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), pickupButton, TextViewTypes.BUTTON);
        // Tab switching is driven by onTouch rather than a click listener; see onTouch for how the
        // events are handled.
        pickupButton.setOnTouchListener(this);

        deliveryButton = (Button) findViewById(R.id.order_tab_layout_delivery_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), deliveryButton, TextViewTypes.BUTTON);
        deliveryButton.setOnTouchListener(this);

        // Check for re-order
        if (getIntent().getBooleanExtra("intent_extra_store_is_reorder", false)) {

            // Check if it is a re-order with new order from different location
            if(getIntent().getBooleanExtra("intent_extra_store_is_reorder_with_new_order",false)) {
                // In this path reorderItem stays null and orderMode stays NEW_ORDER. Only the old
                // order's location is reused: after the lookup the user creates a fresh order and
                // no items are replayed.
                isReorderWithNewOrder = getIntent().getBooleanExtra("intent_extra_store_is_reorder_with_new_order",false);

                Order order = (Order) getIntent().getParcelableExtra("intent_extra_store_reorder_item");
                // The parcelable order must be present, because its location id is read without a
                // null check.
                this.locationId = order.getLocationId();
                // get location details to check if the order location available
                // for re-order or not
                getOrderLocationDetail();

            }else {
                // Reorder of a previous order
                reorderItem = (Order) getIntent().getParcelableExtra("intent_extra_store_reorder_item");
                // RE_ORDER makes orderCreationListener call initializeReorderItems instead of
                // opening the menu directly.
                orderMode = OrderMode.RE_ORDER;
                getOrderLocationDetail();

            }
        }
        // For new order
        else {
            // The caller supplies the store. If it is null, initializeOrderButtons falls back to
            // the pickup tab.
            store = (Store) getIntent().getParcelableExtra("location.store");
            orderMode = OrderMode.NEW_ORDER;

            initializeOrderButtons();

        }

        // bind with catalog retrieval service
        Intent OrderLocationServiceIntent = new Intent(this, CatalogRetrievalService.class);
        // The catalog service is bound in every mode. Loading starts in onServiceConnected if the
        // store is already known, and otherwise when the location detail arrives.
        bindService(OrderLocationServiceIntent, catalogRetrievalServiceConnection,
                Context.BIND_AUTO_CREATE);

        // Registered for the activity's lifetime and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(orderTabBroadcastReceiver,
                new IntentFilter(BROADCAST_ACTION_REFRESH_ORDERS_TAB_SELECTOR));
    }

    private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the service returns a LocalBinder for CatalogRetrievalService.
            catalogRetrievalService = ((LocalBinder<CatalogRetrievalService>) service)
                    .getService();
            // In reorder modes the store is usually still null at this point;
            // orderLocationDetailListener loads the catalogs once the store arrives.
            if (store != null) {
                loadCatalogs(store.getStoreId());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            catalogRetrievalService = null;
        }

    };

    /**
     * Skipped silently when offline or when the catalog service has not connected yet. There is no
     * retry.
     */
    private void loadCatalogs(String storeId) {
        if (CommonUtils.isConnectionAvailable(getApplication())) {
            if (catalogRetrievalService != null) {
                catalogRetrievalService.loadCatalog(storeId);
            }
        }
    }

    // OrderTime selected by user ("null" if the user checks PICKUP/DELIVERY ASAP)
    // OrderTime null case should skip the below mention action.
    // The below mention user action should happen only if user has selected any time
    // for PICKUP/DELIVERY
    private boolean isOrderTimeChecked(Calendar orderTime){
        // The stored time is the existing order's time, in the same "yyyy-MM-dd'T'HH:mm:ss" text
        // form that formatOrderTime writes.
        String currentOrderFulFillTime = OrderManager.getOrderManagerInstance().getRequestedFulFillTime();
        boolean isChecked = true;
        // Trace of the cases. A null orderTime with a stored "" skips this block and returns true,
        // because both are ASAP. A null orderTime with a stored time or a null stored value
        // returns false. A non-null orderTime is compared below.
        if(orderTime != null || currentOrderFulFillTime == null || !currentOrderFulFillTime.equals("")){
            if(orderTime != null){
                // If the stored time is null or fails to parse, reqFulfilTime keeps the current
                // instant, so the comparison below almost never matches.
                Calendar reqFulfilTime = Calendar.getInstance();
                SimpleDateFormat reqFulfilDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                        Locale.getDefault());
                try {
                    if (currentOrderFulFillTime != null) {
                        reqFulfilTime.setTime(reqFulfilDateFormat.parse(currentOrderFulFillTime));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The parsed value has zero milliseconds, so orderTime matches only if it equals
                // it down to the millisecond, with the same calendar settings.
                if(!orderTime.equals(reqFulfilTime)){
                    isChecked = false;
                }
            }else{
                isChecked = false;
            }
        }
        return isChecked;
    }

    /**
     * Called after the menu opens, so that coming back here does not add the replayed items a
     * second time.
     */
    private void clearReorderFlow() {
        addOrderItemRequestList = null;
        reorderItem = null;
        orderMode = OrderMode.NEW_ORDER;
    }

    /**
     * Recursively copies an option's nested options into AddOrderItem form, depth first. For
     * example, a side with a sauce inside it yields one entry whose own options list holds the
     * sauce. A null options list gives an empty list.
     */
    private List<AddOrderItem> getSubItemOptions(OrderSubItem orderSubItem) {
        List<AddOrderItem> addOrderSubItemOptions = new ArrayList<AddOrderItem>();

        if (orderSubItem.getOptions() != null) {
            for (OrderSubItem orderSubItemOptions : orderSubItem.getOptions()) {
                AddOrderItem addOrderItemOptions = new AddOrderItem();
                addOrderItemOptions.setItemId(orderSubItemOptions.getItemId());
                // Each option must carry a group, because its group id is read without a null
                // check.
                addOrderItemOptions.setGroupId(orderSubItemOptions.getGroup().getGroupId());
                addOrderItemOptions.setQuantity(orderSubItemOptions.getQuantity());

                // A nested options list is attached only when it is non-empty, so leaf entries
                // carry no options list at all.
                if (orderSubItemOptions.getOptions() != null &&
                        orderSubItemOptions.getOptions().size() > 0) {
                    addOrderItemOptions.setOptions(getSubItemOptions(orderSubItemOptions));
                }
                addOrderSubItemOptions.add(addOrderItemOptions);
            }
        }

        return addOrderSubItemOptions;
    }

    private void initializeReorderItems() {
        // The queue is built only once. A later call, such as a menu click that reuses the
        // existing order, keeps whatever items remain instead of starting over.
        if (addOrderItemRequestList == null) {
            addOrderItemRequestList = new ArrayList<AddOrderItemRequest>();

            // Requires a non-null reorderItem with a non-null item list, which holds only in
            // RE_ORDER mode.
            for (OrderItem orderItem : reorderItem.getOrderItems()) {
                AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                // Every top-level request is ITEM type, while options are plain AddOrderItem
                // entries.
                addOrderItemRequest.setItemType(ItemType.ITEM);
                addOrderItemRequest.setItemId(orderItem.getItemId());
                addOrderItemRequest.setGroupId(orderItem.getGroup().getGroupId());
                addOrderItemRequest.setQuantity(orderItem.getQuantity());
                addOrderItemRequest.setOrderItemId(orderItem.getOrderItemId());
                addOrderItemRequest.setSku(orderItem.getSku());
                addOrderItemRequest.setUpc(orderItem.getUpc());
                addOrderItemRequest.setCatalogId(orderItem.getCatalogId());
                addOrderItemRequest.setBrandId(orderItem.getBrandId());

                if (orderItem.getOptions() != null) {

                    List<AddOrderItem> addOrderSubItems = new ArrayList<AddOrderItem>();
                    for (OrderSubItem orderSubItem : orderItem.getOptions()) {
                        AddOrderItem addOrderItem = new AddOrderItem();
                        addOrderItem.setItemId(orderSubItem.getItemId());
                        addOrderItem.setGroupId(orderSubItem.getGroup().getGroupId());
                        addOrderItem.setQuantity(orderSubItem.getQuantity());
                        // The sub-options are attached only when the list built from them is
                        // non-empty, matching the rule in getSubItemOptions.
                        if (getSubItemOptions(orderSubItem).size() > 0) {
                            addOrderItem.setOptions(getSubItemOptions(orderSubItem));
                        }
                        addOrderSubItems.add(addOrderItem);
                    }

                    addOrderItemRequest.setOptions(addOrderSubItems);

                }

                // Missing instructions are sent as an empty string, not as null.
                String itemInstructions = "";
                if (orderItem.getItemInstructions() != null) {
                    itemInstructions = orderItem.getItemInstructions();
                }
                addOrderItemRequest.setItemInstructions(itemInstructions);
                addOrderItemRequestList.add(addOrderItemRequest);

            }
        }

        // Sending starts even when the queue already existed, picking up with its current head.
        addReorderItems();

    }

    private void addReorderItems() {
        if (CommonUtils.isConnectionAvailable(this)) {
            // A null service means the binding is still pending; the else branch binds, and the
            // connection callback calls this method again.
            if (addOrderItemService != null) {

                try {
                    addOrderItemService.setAddOrderItemListener(addOrderItemListener);

                    String orderID = OrderManager.getOrderManagerInstance().getOrderID();

                    // Only the head is sent. On success the listener removes it and calls this
                    // method again, so three old items take three round trips before the menu
                    // opens. The queue must be non-empty here, because get(0) on an empty list
                    // throws.
                    AddOrderItemRequest addOrderItemRequest = addOrderItemRequestList.get(0);
                    addOrderItemService.addOrderItem(orderID, addOrderItemRequest);

                    // The same dialog is kept across the whole chain, since showProgressDialog
                    // does nothing while one already exists.
                    showProgressDialog();

                } catch (IncentivioException e) {
                    isAddOrderItemsError = true;
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialogType.GENERIC_ERROR, null);
                    Log.v(TAG, "[addOrderItem]Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                }
            } else {

                // After binding, addOrderItemServiceConnection sets the listener and calls
                // addReorderItems again.
                Log.v(TAG, "[addOrderItem]Binding Service");
                Intent AddOrderServiceIntent = new Intent(this, AddOrderItemService.class);
                bindService(AddOrderServiceIntent, addOrderItemServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            isAddOrderItemsError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);

        }
    }

    /**
     * hasOrderCapacity is false only from the browse-menu path, where no order has been created.
     */
    private void openMenuGroupListActivity(boolean hasOrderCapacity) {

        Intent groupListIntent = new Intent(OrdersTabActivity.this, GroupListingActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_extra_store_has_order_capability", hasOrderCapacity);
        bundle.putBoolean("intent_extra_store_is_reorder", orderMode == OrderMode.RE_ORDER);
        if (reorderItem != null) {
            // Passes the old order's gratuity to the menu screen when replaying.
            bundle.putInt("gratuity_key", reorderItem.getOrderTotal().getGratuity());
        }
        bundle.putParcelable("location.store", store);

        groupListIntent.putExtras(bundle);
        startActivity(groupListIntent);

        //Make finish this activity once groupList gets loaded for default pickup stores.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()){
            finish();
        }

        // Reorder state is cleared only after the menu has been started.
        if (orderMode == OrderMode.RE_ORDER) {
            clearReorderFlow();
        }
    }

    private void createAnOrder(final OrderType orderType, final Address address, final Calendar orderTime) {

        // The inputs are kept so that the service-connection callback and RETRY can call this
        // method again with the same values.
        this.orderType = orderType;
        this.address = address;
        this.orderTime = orderTime;

        if (CommonUtils.isConnectionAvailable(this)) {
            if (createOrderService != null) {

                try {
                    createOrderService.setOrderCreationListener(orderCreationListener);
                    // initializeOrderRequest reads store.getStoreId(), so a store must already be
                    // set.
                    Order order = initializeOrderRequest(orderType, address, orderTime);
                    createOrderService.createOrder(order);

                    // The dialog is shown after the request is sent, and orderCreationListener
                    // dismisses it.
                    showProgressDialog();
                } catch (IncentivioException e) {
                    isCreateOrderError = true;
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialogType.GENERIC_ERROR, null);
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                }
            } else {
                Intent CreateOrderServiceIntent = new Intent(this, CreateOrderService.class);
                bindService(CreateOrderServiceIntent, createOrderServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            isCreateOrderError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);

        }
    }

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // The pressed state is reapplied after any alert button, since the alert may have
            // disturbed it.
            setButtons();
            // NO_ITEM_ERROR comes only from the item-not-found case in onOrderItemAddError. It
            // offers a way to pick another store.
            if (customAlertDialogType == CustomAlertDialogType.NO_ITEM_ERROR) {
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        stopProgressDialog();
                        onBackPressed();
                        break;
                    case SHOW_LOCATIONS:
                        stopProgressDialog();
                        // onBackPressed finishes this screen, and may start MainActivity, before
                        // the store list is opened on top.
                        onBackPressed();
                        Intent intent = new Intent(OrdersTabActivity.this, FragmentHostActivity.class);
                        intent.putExtra("bottom_tab_navigation_fragment",
                                StoresTabFragment.class.getSimpleName());
                        intent.putExtra("coming_from_menu_drawer", true);
                        startActivity(intent);
                        break;
                }
            } else {
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        stopProgressDialog();
                        onBackPressed();
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        // Checked in a fixed order. Because flags clear only on success, the
                        // earliest step that is still set wins when more than one is set.
                        if (isCreateOrderError) {
                            createAnOrder(orderType, address, orderTime);
                        } else if (isOrderLocationDetailError) {
                            getOrderLocationDetail();
                        } else if (isAddOrderItemsError) {
                            addReorderItems();
                        }
                        break;
                    case OK:
                        stopProgressDialog();
                        onBackPressed();
                        break;
                }
            }

        }
    };

    private ServiceConnection orderLocationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            orderLocationService = ((LocalBinder<OrderLocationService>) service).getService();
            if (orderLocationService != null) {
                orderLocationService
                        .setOrderLocationDetailListener(orderLocationDetailListener);
                // This makes the lookup that the first call in onCreate could not make while the
                // service was unbound.
                getOrderLocationDetail();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            orderLocationService = null;
        }

    };

    private void getOrderLocationDetail() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderLocationService != null) {

                try {
                    orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);

                    // The location comes from reorderItem in a plain reorder and from locationId
                    // in a reorder with a new order. In the first case reorderItem must be
                    // non-null.
                    if(!isReorderWithNewOrder) {
                        orderLocationService.getOrderLocationsDetail(reorderItem.getLocationId());

                    }else {
                        orderLocationService.getOrderLocationsDetail(locationId);

                    }

                    // orderLocationDetailListener dismisses this dialog on success.
                    showProgressDialog();
                } catch (IncentivioException e) {
                    isOrderLocationDetailError = true;
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent OrderLocationServiceIntent = new Intent(this, OrderLocationService.class);
                bindService(OrderLocationServiceIntent, orderLocationServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            isOrderLocationDetailError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);

        }
    }

    private OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {

        @Override
        public void onOrderLocationDetailSuccess(Store store) {

            stopProgressDialog();
            isOrderLocationDetailError = false;

            Log.d(TAG, "Received Response:" + store);

            // A null store counts as a failure, so RETRY repeats the lookup through the location
            // flag.
            if (store != null) {
                OrdersTabActivity.this.store = store;
                initializeOrderButtons();
            } else {
                isOrderLocationDetailError = true;
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.GENERIC_ERROR, null);
            }

            // If the catalog service has not connected yet, this does nothing. That connection's
            // callback then loads the catalogs, because this.store is already set.
            if (store != null) {
                loadCatalogs(store.getStoreId());
            }
        }

        @Override
        public void onOrderLocationDetailError(IncentivioException ex) {

            isOrderLocationDetailError = true;

            // The server's description is shown when it is non-empty; otherwise a generic error is
            // shown.
            if(ex.getErrorDescription(getApplicationContext()) != null
                    && !ex.getErrorDescription(getApplicationContext()).equals("")){

                CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener, CustomAlertDialog
                        .CustomAlertDialogType.CUSTOM_ERROR,ex.getErrorDescription(getApplicationContext()));

            }else{

                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }

            Log.v(TAG, "Exception Occurred:" + ex.getErrorMessage());
            ex.printStackTrace();
        }
    };

    private ServiceConnection addOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            addOrderItemService = ((LocalBinder<AddOrderItemService>) service).getService();
            if (addOrderItemService != null) {
                addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                Log.v(TAG, "[addOrderItemServiceConnection]Service Ready.");
                // Resumes the queue that was waiting for the binding to complete.
                addReorderItems();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            addOrderItemService = null;
        }

    };

    private boolean isAddOrderItemsError = false;
    private AddOrderItemService addOrderItemService = null;

    private ServiceConnection createOrderServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            createOrderService = ((LocalBinder<CreateOrderService>) service).getService();
            if (createOrderService != null) {
                createOrderService.setOrderCreationListener(orderCreationListener);
                // Replays the call that found the service unbound, using the inputs kept in
                // fields.
                createAnOrder(orderType, address, orderTime);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            createOrderService = null;
        }

    };

    private AddOrderItemListener addOrderItemListener = new AddOrderItemListener() {

        @Override
        public void onOrderItemAddSuccess(AddOrderItemResponse addOrderItemResponse) {

            isAddOrderItemsError = false;

            Log.d(TAG, "Received Response:" + addOrderItemResponse);

            if (addOrderItemResponse != null) {

                // OrderManager mirrors the server's cart after each accepted item, so it holds the
                // latest items and totals even if a later item fails.
                OrderManager.getOrderManagerInstance().setOrderItems(addOrderItemResponse.getOrderItems());
                OrderManager.getOrderManagerInstance().setOrderTotal(addOrderItemResponse.getOrderTotal());
                OrderManager.getOrderManagerInstance().setItemsCountDetails(addOrderItemResponse.getItemsCountDetails());

                // The head is removed only here, after the server has accepted it.
                addOrderItemRequestList.remove(0);
                if (addOrderItemRequestList.size() > 0) {
                    addReorderItems();
                } else {
                    stopProgressDialog();
                    openMenuGroupListActivity(true);
                }
            } else {
                stopProgressDialog();
                isAddOrderItemsError = true;
                Log.v(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.GENERIC_ERROR, null);
            }

        }

        @Override
        public void onOrderItemAddError(IncentivioException ex) {

            stopProgressDialog();
            isAddOrderItemsError = true;
            Log.d(TAG, "Error occurred while retrieving order: " + ex.getErrorMessage());

            // The error message is compared with NOT_FOUND ignoring case. An old item that is no
            // longer sold therefore gets the unavailable-item alert with its store-list option;
            // any other failure gets a generic error.
            if (ex.getErrorMessage().equalsIgnoreCase(ITEM_NOT_FOUND_KEY)) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.NO_ITEM_ERROR,
                        OrdersTabActivity.this.getResources()
                                .getString(R.string.item_not_available_message));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.GENERIC_ERROR, null);
            }

        }
    };

    private ServiceConnection updateItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            orderUpdateService = ((LocalBinder<OrderUpdateService>) service).getService();
            if (orderUpdateService != null) {
                orderUpdateService.setOrderUpdateListener(orderUpdateListener);
                Log.v(TAG, "[updateItemServiceConnection]Service Ready.");
                // Sends the kept request for the order id currently held by OrderManager.
                updateOderTime(selectedUpdateRequest, OrderManager.getOrderManagerInstance().getOrderID());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            orderUpdateService = null;
        }

    };

    private OrderCreationListener orderCreationListener = new OrderCreationListener() {

        @Override
        public void onOrderCreationSuccess(CreateOrderResponse createOrderResponse) {
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + createOrderResponse);

            // A response without an order id is treated as a failure.
            if (createOrderResponse != null && createOrderResponse.getOrderId() != null) {
                isCreateOrderError = false;
                Log.d(TAG, "Received CreateOrderResponse[OrderId]:"
                        + createOrderResponse.getOrderId());
                // Storing these in the singleton is what lets a later onOrderMenuClicked reuse
                // this order instead of creating another.
                OrderManager.getOrderManagerInstance().setOrderID(createOrderResponse.getOrderId());
                OrderManager.getOrderManagerInstance().setOrderType(orderType);
                OrderManager.getOrderManagerInstance().setSelectedStore(store);
                OrderManager.getOrderManagerInstance().setAddress(address);
                OrderManager.getOrderManagerInstance().setRequestedFulFillTime(
                        requestedFulFillTime);

                // Exactly one of the two times is set. A delivery order at 18:00 gets deliveryTime
                // 18:00 and pickupTime null, and a pickup order the reverse. An ASAP order stores
                // null in both.
                OrderManager.getOrderManagerInstance().setPickupTime(orderType == OrderType.ORDER_TYPE_DELIVERY ? null : orderTime);
                OrderManager.getOrderManagerInstance().setDeliveryTime(orderType == OrderType.ORDER_TYPE_DELIVERY ? orderTime : null);
                if (orderMode == OrderMode.NEW_ORDER) {
                    openMenuGroupListActivity(true);
                } else {
                    initializeReorderItems();
                }
            } else {
                isCreateOrderError = true;
                Log.v(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderCreationError(IncentivioException ex) {

            stopProgressDialog();
            isCreateOrderError = true;
            Log.d(TAG, "Error occurred while retrieving order: " + ex.getErrorMessage());

            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.GENERIC_ERROR, null);

        }
    };

    /**
     * Handed to each tab fragment in loadPickupFragment and loadDeliveryFragment; those fragments
     * report the user's choices through it.
     */
    public OrdersFragmentListener orderListener = new OrdersFragmentListener() {

        @Override
        public void onBrowseMenuClicked() {
            openMenuGroupListActivity(false);
        }

        @Override
        public void onOrderMenuClicked(OrderType orderType, Address address, Calendar orderTime) {

            // The existing order is reused only when all of these hold: the order type matches, an
            // order id exists, the store is the same, and isOrderTimeChecked accepts the time.
            // store must be non-null for this check.
            if (orderType == OrderManager.getOrderManagerInstance().getOrderType()
                    && OrderManager.getOrderManagerInstance().hasOrderID()
                    && OrderManager.getOrderManagerInstance().getSelectedStore() != null
                    && OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId().equals(store.getStoreId())

                    && isOrderTimeChecked(orderTime)) {
                if (orderMode == OrderMode.NEW_ORDER) {
                    openMenuGroupListActivity(true);
                } else {
                    initializeReorderItems();
                }
            }
            // Update the existing order for Default Pickup when the user changes delivery and orderTime
            else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && isChangePickupTimeFlow){

                OrderUpdateRequest orderUpdateRequest = new OrderUpdateRequest();
                List<OrderUpdateItem> orderItems = new ArrayList<OrderUpdateItem>();
                // Formats in local time with no zone, the same text form formatOrderTime produces.
                SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // A null address marks pickup.
                if(address == null){ // Pickup case

                    if(orderTime != null) {
                        orderItems.add(createUpdateOrderObject("REPLACE", "fulfillTime",
                                fmtOut.format(orderTime.getTime())));
                    }else{
                        // An empty fulfil time is sent when no time was chosen (ASAP).
                        orderItems.add(createUpdateOrderObject("REPLACE", "fulfillTime", ""));
                    }
                    orderItems.add(createUpdateOrderObject("REPLACE", "orderType", "PICKUP"));

                }else{
                    // The address fields are nested under deliveryAddress, and the whole object is
                    // serialized to a string that becomes the deliveryInfo value.
                    JSONObject addressGroup = new JSONObject();
                    JSONObject addressObject = new JSONObject();
                    try {
                        addressObject.put("street1", address.getStreet1());
                        addressObject.put("street2", address.getStreet2());
                        addressObject.put("city", address.getCity());
                        addressObject.put("state", address.getState());
                        addressObject.put("postalCode", address.getPostalCode());
                        addressObject.put("country", address.getCountry());
                        addressObject.put("lat", address.getLat());
                        addressObject.put("lon", address.getLon());
                        addressObject.put("aptSuite", address.getAptSuite());

                        addressGroup.put("deliveryAddress", addressObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String addressValue = addressGroup.toString();

                    if(orderTime != null) {
                        orderItems.add(createUpdateOrderObject("REPLACE", "fulfillTime",
                                fmtOut.format(orderTime.getTime())));
                    }else{
                        orderItems.add(createUpdateOrderObject("REPLACE", "fulfillTime", ""));
                    }
                    orderItems.add(createUpdateOrderObject("REPLACE", "orderType", "DELIVERY"));
                    orderItems.add(createUpdateOrderObject("REPLACE", "deliveryInfo", addressValue));
                }

                orderUpdateRequest.setOrderUpdateItems(orderItems);
                // Kept so that updateItemServiceConnection can send it if the service still has to
                // bind.
                selectedUpdateRequest = orderUpdateRequest;
                // These are written to OrderManager by orderUpdateListener once the update
                // succeeds.
                OrdersTabActivity.this.orderType = orderType;
                OrdersTabActivity.this.address = address;
                OrdersTabActivity.this.orderTime = orderTime;

                updateOderTime(orderUpdateRequest, OrderManager.getOrderManagerInstance().getOrderID());
            }
            else {
                // Every other case creates a fresh order. On success its id replaces the one held
                // by OrderManager.
                createAnOrder(orderType, address, orderTime);
            }
        }
    };

    /**
     * Builds one update entry from the operation, field path and value exactly as given. The value
     * is always a string, so nested data such as the delivery address arrives here already
     * serialized.
     */
    private OrderUpdateItem createUpdateOrderObject(String op,String path,String value){
        OrderUpdateItem orderUpdateItem = new OrderUpdateItem();
        orderUpdateItem.setOp(op);
        orderUpdateItem.setPath(path);
        orderUpdateItem.setValue(value);
        return orderUpdateItem;
    }

    @Override
    public void onBackPressed() {
        //To be taken to the Main Activity once back pressed from the Order
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isConfigurableStoreAvailable()){
            Intent ordersIntent = new Intent(OrdersTabActivity.this, MainActivity.class);
            ordersIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(ordersIntent);
        }
        // The activity always finishes; the finish override adds the back animation.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Each unbind sits in its own try because unbindService throws IllegalArgumentException
        // for a connection that was never bound, and most of these services bind only on demand.
        try {
            unbindService(createOrderServiceConnection);
        }catch (Exception ex){
            Log.v(TAG,"Exception Occurred:"+ex.getMessage());
            ex.printStackTrace();
        }
        try {
            unbindService(orderLocationServiceConnection);
        }catch(Exception ex){
            Log.v(TAG,"Exception Occurred:"+ex.getMessage());
            ex.printStackTrace();
        }

        try {
            unbindService(addOrderItemServiceConnection);
        }catch(Exception ex){
            Log.v(TAG,"Exception Occurred:"+ex.getMessage());
            ex.printStackTrace();
        }

        try {
            unbindService(catalogRetrievalServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }

        try {
            unbindService(updateItemServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }

        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(orderTabBroadcastReceiver);

        super.onDestroy();
    }
    private void initializeOrderButtons() {

        // A null store skips all of the tab logic and shows pickup.
        if (store != null) {
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()) {
                // When the store accepts both order types, or neither, the delivery tab loads and
                // both buttons stay visible.
                if (store.isDeliveryOrdersAccepted()
                        && !store.isPickupOrdersAccepted()) {
                    deliveryButton.setVisibility(View.VISIBLE);
                    deliveryButton.setBackground(getResources().getDrawable(
                            R.color.tab_pressed_color));
                    deliveryButton.setTextColor(getResources().getColor(R.color.tab_text_color));
                    pickupButton.setVisibility(View.GONE);
                    loadDeliveryFragment();
                } else if (store.isPickupOrdersAccepted()
                        && !store.isDeliveryOrdersAccepted()) {
                    pickupButton.setVisibility(View.VISIBLE);
                    pickupButton.setBackground(getResources().getDrawable(
                            R.color.tab_pressed_color));
                    pickupButton.setTextColor(getResources().getColor(R.color.tab_text_color));
                    deliveryButton.setVisibility(View.GONE);
                    loadPickupFragment();
                } else {
                    loadDeliveryFragment();
                }
            }else{

                if(!isChangePickupTimeFlow){ // Default Pickup Theme and Default Pickup store case

                    // The brand's order method decides the tab. If it is neither PICKUP nor
                    // DELIVERY, no fragment is loaded here.
                    if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderMethod() == IBrandProperties.OrderMethod.PICKUP){
                        pickupButton.setVisibility(View.VISIBLE);
                        pickupButton.setBackground(getResources().getDrawable(
                                R.color.tab_pressed_color));
                        pickupButton.setTextColor(getResources().getColor(R.color.tab_text_color));
                        deliveryButton.setVisibility(View.GONE);
                        loadPickupFragment();
                    }else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOrderMethod() == IBrandProperties.OrderMethod.DELIVERY){
                        deliveryButton.setVisibility(View.VISIBLE);
                        deliveryButton.setBackground(getResources().getDrawable(
                                R.color.tab_pressed_color));
                        deliveryButton.setTextColor(getResources().getColor(R.color.tab_text_color));
                        pickupButton.setVisibility(View.GONE);
                        loadDeliveryFragment();
                    }
                }else{ // Default Pickup Theme and Custom Pickup store case

                    // In change-time mode the store's accepted order types decide the tab, the
                    // same way as for other brands.
                    if(store.isDeliveryOrdersAccepted()
                            && !store.isPickupOrdersAccepted()){
                        deliveryButton.setVisibility(View.VISIBLE);
                        deliveryButton.setBackground(getResources().getDrawable(
                                R.color.tab_pressed_color));
                        deliveryButton.setTextColor(getResources().getColor(R.color.tab_text_color));
                        pickupButton.setVisibility(View.GONE);
                        loadDeliveryFragment();
                    }else if(store.isPickupOrdersAccepted()
                            && !store.isDeliveryOrdersAccepted()){
                        pickupButton.setVisibility(View.VISIBLE);
                        pickupButton.setBackground(getResources().getDrawable(
                                R.color.tab_pressed_color));
                        pickupButton.setTextColor(getResources().getColor(R.color.tab_text_color));
                        deliveryButton.setVisibility(View.GONE);
                        loadPickupFragment();
                    }else{
                        loadDeliveryFragment();
                    }
                }
            }

        } else {
            loadPickupFragment();
        }
    }

    /**
     * A non-cancelable dialog that stays up until stopProgressDialog dismisses it, so it blocks
     * the screen during requests.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        // Does nothing while the activity is finishing or when no dialog is showing. The field is
        // cleared only on dismissal, so the next show creates a new dialog.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pressed state is reapplied on every resume, because onTouch consumes touch events
        // and the buttons never set it themselves.
        setButtons();
    }

    private void setButtons() {
        // setPressed is the only thing that marks the current tab, so it must run after every tab
        // change.
        if (selectedFragment.equalsIgnoreCase(PICKUP_TAG)) {
            pickupButton.setPressed(true);
            deliveryButton.setPressed(false);
        } else {
            pickupButton.setPressed(false);
            deliveryButton.setPressed(true);
        }

    }

    private void loadPickupFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        // A fragment is created only when none with this tag exists. replace drops the other tab's
        // fragment from the container, so switching back builds a fresh one, while touching the
        // current tab keeps it and its input.
        if (fragmentManager.findFragmentByTag(PICKUP_TAG) == null) {
            OrdersPickupFragment ordersPickupFragment = new OrdersPickupFragment();
            ordersPickupFragment.setOrdersFragmentListener(orderListener);
            ordersPickupFragment.setStore(store);
            //set the  changePickupTime booleanExtra for default pickup store in the change pickup time flow
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && isChangePickupTimeFlow){
                Bundle bundle = new Bundle();
                bundle.putBoolean("intent_extra_change_pickup_time",isChangePickupTimeFlow);
                ordersPickupFragment.setArguments(bundle);
            }

            fragmentManager.beginTransaction()
                    .replace(R.id.order_tab_content_layout, ordersPickupFragment, PICKUP_TAG).commit();
        }
        // The tag is set even when the fragment already existed, so the button state always
        // follows the last touch.
        selectedFragment = PICKUP_TAG;
        setButtons();
    }

    private void loadDeliveryFragment() {
        FragmentManager fragmentManager = getFragmentManager();

        // Same creation and replace rules as loadPickupFragment, applied to the delivery tag.
        if (fragmentManager.findFragmentByTag(DELIVERY_TAG) == null) {
            OrdersDeliveryFragment ordersDeliveryFragment = new OrdersDeliveryFragment();
            ordersDeliveryFragment.setOrdersFragmentListener(orderListener);
            ordersDeliveryFragment.setStore(store);
            //set the  changePickupTime booleanExtra for default pickup store in the change pickup time flow
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && isChangePickupTimeFlow){
                Bundle bundle = new Bundle();
                bundle.putBoolean("intent_extra_change_pickup_time",isChangePickupTimeFlow);
                ordersDeliveryFragment.setArguments(bundle);
            }

            fragmentManager.beginTransaction()
                    .replace(R.id.order_tab_content_layout, ordersDeliveryFragment, DELIVERY_TAG)
                    .commit();
        }
        selectedFragment = DELIVERY_TAG;
        setButtons();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns true for both buttons, so the buttons' own touch handling never runs and their
        // pressed look comes only from setButtons. Every event of a gesture (down, moves, up)
        // reaches here, which is harmless because the tag check stops repeated fragment creation.
        boolean consumed = true;
        int viewId = view.getId();
        if (viewId == R.id.order_tab_layout_pickup_button) {
            // The keyboard is hidden only when switching to pickup.
            View viewInput = getCurrentFocus();
            if (viewInput != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(viewInput.getWindowToken(), 0);
            }
            loadPickupFragment();
        } else if (viewId == R.id.order_tab_layout_delivery_button) {
            loadDeliveryFragment();
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Requires a non-null store. Delivery info is attached only for delivery orders. The formatted
     * time is also kept in requestedFulFillTime, which OrderManager takes when the order is created, for
     * the later reuse check.
     */
    private Order initializeOrderRequest(OrderType orderType, Address address, Calendar orderTime) {

        Log.v(TAG, "Initializing order:" + orderType);

        Order order = new Order();

        order.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        order.setLocationId(store.getStoreId());
        order.setStatus(OrderStatus.OPEN);
        // The enum constant's toString is sent as the order type.
        order.setOrderType(orderType.toString());

        if (orderType == OrderType.ORDER_TYPE_DELIVERY) {
            order.setDelivery(getDeliveryInfo(address));
        }
        // An empty string is sent when no time was chosen.
        requestedFulFillTime = formatOrderTime(orderTime);
        order.setRequestedFulfillTime(requestedFulFillTime);
        return order;
    }

    /**
     * A null time gives "", meaning ASAP. A time of 17:30 gives the date, then T17:30:00, with no
     * zone, which is the form isOrderTimeChecked parses back.
     */
    private String formatOrderTime(Calendar orderTime) {
        String formatted;
        if (orderTime == null) {
            formatted = "";
        } else {
            SimpleDateFormat orderDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.getDefault());
            formatted = orderDateFormat.format(orderTime.getTime());
        }

        return formatted;
    }

    private DeliveryInfo getDeliveryInfo(Address address) {
        DeliveryInfo deliveryInfo = new DeliveryInfo();
        deliveryInfo.setDeliveryAddress(address);
        // Delivery instructions are always sent as an empty string.
        deliveryInfo.setDeliveryInstructions("");
        return deliveryInfo;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch from this screen, including the menu and the store list, plays the
        // screen-up animation.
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
        // Every finish plays the back animation, including the ones started from onBackPressed and
        // the update listener.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    private OrderUpdateService orderUpdateService = null;

    /**
     * Binds only while the service is null. The connection callback then sends
     * selectedUpdateRequest, so that field must be set before this is called.
     */
    public void bindService(){
        if (orderUpdateService == null) {
            Intent initOrderIntent = new Intent(this, OrderUpdateService.class);
            bindService(initOrderIntent, updateItemServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void updateOderTime(OrderUpdateRequest updateRequest, String orderID) {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderUpdateService != null) {
                try {
                    orderUpdateService.setOrderUpdateListener(orderUpdateListener);
                    // Sends the update request for the given order id; orderUpdateListener handles
                    // the reply.
                    orderUpdateService.updateOrder(updateRequest, orderID);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    // Failures here set none of the three retry flags.
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialogType.GENERIC_ERROR, null);
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                }
            } else {
                // Binding is followed by sending in updateItemServiceConnection, once the service
                // connects.
                bindService();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
        }

    }

    private OrderUpdateListener orderUpdateListener = new OrderUpdateListener() {

        @Override
        public void onOrderUpdateSuccess() {
            stopProgressDialog();
            //Send back the result and finish the activity
            Intent returnIntent = new Intent();
            // RESULT_OK tells the calling screen that the order's type, time or address changed.
            setResult(RESULT_OK,returnIntent);

            //Update the OrderManager with Time and Address
            OrderManager.getOrderManagerInstance().setOrderType(orderType);
            OrderManager.getOrderManagerInstance().setAddress(address);
            // Pickup versus delivery is judged by a null address, matching how onOrderMenuClicked
            // built the request.
            if(address == null) {
                OrderManager.getOrderManagerInstance().setPickupTime(orderTime);
                OrderManager.getOrderManagerInstance().setDeliveryTime(null);
            }else {
                OrderManager.getOrderManagerInstance().setDeliveryTime(orderTime);
                OrderManager.getOrderManagerInstance().setPickupTime(null);
            }

            finish();
        }

        @Override
        public void onOrderUpdateError(IncentivioException ex) {
            stopProgressDialog();
            // The screen stays open so the user can choose again.
            Toast.makeText(OrdersTabActivity.this, "Order update error",Toast.LENGTH_SHORT).show();
        }
    };
}
