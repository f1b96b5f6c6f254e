/*
 * Shows one menu item so the user can add it to the current order, or change an order item already
 * in it, and keeps the shown price in step with the chosen options. onCreate reads the intent
 * extras and picks add mode or edit mode. Add mode fills the views from the passed catalog item.
 * Edit mode first shows the stored order item, then loads the item's group (through the cached
 * catalog or the plain group call) and marks the existing selections in the option tree. Option
 * groups become CustomizeOrderItem trees, split between an inline fragment on this page and a
 * customize dialog, and both routes end in getItemPrice. Each remote call binds its service on
 * first use and the connection callback repeats the work; error flags record which call failed so
 * the alert dialog's retry can reissue it.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.ce.android.base.app.fragment.CustomizeOrderFragment;
import com.ce.android.base.app.fragment.SpecialInfoFragment;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.number_picker.HorizontalNumberPicker;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.UpdateOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.GetOrderItemPriceListener;
import com.ce.sdk.services.order.UpdateOrderItemsListener;
import com.ce.sdk.services.order.UpdateOrderItemsService;
import com.ce.sdk.util.LocalBinder;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class OrderItemDetailActivity extends Activity {
    private final static String TAG = OrderItemDetailActivity.class.getSimpleName();
    /**
     * Sub items chosen in the customize dialog in add mode. They are merged with the inline
     * detail-page selections whenever the item is priced or added, and are replaced only when the
     * dialog returns a non-null list.
     */
    private List<AddOrderItem> addOrderSubItems;
    /**
     * Inline, non-dialog fragment placed in options_container. replaceCustomizeOptionsView creates
     * it only when detail-page groups exist, so it stays null for items whose groups all go to the
     * dialog.
     */
    private CustomizeOrderFragment customizeOrderFragmentDetailPage;
    /**
     * Edit-mode option list. updateOptionsGroup seeds it from the stored order item's options. The
     * first optionItemSelected call prunes entries already covered by the inline fragment, and a
     * Done click in the dialog replaces it.
     */
    private List<UpdateOrderItem> updateOrderSubItems;
    private boolean isStoreHasOrderCapability = false;
    private boolean isEditingOrderItem = false;
    /**
     * Catalog item being shown. In add mode it comes from the intent. In edit mode
     * updateOptionsGroup swaps in the group item whose ID matches the order item.
     */
    private Item detailItem = null;
    /**
     * Existing order line being edited; a non-null value in the intent puts the activity into edit
     * mode.
     */
    private OrderItem orderItem = null;
    /**
     * Null until its ServiceConnection fires. The callers test for null to decide between binding
     * the service and sending the request.
     */
    private AddOrderItemService addOrderItemService = null;
    private UpdateOrderItemsService updateOrderItemsService = null;
    private ProgressDialog progressDialog = null;
    /**
     * All option groups for the item: its own groups plus, when the item inherits parent options,
     * the groups of its parent group. getCustomizeOrderGroups sorts this list in place by display
     * rank.
     */
    private List<SubGroup> optionGroups = null;
    private GroupRetrievalService groupRetrievalService = null;
    /**
     * Option tree shown in the customize dialog. getDetailPageOptions removes the inline groups
     * from it, so each group ends up in only one of the two lists.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups = null;
    /**
     * Groups shown inline on the detail page: those with a positive minimum selection or flagged
     * for the detail screen. The list is built once and stays null when there are no option
     * groups.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroupsDetailPage;
    private CatalogRetrievalService catalogRetrievalService = null;
    private Store selectedStore;
    /**
     * These three flags tell the retry button on the generic error dialog which request to send
     * again. Each is set on failure or when there is no connection, and cleared on success.
     */
    private boolean isGetCachedCatalogError = false;
    private boolean isGetGroupItemsError = false;
    private boolean isUpdateOrderItemError = false;
    private AutofitTextView customizeOrderButton;
    private TextView itemTitleTextView;
    private TextView itemDescriptionTextView;
    private LinearLayout horizontalNumberPickerLayout;
    private HorizontalNumberPicker horizontalNumberPicker;
    private TextView itemPriceTextView;
    private TextView toppingPriceTextView;
    private EditText specialInstructionEditText;
    private ImageView defaultImage;
    private RelativeLayout navigationButtonLayout;
    private ViewPager imageSliderViewPager;
    private CirclePageIndicator imageSliderCirclePageIndicator;
    private LinearLayout orderItemDetailLayout;
    private RelativeLayout imageSliderLayout;
    /**
     * Item and group IDs sent with price and add requests. In edit mode they are overwritten from
     * the order item, so pricing works before the group has loaded.
     */
    private String itemID;
    private String groupID;
    /**
     * Title passed to the customize dialog; set only by setItemDetails, so it stays null in edit
     * mode.
     */
    private String menuItemName;
    private LinearLayout loadingLinearLayout;
    private FrameLayout imageFrame;
    private LinearLayout itemDetailView;
    private LinearLayout itemDetailViewNonCard;
    private RelativeLayout actionBar;
    private ImageButton backBtn;
    private ScrollView scrollView;
    /**
     * Set when a validation error should reopen the customize dialog once the user dismisses the
     * CUSTOM_ERROR alert.
     */
    private boolean isOptionValidationErrorDisplayed = false;
    private int maxItemSelections;
    /**
     * Marks that addOrderItem had to bind the add service first, so the connection callback adds
     * the item instead of pricing it.
     */
    private boolean isWaitingToAddItem = false;
    /**
     * Makes the first optionItemSelected call in edit mode only prune the seeded update list
     * instead of requesting a price.
     */
    private boolean isFirstTime = true;

    /**
     * Only updateOrderItem binds this service, so a connection always means an update was asked
     * for. The callback installs the listener and sends the update straight away.
     */
    private ServiceConnection updateOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateOrderItemsService = ((LocalBinder<UpdateOrderItemsService>) service).getService();
            if (updateOrderItemsService != null) {
                updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                Log.v(TAG, "[updateOrderItemServiceConnection]Service Ready.");
                updateOrderItem();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next updateOrderItem call bind again instead of using a
            // dead service.
            updateOrderItemsService = null;
        }
    };

    private GetOrderItemPriceListener getOrderItemPriceListener = new GetOrderItemPriceListener() {

        @Override
        public void onGetOrderItemPriceSuccess(OrderTotal response) {
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + response);
            if (response != null) {
                // "#0.00" keeps at least one integer digit and exactly two decimals, so 500 / 1000
                // formats as "0.50".
                NumberFormat formatter = new DecimalFormat("#0.00");
                String itemPrice = "";
                double price = 0;
                if (isEditingOrderItem) {
                    if (orderItem.getUnitPrice() > 0) {
                        price = orderItem.getUnitPrice() / 1000d;
                        itemPrice = "$" + formatter.format(price);
                    }
                } else {
                    if (detailItem.getPrice() > 0) {
                        price = detailItem.getPrice() / 1000d;
                        itemPrice = "$" + formatter.format(price);
                    }
                }
                // The topping suffix appears only next to a positive base price. Otherwise the
                // options total is shown as the whole price.
                if (price > 0) {
                    double optionPrice = response.getOptionsTotal() / 1000d;
                    if (optionPrice > 0) {
                        String toppingPrice = " (+" + formatter.format(optionPrice) + ")";
                        toppingPriceTextView.setVisibility(View.VISIBLE);
                        toppingPriceTextView.setText(toppingPrice);
                    } else {
                        toppingPriceTextView.setVisibility(View.GONE);
                    }

                } else {
                    if ((response.getOptionsTotal() / 1000d) > 0) {
                        price = response.getOptionsTotal() / 1000d;
                        itemPrice = "$" + formatter.format(price);
                    } else {
                        itemPrice = "";
                    }
                    toppingPriceTextView.setVisibility(View.GONE);
                }
                itemPriceTextView.setText(itemPrice);

            } else {
                Log.v(TAG, "No Response received.");
                // A null response is shown as a generic error, and the retry button then follows
                // the error flags.
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onGetOrderItemPriceError(IncentivioException error) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + error.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Both addOrderItem and getItemPrice bind this service. isWaitingToAddItem tells the callback
     * which of the two asked, so the deferred request is the one that gets sent.
     */
    private ServiceConnection addOrderItemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            addOrderItemService = ((LocalBinder<AddOrderItemService>) service).getService();
            if (addOrderItemService != null) {
                addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                Log.v(TAG, "[addOrderItemServiceConnection]Service Ready.");
                if (isWaitingToAddItem) {
                    addOrderItem();
                } else {
                    // The price callback uses the field lists, not the lists the caller passed to
                    // getItemPrice, because those are not kept across the bind.
                    getItemPrice(isEditingOrderItem, addOrderSubItems, updateOrderSubItems);
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            addOrderItemService = null;
        }
    };

    private CustomizeOrderFragment.CustomizeOrderFragmentListener customizeOrderFragmentListener =
            new CustomizeOrderFragment.CustomizeOrderFragmentListener() {

                @Override
                public void onDoneButtonClicked(boolean isEditMode,
                                                List<AddOrderItem> addOrderSubItems,
                                                List<UpdateOrderItem> updateOrderSubItems) {
                    isEditingOrderItem = isEditMode;
                    if (isEditMode) {
                        if (updateOrderSubItems != null) {
                            OrderItemDetailActivity.this.updateOrderSubItems = updateOrderSubItems;
                        }
                    } else {
                        if (addOrderSubItems != null) {
                            OrderItemDetailActivity.this.addOrderSubItems = addOrderSubItems;
                        }
                    }
                    getItemPrice(isEditMode, addOrderSubItems, updateOrderSubItems);
                }

                @Override
                public void onCloseButtonClicked() {
                    Log.v(TAG, "Close button clicked.");
                }

            };

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =
            new CustomAlertDialog.CustomAlertDialogListener() {

                @Override
                public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                                       CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
                    // CUSTOM_ERROR alerts come from option validation and the
                    // options-not-available message. Only the validation path sets the flag, so
                    // only that path reopens the customize dialog.
                    switch (customAlertDialogType) {
                        case CUSTOM_ERROR:
                            if (isOptionValidationErrorDisplayed) {
                                isOptionValidationErrorDisplayed = false;
                                openCustomizeOptionsFragment();
                            }
                            break;
                        default:
                            switch (buttonEvent) {
                                case RETRY:
                                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                                    // In edit mode the flags are checked in a fixed order (update,
                                    // then group, then catalog), and the first flag that is set
                                    // picks the request. In add mode a retry always calls
                                    // addOrderItem, whatever request failed.
                                    if (isEditingOrderItem) {
                                        if (isUpdateOrderItemError) {
                                            updateOrderItem();
                                        } else if (isGetGroupItemsError) {
                                            if (IncentivioAplication
                                                    .getIncentivioAplicationInstance()
                                                    .getBrand()
                                                    .isApplicationUseCachedCatalogServices()) {
                                                // The group is fetched through the cached services
                                                // or the plain call according to the brand setting,
                                                // the same choice onCreate made.
                                                getCachedGroupWithOptions(
                                                        orderItem.getGroup().getGroupId(),
                                                        OrderManager.getOrderManagerInstance()
                                                                .getSelectedStore()
                                                                .getStoreId());
                                            } else {
                                                getGroupItems(
                                                        orderItem.getGroup().getGroupId());
                                            }
                                        } else if (isGetCachedCatalogError) {
                                            getCachedCatalogResponse();
                                        }
                                    } else {
                                        addOrderItem();
                                    }
                                    break;
                                // OK goes back to MainActivity through backToHome, which clears
                                // the activities stacked above it.
                                case OK:
                                    backToHome();
                                    break;
                                case DISMISS:
                                    Log.v(TAG,
                                            "Custom Alert Dialog dismissed.");
                                    break;
                            }
                            break;
                    }

                }
            };

    private AddOrderItemListener addOrderItemListener = new AddOrderItemListener() {

        @Override
        public void onOrderItemAddSuccess(AddOrderItemResponse response) {
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + response);
            if (response != null) {
                OrderManager.getOrderManagerInstance().setOrderItems(response.getOrderItems());
                OrderManager.getOrderManagerInstance().setOrderTotal(response.getOrderTotal());
                OrderManager.getOrderManagerInstance().setItemsCountDetails(response.getItemsCountDetails());
                OrderItemDetailActivity.this.finish();
            } else {
                Log.v(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderItemAddError(IncentivioException ex) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + ex.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

    };

    private GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {

        @Override
        public void onSuccess(final GroupResponse group) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopProgressDialog();
                }
            }, 1000);

            if (group != null) {
                isGetGroupItemsError = false;
                Log.v(TAG, "Received Response:" + group);
                OrderItemDetailActivity.this.updateOptionsGroup(group);
            } else {
                isGetGroupItemsError = true;
                Log.v(TAG, "Empty response.");
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onError(IncentivioException e) {
            stopProgressDialog();
            isGetGroupItemsError = true;
            Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };


    /**
     * Only the edit-mode group fetches bind this service, so the callback can rely on orderItem.
     * It repeats the cached-or-plain choice from the brand setting.
     */
    private ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            groupRetrievalService = ((LocalBinder<GroupRetrievalService>) service)
                    .getService();
            if (groupRetrievalService != null) {
                if (IncentivioAplication.getIncentivioAplicationInstance()
                        .getBrand().isApplicationUseCachedCatalogServices()) {
                    getCachedGroupWithOptions(
                            orderItem.getGroup().getGroupId(),
                            OrderManager.getOrderManagerInstance()
                                    .getSelectedStore().getStoreId());
                } else {
                    getGroupItems(orderItem.getGroup().getGroupId());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            groupRetrievalService = null;
        }
    };

    private CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {

        @Override
        public void onSuccess(CatalogResponse[] catalogResponse) {
            if (catalogResponse != null) {
                isGetCachedCatalogError = false;
                getCachedGroupWithOptions(
                        orderItem.getGroup().getGroupId(),
                        selectedStore.getStoreId());
            } else {
                stopProgressDialog();
                isGetCachedCatalogError = true;
                Log.v(TAG, "Received empty response.");
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                        null);
            }
        }

        @Override
        public void onError(IncentivioException e) {
            stopProgressDialog();
            isGetCachedCatalogError = true;
            Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Bound only from getCachedCatalogResponse; once connected it sends the deferred catalog
     * request.
     */
    private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            catalogRetrievalService = ((LocalBinder<CatalogRetrievalService>) service).getService();
            if (catalogRetrievalService != null) {
                getCachedCatalogResponse();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            catalogRetrievalService = null;
        }
    };
    private UpdateOrderItemsListener updateOrderItemsListener = new UpdateOrderItemsListener() {
        @Override
        public void onOrderItemsUpdateSuccess() {
            stopProgressDialog();
            isUpdateOrderItemError = false;
            Log.d(TAG, "Updated..");
            OrderItemDetailActivity.this.finish();
        }

        @Override
        public void onOrderUpdateError(IncentivioException ex) {
            stopProgressDialog();
            isUpdateOrderItemError = true;
            Log.d(TAG, "Error occurred while retrieving order: " + ex.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

        }
    };

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and finishes
     * everything above it; finish() then plays the back transition for this screen.
     */
    private void backToHome() {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Finds the group item whose ID equals the order item's. For that item it appends option
     * groups, builds the tree, marks the stored selections and refreshes the views. The update
     * list is seeded from the order item's options even when no item matches.
     */
    private void updateOptionsGroup(GroupResponse group) {
        for (Item item : group.getItems()) {
            if (item.getItemId().equals(orderItem.getItemId())) {
                detailItem = item;
                // Called again because detailItem now holds the group's item and its extended
                // attributes, which were not there when onCreate ran it.
                setUpSpecialInfoDialog();
                if (optionGroups == null)
                    optionGroups = new ArrayList<>();
                if (item.getOptionGroups() != null && item.getOptionGroups().size() > 0)
                    optionGroups.addAll(item.getOptionGroups());
                List<SubGroup> parentOptionGroups = group.getOptionGroups();
                // Parent groups are appended after the item's own groups. getCustomizeOrderGroups
                // sorts by display rank, so the final order follows rank and not this append
                // order.
                if (parentOptionGroups != null && parentOptionGroups.size() > 0 && item.isInheritParentOptions()) {
                    optionGroups.addAll(parentOptionGroups);
                }
                customizeOrderGroups = getCustomizeOrderGroups(optionGroups);

                // Selections are marked before setEditOrderItemDetails builds the inline fragment.
                // The split in getDetailPageOptions therefore carries the selected flags into both
                // lists.
                updateCustomizeOrderGroups(customizeOrderGroups, orderItem.getOptions());
                setEditOrderItemDetails(orderItem, item);
                break;
            }
        }
        updateOrderSubItems = setInitialOrderItems(orderItem.getOptions());
        // A price is requested only when the stored item has options. Otherwise the unit price set
        // by setEditOrderItemDetails stays on screen.
        if (updateOrderSubItems != null && updateOrderSubItems.size() > 0) {
            getItemPrice(true, addOrderSubItems, updateOrderSubItems);
        }
        updateCustomizeButtonText();
    }

    /**
     * Converts stored sub items into UpdateOrderItem, recursing into nested options; null or empty
     * input gives an empty list. For example, an option holding one nested option becomes an
     * UpdateOrderItem whose options list holds one converted child with an empty options list.
     */
    private List<UpdateOrderItem> setInitialOrderItems(List<OrderSubItem> options) {
        List<UpdateOrderItem> updateOrderSubItems = new ArrayList<>();
        if (options != null && options.size() > 0) {

            for (OrderSubItem orderSubItem : options) {
                UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                updateOrderItem.setItemId(orderSubItem.getItemId());
                updateOrderItem.setOrderItemId(orderSubItem.getOrderItemId());
                updateOrderItem.setGroupId(orderSubItem.getGroup().getGroupId());
                updateOrderItem.setQuantity(orderSubItem.getQuantity());
                updateOrderItem.setOptions(setInitialOrderItems(orderSubItem.getOptions()));
                updateOrderSubItems.add(updateOrderItem);

            }
        }

        return updateOrderSubItems;
    }

    /**
     * Pass true when the dialog groups failed, so dismissing the alert reopens the customize
     * dialog. Pass false for inline groups, which are already on screen.
     */
    private void showSelectionErrorDialog(boolean shouldShowSelectOptionDialog) {
        Log.v(TAG, "Mandatory option items are not selected.");

        if (shouldShowSelectOptionDialog) {
            isOptionValidationErrorDisplayed = true;
        }
        // The fragment's last validation message is used when present. For example, a statement S
        // gives the begin text plus S plus ".". When it is empty, the default text is formatted
        // with the customize label followed by the item title.
        final String errorStatement = CustomizeOrderFragment.getErrorMessage();
        String customizeFragmentName = getResources().getString(R.string.order_customize_clickable_text_sample) + " " + itemTitleTextView.getText().toString();
        String errorMessage;
        if (errorStatement != null && !errorStatement.equals("")) {
            errorMessage = getResources().getString(R.string.error_message_mandatory_item_selection_not_reached_statement_begin) + errorStatement + ".";

        } else {
            errorMessage = String.format(getResources().getString(R.string.error_message_mandatory_item_selection_not_reached_default_statement), customizeFragmentName);
        }


        CommonUtils.displayAlertDialog(getFragmentManager(),
                customAlertDialogListener,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                errorMessage);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "CARD" theme uses its own layout with an in-layout action bar title. Other themes
        // use the plain layout.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            setContentView(R.layout.view_order_item_layout_card);
            TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
            CommonUtils.setTextViewStyle(getApplicationContext(),
                    actionBarTitle,
                    TextViewUtils.TextViewTypes.ACTION_BAR);

        } else {
            setContentView(R.layout.view_order_item_layout);
        }


        // The platform action bar is hidden because both layouts carry their own header and
        // buttons.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        isStoreHasOrderCapability = getIntent().getBooleanExtra("intent_extra_store_has_order_capability", false);
        detailItem = getIntent().getParcelableExtra("intent_extra_store_selected_group_item");
        groupID = getIntent().getStringExtra("intent_extra_store_selected_group_id");
        // Defaults to -1 when the extra is absent.
        maxItemSelections = getIntent().getIntExtra("intent_extra_store_selected_group_max_item_selections", -1);
        ArrayList<SubGroup> optionGroups = getIntent().getParcelableArrayListExtra("intent_extra_store_selected_group_item_options");
        selectedStore = OrderManager.getOrderManagerInstance().getSelectedStore();
        // The item's own groups are used only when the list has entries; otherwise optionGroups
        // stays an empty list.
        if (detailItem != null) {
            if (this.optionGroups == null)
                this.optionGroups = new ArrayList<>();
            if (detailItem.getOptionGroups() != null && detailItem.getOptionGroups().size() > 0)
                this.optionGroups = detailItem.getOptionGroups();
            itemID = detailItem.getItemId();
        }

        // Parent groups from the intent are added only when the item inherits parent options.
        if (optionGroups != null && optionGroups.size() > 0 && detailItem.isInheritParentOptions())
            this.optionGroups.addAll(optionGroups);
        // When this extra is present, edit mode takes its item and group IDs from the order item,
        // overriding the group ID read from the intent.
        orderItem = getIntent().getParcelableExtra("intent_extra_store_edit_order_item");
        if (orderItem != null) {
            isEditingOrderItem = true;
            this.itemID = orderItem.getItemId();
            this.groupID = orderItem.getGroup().getGroupId();
        }
        itemTitleTextView = (TextView) findViewById(R.id.item_title);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                itemTitleTextView,
                TextViewUtils.TextViewTypes.TITLE);
        itemTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        ImageButton backButton = (ImageButton) findViewById(R.id.view_item_dialog_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                OrderItemDetailActivity.this.finish();

            }
        });

        // Close does not leave directly; it asks for confirmation through a CANCEL_ORDER alert
        // routed to the shared dialog listener.
        ImageButton closeButton = (ImageButton) findViewById(R.id.view_item_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CANCEL_ORDER,
                        getResources().getString(R.string.order_cancel_message));

            }
        });
        // Runs with the intent item. In edit mode updateOptionsGroup runs it again once the group
        // item is known.
        setUpSpecialInfoDialog();
        customizeOrderButton = (AutofitTextView) findViewById(R.id.customize_order);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                customizeOrderButton,
                TextViewUtils.TextViewTypes.BUTTON);
        customizeOrderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCustomizeOptionsFragment();

            }
        });

        orderItemDetailLayout = (LinearLayout) findViewById(R.id.order_item_detail_layout);
        scrollView = (ScrollView) findViewById(R.id.add_order_scroll);
        itemDescriptionTextView = (TextView) findViewById(R.id.item_long_description);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                itemDescriptionTextView,
                TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        horizontalNumberPickerLayout = (LinearLayout) findViewById(R.id.item_quantity_picker_layout);
        // Brand-level default only. setItemDetails and setEditOrderItemDetails may hide the picker
        // again depending on the item's maximum selections.
        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isItemQuantityNumberPickerShow()) {
            horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
        } else {
            horizontalNumberPickerLayout.setVisibility(View.GONE);
        }
        horizontalNumberPicker = (HorizontalNumberPicker) findViewById(R.id.item_quantity_picker);
        // Quantity starts at 1 and cannot go below it. Edit mode later sets the stored quantity.
        horizontalNumberPicker.setMinValue(1);
        horizontalNumberPicker.setValue(1);
        itemPriceTextView = (TextView) findViewById(R.id.item_price);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                itemPriceTextView,
                TextViewUtils.TextViewTypes.PRICE);
        toppingPriceTextView = (TextView) findViewById(R.id.topping_price);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                toppingPriceTextView,
                TextViewUtils.TextViewTypes.PRICE);
        imageSliderViewPager = (ViewPager) findViewById(R.id.view_item_layout_image_pager);
        imageSliderCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.view_item_layout_image_swipe_indicator);
        TextView specialInstructionTitle = (TextView) findViewById(R.id.special_instructions_title);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                specialInstructionTitle,
                TextViewUtils.TextViewTypes.TITLE);
        specialInstructionEditText = (EditText) findViewById(R.id.special_instructions_edittext);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                specialInstructionEditText,
                TextViewUtils.TextViewTypes.EDIT_TEXT);
        // The length filter applies only for a positive limit; 0 or a negative value leaves the
        // text unlimited.
        int maxLength = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemDetailSpecialInstructionCharacterLimit();
        if (maxLength > 0)
            specialInstructionEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        TextView specialInstructionUnderneatText = (TextView) findViewById(R.id.special_instructions_underneath_text);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                specialInstructionUnderneatText,
                TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSpecialInstructionNoteShow())
            specialInstructionUnderneatText.setVisibility(View.VISIBLE);
        else
            specialInstructionUnderneatText.setVisibility(View.GONE);
        loadingLinearLayout = (LinearLayout) findViewById(R.id.view_item_loading_layout);
        imageFrame = (FrameLayout) findViewById(R.id.item_detail_frame_layout);
        itemDetailView = (LinearLayout) findViewById(R.id.item_detail_view);
        itemDetailViewNonCard = (LinearLayout) findViewById(R.id.view_item_layout_main);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        backBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        defaultImage = (ImageView) findViewById(R.id.image_default);
        navigationButtonLayout = (RelativeLayout) findViewById(R.id.navigation_buttons_layout);
        imageSliderLayout = (RelativeLayout) findViewById(R.id.order_item_detail_image_slider_layout);

        LinearLayout addToOrderBtn = (LinearLayout) findViewById(R.id.add_order_button);

        // The add button is active only when the store takes orders or an existing line is being
        // edited; otherwise it is hidden.
        if (isStoreHasOrderCapability || isEditingOrderItem) {
            addToOrderBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.v(TAG,
                            "Add Order Button Clicked.");
                    // Validation runs in two stages: first the dialog groups, then the inline
                    // groups. Only a failure in the dialog groups arranges for the customize
                    // dialog to reopen.
                    if (isOptionGroupsAreValidated()) {
                        if (isOptionGroupsAreValidatedForItemDetail()) {
                            if (isEditingOrderItem) {
                                updateOrderItem();
                            } else {
                                addOrderItem();
                            }
                        } else {
                            showSelectionErrorDialog(false);
                        }
                    } else {
                        showSelectionErrorDialog(true);
                    }
                }
            });

        } else {
            addToOrderBtn.setVisibility(View.GONE);
        }
        // Edit mode shows the stored line at once, then loads the group. With cached services, the
        // group is fetched directly if the store's catalog is already in the database, and the
        // catalog is fetched first otherwise. Without cached services, the plain group call is
        // used.
        if (isEditingOrderItem) {
            setEditOrderItemDetails(orderItem, null);
            if (IncentivioAplication
                    .getIncentivioAplicationInstance().getBrand()
                    .isApplicationUseCachedCatalogServices()) {
                if (DatabaseHelper.getDbHelper(getApplicationContext())
                        .hasStoreCatalog(selectedStore.getStoreId())) {
                    getCachedGroupWithOptions(
                            orderItem.getGroup().getGroupId(),
                            selectedStore.getStoreId());
                } else {
                    getCachedCatalogResponse();
                }
            } else {
                getGroupItems(orderItem.getGroup().getGroupId());
            }
        } else
            setItemDetails(detailItem);
        LinearLayout mainLinearLayout = (LinearLayout) findViewById(R.id.view_item_layout_main);
        CommonUtils.setupSurface(mainLinearLayout, this);
        TextView addToOrderText = (TextView) findViewById(R.id.view_order_add_to_order_button_text);
        CommonUtils.setTextViewStyle(this, addToOrderText, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
        // In edit mode the button label is replaced by the view_order_add_to_order_text resource.
        if (isEditingOrderItem)
            addToOrderText.setText(getResources().getString(R.string.view_order_add_to_order_text));
    }

    /**
     * The attribute key comes from the brand. For a language other than the default, "_" and the
     * lower-cased code are appended, e.g. key "info" with code "FR" becomes "info_fr". The title
     * is shown and made clickable only when the item's extended attributes contain that key; the
     * click opens the attribute value as an image URL.
     */
    private void setUpSpecialInfoDialog() {
        String specialInfoKey = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemDetailSpecialInfoAttributeKey();
        String languageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();
        if (!languageCode.equalsIgnoreCase(IncentivioAplication.getIncentivioAplicationInstance().getDefaultLanguageCode()))
            specialInfoKey = specialInfoKey + "_" + languageCode.toLowerCase();
        if (specialInfoKey != null && detailItem != null && detailItem.getExtendedAttributes() != null && detailItem.getExtendedAttributes().containsKey(specialInfoKey)) {
            TextView specialInfoTextView = (TextView) findViewById(R.id.special_info_title);
            specialInfoTextView.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getApplicationContext(),
                    specialInfoTextView,
                    TextViewUtils.TextViewTypes.TITLE);
            final String key = specialInfoKey;
            specialInfoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSpecialInfoFragment(detailItem.getExtendedAttributes().get(key));
                }
            });
        }
    }

    /**
     * Builds the tree if needed, marks each top-level node as a root, then checks the dialog
     * groups' selections. After the split these are only the groups not shown inline.
     */
    private boolean isOptionGroupsAreValidated() {
        if (customizeOrderGroups == null)
            customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
        if (customizeOrderGroups != null && customizeOrderGroups.size() > 0) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderGroups) {
                customizeOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT;
            }

        }
        return CustomizeOrderFragment.isValidSelections(this, customizeOrderGroups, false);
    }

    private boolean isOptionGroupsAreValidatedForItemDetail() {

        if (customizeOrderGroups != null && customizeOrderGroups.size() > 0) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderGroups) {
                customizeOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT;
            }

        }
        // Checks the inline groups with the same static validator and no UI feedback; the caller
        // shows the alert.
        return CustomizeOrderFragment.isValidSelections(this, customizeOrderGroupsDetailPage, false);
    }

    /**
     * The dialog opens only when there are option groups and at least one is not flagged for the
     * detail screen. If the inline list holds as many groups as optionGroups (e.g. 3 and 3),
     * nothing is left for the dialog and the not-available message appears instead.
     */
    private void openCustomizeOptionsFragment() {
        if (optionGroups != null && optionGroups.size() > 0 && isCustomizeOptionsAvailable()) {
            if (customizeOrderGroupsDetailPage != null && customizeOrderGroupsDetailPage.size() == optionGroups.size()) {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getResources().getString(R.string.optionsGroup_not_available));
            } else {
                if (customizeOrderGroups == null)
                    customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
                FragmentManager fragmentManager = getFragmentManager();
                CustomizeOrderFragment customizeOrderFragment = new CustomizeOrderFragment();
                customizeOrderFragment.setCustomizeOrderFragmentListener(customizeOrderFragmentListener);
                customizeOrderFragment.setIsEditMode(isEditingOrderItem);
                customizeOrderFragment.setDialogMode(true);
                // The dialog edits the tree with the inline groups removed, in dialog mode, and
                // sends its result back through customizeOrderFragmentListener.
                customizeOrderFragment.setCustomizeOrderGroups(customizeOrderGroups);
                customizeOrderFragment.setMenuItemName(menuItemName);
                customizeOrderFragment.show(fragmentManager, "customize_order_fragment_tag");
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getResources().getString(R.string.optionsGroup_not_available));
        }
    }

    /**
     * Builds the inline split on first use, then reports whether it has any group.
     */
    private boolean isDetailPageOptionsAvailable() {

        getDetailPageOptions();
        return customizeOrderGroupsDetailPage != null && customizeOrderGroupsDetailPage.size() > 0;
    }


    /**
     * Each call creates a new inline fragment and replaces the previous one under the same tag.
     * The container is made visible only when inline groups exist; otherwise it keeps its layout
     * visibility.
     */
    private void replaceCustomizeOptionsView() {
        getDetailPageOptions();
        if (isDetailPageOptionsAvailable()) {
            customizeOrderFragmentDetailPage = new CustomizeOrderFragment();
            customizeOrderFragmentDetailPage.setCustomizeOrderFragmentListener(customizeOrderFragmentListener);
            customizeOrderFragmentDetailPage.setIsEditMode(isEditingOrderItem);
            customizeOrderFragmentDetailPage.setDialogMode(false);
            customizeOrderFragmentDetailPage.setCustomizeOrderGroups(customizeOrderGroupsDetailPage);

            findViewById(R.id.options_container).setVisibility(View.VISIBLE);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.options_container, customizeOrderFragmentDetailPage, "customize_order_fragment_tag")
                    .commit();
        }
    }

    /**
     * Recalculates the item price when an option on the detail page is selected.
     * In edit mode, the first call only drops the initial sub items that are already
     * selected on the detail page, so they are not sent twice.
     */
    public void optionItemSelected() {
        if (isDetailPageOptionsAvailable() && customizeOrderFragmentDetailPage != null) {
            // getItemPrice rebuilds the inline list itself and appends only passed entries whose
            // group and item IDs are not already there, so the inline items merged here are not
            // sent twice.
            if (!isEditingOrderItem) {
                List<AddOrderItem> addOrderItems = customizeOrderFragmentDetailPage.getAddOrderSubItems(customizeOrderGroupsDetailPage);
                List<UpdateOrderItem> updateOrderItems = customizeOrderFragmentDetailPage.getUpdateOrderSubItems(customizeOrderGroupsDetailPage);
                if (addOrderSubItems != null && addOrderSubItems.size() > 0) {
                    for (int i = 0; i < addOrderSubItems.size(); i++) {
                        addOrderItems.add(addOrderSubItems.get(i));
                    }
                }
                getItemPrice(false, addOrderItems, updateOrderItems);
            } else {
                List<AddOrderItem> addOrderItems = customizeOrderFragmentDetailPage.getAddOrderSubItems(customizeOrderGroupsDetailPage);
                List<UpdateOrderItem> updateOrderItems = customizeOrderFragmentDetailPage.getUpdateOrderSubItems(customizeOrderGroupsDetailPage);
                // After the first call, stored update items override inline entries with the same
                // group and item IDs and are appended otherwise. The merged list is then priced.
                if (!isFirstTime) {
                    if (updateOrderSubItems != null && updateOrderSubItems.size() > 0) {
                        for (int i = 0; i < updateOrderSubItems.size(); i++) {
                            int existingIndex = isUpdateItemAvailable(updateOrderSubItems.get(i), updateOrderItems);
                            if (existingIndex == -1) {
                                updateOrderItems.add(updateOrderSubItems.get(i));
                            } else {
                                updateOrderItems.set(existingIndex, updateOrderSubItems.get(i));
                            }
                        }
                    }
                    getItemPrice(true, addOrderItems, updateOrderItems);
                } else {
                    // First call only. Seeded entries that match an inline selection by group and
                    // item ID (ignoring case) are dropped from the field, leaving the dialog-side
                    // ones, and no price is requested. For example, seeded {A/x, B/y} with inline
                    // {A/x} leaves {B/y}.
                    List<UpdateOrderItem> tempUpdateOrderItems = new ArrayList<>(updateOrderSubItems);
                    updateOrderSubItems.clear();
                    for (int i = 0; i < tempUpdateOrderItems.size(); i++) {
                        boolean isMatched = false;
                        for (int k = 0; k < updateOrderItems.size(); k++) {
                            if (tempUpdateOrderItems.get(i).getGroupId().equalsIgnoreCase(updateOrderItems.get(k).getGroupId()) &&
                                    tempUpdateOrderItems.get(i).getItemId().equalsIgnoreCase(updateOrderItems.get(k).getItemId())) {
                                isMatched = true;
                            }
                        }
                        if (!isMatched)
                            updateOrderSubItems.add(tempUpdateOrderItems.get(i));
                    }
                }
                isFirstTime = false;
            }
        }
    }

    private List<CustomizeOrderItemHolder.CustomizeOrderItem> getDetailPageOptions() {
        // The split is built once. A group goes inline when its minimum selection is above 0, or
        // when its extended attributes contain the display_in_item_detail_screen key and any value
        // equal to "true" or "True". For example, Size (min 1), Sauce (flagged) and Extras (min 0)
        // give inline [Size, Sauce] and dialog [Extras].
        if (customizeOrderGroupsDetailPage == null && optionGroups != null && optionGroups.size() > 0) {
            if (customizeOrderGroups == null)
                customizeOrderGroups = getCustomizeOrderGroups(optionGroups);

            customizeOrderGroupsDetailPage = new ArrayList<>();
            for (CustomizeOrderItemHolder.CustomizeOrderItem item : customizeOrderGroups) {
                if (item.minItemSelections > 0) {
                    customizeOrderGroupsDetailPage.add(item);
                } else {
                    if (item.extendedAttributes != null && item.extendedAttributes.size() > 0 && item.extendedAttributes.containsKey("display_in_item_detail_screen")
                            && (item.extendedAttributes.containsValue("true") || item.extendedAttributes.containsValue("True"))) {
                        customizeOrderGroupsDetailPage.add(item);
                    }
                }
            }
            // The inline groups are removed from the dialog tree so that the two fragments never
            // show the same group.
            for (CustomizeOrderItemHolder.CustomizeOrderItem item : customizeOrderGroupsDetailPage) {
                customizeOrderGroups.remove(item);
            }
        }
        return customizeOrderGroupsDetailPage;
    }

    private boolean isCustomizeOptionsAvailable() {
        // Builds a fresh tree on every call, which also re-sorts optionGroups. It returns true at
        // the first group not flagged for the detail screen. A mandatory unflagged group counts
        // here even though the split places it inline, which is why openCustomizeOptionsFragment
        // also compares list sizes.
        if (optionGroups != null && optionGroups.size() > 0) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem item : getCustomizeOrderGroups(optionGroups)) {
                if (item == null || item.extendedAttributes == null || item.extendedAttributes.size() <= 0 || !item.extendedAttributes.containsKey("display_in_item_detail_screen")
                        || (!item.extendedAttributes.containsValue("true") && !item.extendedAttributes.containsValue("True"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows a dialog fragment that displays the image at the given URL.
     */
    private void openSpecialInfoFragment(String infoUrl) {
        FragmentManager fragmentManager = getFragmentManager();
        SpecialInfoFragment specialInfoFragment = new SpecialInfoFragment();
        specialInfoFragment.setSelectedInfoImageUrl(infoUrl);
        specialInfoFragment.show(fragmentManager, "special_info_tag");

    }


    /**
     * Without a connection the NO_INTERNET alert is shown. With no bound service, the request is
     * deferred: the flag is set and the service bound, and the connection callback calls back in
     * here.
     */
    private void addOrderItem() {
        if (CommonUtils.isConnectionAvailable(this)) {

            if (addOrderItemService != null) {
                try {
                    addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                    String orderID = OrderManager.getOrderManagerInstance().getOrderID();
                    AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                    addOrderItemRequest.setItemType(ItemType.ITEM);
                    addOrderItemRequest.setGroupId(groupID);
                    addOrderItemRequest.setQuantity(horizontalNumberPicker.getValue());
                    // Item fields come from detailItem while the group comes from groupID, so an
                    // item opened from the intent is added under the intent's group.
                    addOrderItemRequest.setItemId(detailItem.getItemId());
                    addOrderItemRequest.setOrderItemId(detailItem.getOrderItemId());
                    addOrderItemRequest.setSku(detailItem.getSku());
                    addOrderItemRequest.setUpc(detailItem.getUpc());
                    addOrderItemRequest.setCatalogId(detailItem.getCatalogId());
                    addOrderItemRequest.setBrandId(detailItem.getBrandId());
                    // Options are the inline selections followed by the dialog ones. Without
                    // inline groups only the dialog list is sent, and if that is null the request
                    // carries no options.
                    if (isDetailPageOptionsAvailable()) {
                        List<AddOrderItem> addOrderItems = customizeOrderFragmentDetailPage.getAddOrderSubItems(customizeOrderGroupsDetailPage);
                        if (addOrderSubItems != null) {
                            for (int i = 0; i < addOrderSubItems.size(); i++) {
                                addOrderItems.add(addOrderSubItems.get(i));
                            }
                        }
                        addOrderItemRequest.setOptions(addOrderItems);
                    } else if (addOrderSubItems != null)
                        addOrderItemRequest.setOptions(addOrderSubItems);

                    // The text is trimmed, so input made only of whitespace is sent as an empty
                    // string.
                    String itemInstructions = "";
                    if (specialInstructionEditText.getText().toString().trim().length() > 0) {
                        itemInstructions = specialInstructionEditText.getText().toString().trim();
                    }
                    addOrderItemRequest.setItemInstructions(itemInstructions);
                    // The progress dialog is shown only after the request is issued. If the
                    // request throws, the exception is logged and an error dialog is shown.
                    addOrderItemService.addOrderItem(orderID, addOrderItemRequest);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.v(TAG, "[addOrderItem]Exception Occurred:"
                            + e.getErrorMessage());
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }

            } else {
                Log.v(TAG, "[addOrderItem]Binding Service");
                isWaitingToAddItem = true;
                Intent AddOrderServiceIntent = new Intent(this, AddOrderItemService.class);
                bindService(AddOrderServiceIntent, addOrderItemServiceConnection, Context.BIND_AUTO_CREATE);
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Sends one UpdateOrderItem for the stored line, with quantity and instructions taken from the
     * views. Without a connection, isUpdateOrderItemError is set so the retry button sends the
     * update again.
     */
    private void updateOrderItem() {
        if (CommonUtils.isConnectionAvailable(this)) {

            if (updateOrderItemsService != null) {
                try {
                    updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                    String orderID = OrderManager.getOrderManagerInstance().getOrderID();
                    UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                    updateOrderItem.setItemType(ItemType.ITEM);
                    updateOrderItem.setItemId(orderItem.getItemId());
                    updateOrderItem.setOrderItemId(orderItem.getOrderItemId());
                    updateOrderItem.setGroupId(orderItem.getGroup().getGroupId());
                    updateOrderItem.setQuantity(horizontalNumberPicker.getValue());
                    updateOrderItem.setCatalogId(orderItem.getCatalogId());
                    // Inline selections come first; stored update items are appended only when
                    // their group and item IDs are not already present.
                    if (isDetailPageOptionsAvailable()) {
                        List<UpdateOrderItem> updateOrderItems = customizeOrderFragmentDetailPage.getUpdateOrderSubItems(customizeOrderGroupsDetailPage);
                        if (updateOrderSubItems != null) {
                            for (int i = 0; i < updateOrderSubItems.size(); i++) {
                                if (isUpdateItemAvailable(updateOrderSubItems.get(i), updateOrderItems) == -1) {
                                    updateOrderItems.add(updateOrderSubItems.get(i));
                                }
                            }
                        }
                        updateOrderItem.setOptions(updateOrderItems);
                    } else if (updateOrderSubItems != null)
                        updateOrderItem.setOptions(updateOrderSubItems);

                    String itemInstructions = "";
                    if (specialInstructionEditText.getText().toString().trim().length() > 0) {
                        itemInstructions = specialInstructionEditText.getText().toString().trim();
                    }
                    updateOrderItem.setItemInstructions(itemInstructions);
                    // The request takes a list, so the single updated line is wrapped in a
                    // one-element list.
                    UpdateOrderItemsRequest updateOrderItemsRequest = new UpdateOrderItemsRequest();
                    List<UpdateOrderItem> updateOrderItemList = new ArrayList<>();
                    updateOrderItemList.add(updateOrderItem);
                    updateOrderItemsRequest.setOrderItems(updateOrderItemList);
                    updateOrderItemsService.updateOrderItems(orderID, updateOrderItemsRequest);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.v(TAG, "[updateOrderItem] Exception Occurred:"
                            + e.getErrorMessage());
                    e.printStackTrace();
                }

            } else {
                Log.v(TAG, "[updateOrderItem] Binding Service");
                Intent UpdateOrderServiceIntent = new Intent(this, UpdateOrderItemsService.class);
                bindService(UpdateOrderServiceIntent, updateOrderItemServiceConnection, Context.BIND_AUTO_CREATE);
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isUpdateOrderItemError = true;
        }
    }

    /**
     * Both modes are priced through the add service with an AddOrderItemRequest; edit-mode lists
     * go through convertOptions. itemID and groupID are used instead of detailItem, so edit mode
     * can be priced before the group loads. When the service must be bound first, the price is
     * later requested with the field lists.
     */
    private void getItemPrice(boolean isEditMode, List<AddOrderItem> addOrderSubItems, List<UpdateOrderItem> updateOrderSubItems) {
        if (CommonUtils.isConnectionAvailable(this)) {

            if (addOrderItemService != null) {
                try {
                    addOrderItemService.setGetOrderItemPriceListener(getOrderItemPriceListener);
                    String orderID = OrderManager.getOrderManagerInstance().getOrderID();
                    AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                    addOrderItemRequest.setItemType(ItemType.ITEM);
                    addOrderItemRequest.setItemId(itemID);
                    addOrderItemRequest.setGroupId(groupID);
                    addOrderItemRequest.setQuantity(horizontalNumberPicker.getValue());
                    if (isDetailPageOptionsAvailable()) {
                        // Inline selections come first. Passed items are appended only when
                        // isUpdateItemAvailable or isAddItemAvailable finds no entry with the same
                        // group and item IDs, which keeps the merge from duplicating options.
                        if (isEditMode) {
                            List<UpdateOrderItem> updateOrderItems = customizeOrderFragmentDetailPage.getUpdateOrderSubItems(customizeOrderGroupsDetailPage);
                            if (updateOrderSubItems != null) {
                                for (int i = 0; i < updateOrderSubItems.size(); i++) {
                                    if (isUpdateItemAvailable(updateOrderSubItems.get(i), updateOrderItems) == -1) {
                                        updateOrderItems.add(updateOrderSubItems.get(i));
                                    }
                                }
                            }
                            addOrderItemRequest.setOptions(convertOptions(updateOrderItems));
                        } else {
                            List<AddOrderItem> addOrderItems = customizeOrderFragmentDetailPage.getAddOrderSubItems(customizeOrderGroupsDetailPage);
                            if (addOrderSubItems != null) {
                                for (int i = 0; i < addOrderSubItems.size(); i++) {
                                    if (isAddItemAvailable(addOrderSubItems.get(i), addOrderItems) == -1) {
                                        addOrderItems.add(addOrderSubItems.get(i));
                                    }
                                }
                            }
                            addOrderItemRequest.setOptions(addOrderItems);
                        }

                    } else if (isEditMode) {
                        if (updateOrderSubItems != null)
                            addOrderItemRequest.setOptions(convertOptions(updateOrderSubItems));
                    } else {
                        if (addOrderSubItems != null)
                            addOrderItemRequest.setOptions(addOrderSubItems);
                    }
                    String itemInstructions = "";
                    if (specialInstructionEditText.getText().toString().trim().length() > 0) {
                        itemInstructions = specialInstructionEditText.getText().toString().trim();
                    }

                    addOrderItemRequest.setItemInstructions(itemInstructions);
                    addOrderItemService.getOrderItemPrice(orderID, addOrderItemRequest);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.v(TAG, "[getItemPrice]Exception Occurred:"
                            + e.getErrorMessage());
                    e.printStackTrace();
                }

            } else {
                Log.v(TAG, "[getItemPrice]Binding Service");
                Intent AddOrderServiceIntent = new Intent(this, AddOrderItemService.class);
                bindService(AddOrderServiceIntent, addOrderItemServiceConnection, Context.BIND_AUTO_CREATE);
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Returns the index of the first entry with equal group and item IDs (case-sensitive), or -1.
     * For example, looking up A/x in [B/y, A/x] returns 1.
     */
    private int isUpdateItemAvailable(UpdateOrderItem item, List<UpdateOrderItem> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            if (item.getGroupId().equals(itemList.get(i).getGroupId()) && item.getItemId().equals(itemList.get(i).getItemId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same lookup as isUpdateItemAvailable, for add-mode lists.
     */
    private int isAddItemAvailable(AddOrderItem item, List<AddOrderItem> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            if (item.getGroupId().equals(itemList.get(i).getGroupId()) && item.getItemId().equals(itemList.get(i).getItemId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Recursively copies the group ID, item ID and quantity into AddOrderItem so update selections
     * can be priced. Other fields are not carried over, and null or empty input gives an empty
     * list.
     */
    private List<AddOrderItem> convertOptions(List<UpdateOrderItem> updateOrderSubItems) {
        List<AddOrderItem> addOrderItems = new ArrayList<>();
        if (updateOrderSubItems != null && updateOrderSubItems.size() > 0) {
            for (UpdateOrderItem updateOrderItem : updateOrderSubItems) {
                AddOrderItem addOrderItem = new AddOrderItem();
                addOrderItem.setGroupId(updateOrderItem.getGroupId());
                addOrderItem.setItemId(updateOrderItem.getItemId());
                addOrderItem.setQuantity(updateOrderItem.getQuantity());
                addOrderItem.setOptions(convertOptions(updateOrderItem.getOptions()));
                addOrderItems.add(addOrderItem);
            }
        }
        return addOrderItems;
    }

    /**
     * Checks the brand setting again, so it falls back to the plain group call when cached
     * services are off. Without a connection it sets isGetGroupItemsError so the retry reloads the
     * group.
     */
    private void getCachedGroupWithOptions(String groupId, String storeId) {
        if (CommonUtils.isConnectionAvailable(this)) {

            if (groupRetrievalService != null) {
                groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
                try {
                    if (IncentivioAplication.getIncentivioAplicationInstance()
                            .getBrand().isApplicationUseCachedCatalogServices()) {
                        groupRetrievalService.getCachedGroupDetailsWithOptions(
                                storeId,
                                groupId);
                    } else {
                        groupRetrievalService.getGroupDetails(groupId);
                    }
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.v(TAG,
                            "[getCachedGroupWithOptions]Exception Occurred:"
                                    + e.getErrorMessage());
                    e.printStackTrace();
                }
            } else {
                Log.v(TAG, "[getCachedGroupWithOptions] Binding Service");
                Intent groupRetrievalServiceIntent = new Intent(getApplicationContext(),
                        GroupRetrievalService.class);
                bindService(groupRetrievalServiceIntent,
                        groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isGetGroupItemsError = true;
        }
    }

    /**
     * Loads the store's cached catalogs; on success the catalog listener goes on to the group
     * fetch. Without a connection the catalog flag is set for the retry.
     */
    private void getCachedCatalogResponse() {
        if (CommonUtils.isConnectionAvailable(this)) {

            if (catalogRetrievalService != null) {
                catalogRetrievalService
                        .setCatalogRetrievalListener(catalogRetrievalListener);
                try {
                    catalogRetrievalService
                            .getCacheCatalogs(selectedStore.getStoreId());
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.v(TAG, "[getCachedCatalogResponse]Exception Occurred:"
                            + e.getErrorMessage());
                    e.printStackTrace();
                }
            } else {
                Log.v(TAG, "[getCachedCatalogResponse] Binding Service");
                Intent catalogRetrievalServiceIntent = new Intent(getApplicationContext(),
                        CatalogRetrievalService.class);
                bindService(catalogRetrievalServiceIntent,
                        catalogRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isGetCachedCatalogError = true;
        }
    }

    /**
     * Plain group lookup by ID, sharing the group service, listener and connection with
     * getCachedGroupWithOptions.
     */
    private void getGroupItems(String groupId) {
        if (CommonUtils.isConnectionAvailable(this)) {

            if (groupRetrievalService != null) {
                groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
                try {
                    groupRetrievalService.getGroupDetails(groupId);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.v(TAG,
                            "Exception Occurred:"
                                    + e.getErrorMessage());
                    e.printStackTrace();
                }
            } else {
                Log.v(TAG,
                        "[getGroupItems] Binding Service");
                Intent groupRetrievalServiceIntent = new Intent(getApplicationContext(),
                        GroupRetrievalService.class);
                bindService(groupRetrievalServiceIntent,
                        groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isGetGroupItemsError = true;
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unbindService(addOrderItemServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "[addOrderItemServiceConnection]Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
        try {
            unbindService(updateOrderItemServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "[updateOrderItemServiceConnection]Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
        try {
            unbindService(groupRetrievalServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "[groupRetrievalServiceConnection]Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
        try {
            unbindService(catalogRetrievalServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "[catalogRetrievalServiceConnection]Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Created on first use as a non-cancelable dialog with no title. The show is skipped when it
     * is already showing, so overlapping requests share one dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Nothing is done while the activity is finishing. The field is cleared after dismissal, so
     * the next show builds a new dialog.
     */
    private void stopProgressDialog() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fills the add-mode views from the first DisplayInfo entry, sets up the picker limits and
     * price, and then builds the customize button text and the inline fragment in that order.
     */
    private void setItemDetails(Item detailItem) {

        if (detailItem != null) {
            if (detailItem.getDisplayInfo() != null && detailItem.getDisplayInfo().size() > 0 && detailItem.getDisplayInfo().get(0) != null) {
                DisplayInfo displayInfo = detailItem.getDisplayInfo().get(0);
                itemTitleTextView.setText(displayInfo.getTitle());
                menuItemName = displayInfo.getTitle();

                // With both descriptions present, the short one is shown, then a blank line, then
                // the long one. Either one alone is shown by itself, and with neither the view is
                // hidden.
                if (displayInfo.getLongDescription() != null && !displayInfo.getLongDescription().equals("")) {
                    if (displayInfo.getShortDescription() != null && !displayInfo.getShortDescription().isEmpty()) {
                        String description = displayInfo.getShortDescription() + "\n\n" + displayInfo.getLongDescription();
                        itemDescriptionTextView.setText(description);
                    } else {
                        itemDescriptionTextView.setText(displayInfo.getLongDescription());
                    }
                    itemDescriptionTextView.setVisibility(View.VISIBLE);

                } else if (displayInfo.getShortDescription() != null && !displayInfo.getShortDescription().equals("")) {
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                    itemDescriptionTextView.setText(displayInfo.getShortDescription());
                } else {
                    itemDescriptionTextView.setVisibility(View.GONE);
                }

                // With images, the slider is shown. If the layout has a default image view it is
                // hidden and the details get the with-image padding; if it does not, the
                // navigation buttons are hidden.
                if (displayInfo.getMediumImage() != null && displayInfo.getMediumImage().size() > 0) {
                    if (defaultImage != null) {
                        defaultImage.setVisibility(View.GONE);
                        orderItemDetailLayout.setPadding(0, (int) getResources().getDimension(R.dimen.item_details_layout_with_img), 0, 0);
                    } else {
                        navigationButtonLayout.setVisibility(View.GONE);
                    }
                    imageSliderLayout.setVisibility(View.VISIBLE);

                    initializeImageSlider(displayInfo.getMediumImage());
                } else {
                    // CARD theme without images collapses the image area, shows the in-layout
                    // action bar and wires its back button to finish.
                    if (IncentivioAplication.getIncentivioAplicationInstance()
                            .getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                        imageFrame.setVisibility(View.GONE);
                        navigationButtonLayout.setVisibility(View.GONE);
                        itemDetailView.setPadding(0, (int) getResources().getDimension(R.dimen.item_top_padding), 0, 0);
                        actionBar.setVisibility(View.VISIBLE);
                        orderItemDetailLayout.setPadding(0, (int) getResources().getDimension(R.dimen.item_details_layout_without_img), 0, 0);
                        backBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                OrderItemDetailActivity.this.finish();

                            }
                        });

                    } else {
                        // Other themes show the default image when the brand allows it. Otherwise
                        // they collapse the image area the same way as the CARD theme.
                        if (IncentivioAplication.getIncentivioAplicationInstance()
                                .getBrand().isItemDetailDefaultImageShow()) {
                            imageFrame.setVisibility(View.VISIBLE);
                            if (defaultImage != null) {
                                defaultImage.setVisibility(View.VISIBLE);
                            }
                            imageSliderLayout.setVisibility(View.GONE);
                        } else {
                            imageFrame.setVisibility(View.GONE);
                            navigationButtonLayout.setVisibility(View.GONE);
                            itemDetailViewNonCard.setPadding(0, 0, 0, 0);
                            actionBar.setVisibility(View.VISIBLE);
                            TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
                            CommonUtils.setTextViewStyle(getApplicationContext(),
                                    actionBarTitle,
                                    TextViewUtils.TextViewTypes.ACTION_BAR);
                            orderItemDetailLayout.setPadding(0, (int) getResources().getDimension(R.dimen.item_details_layout_without_img), 0, 0);
                            backBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    OrderItemDetailActivity.this.finish();

                                }
                            });
                        }
                    }
                }
            }

            if (isStoreHasOrderCapability) {

                if (IncentivioAplication.getIncentivioAplicationInstance()
                        .getBrand().isItemQuantityNumberPickerShow()) {
                    // A maximum of 1 hides the picker. A maximum above 1 caps it, e.g. 5 lets the
                    // user pick 1 to 5. Zero or less falls back to a cap of 100.
                    if (detailItem.getMaxItemSelections() == 1) {
                        horizontalNumberPickerLayout.setVisibility(View.GONE);
                    } else {
                        horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
                        if (detailItem.getMaxItemSelections() > 1)
                            horizontalNumberPicker.setMaxValue(detailItem.getMaxItemSelections());
                        else
                            horizontalNumberPicker.setMaxValue(100);
                    }
                } else {
                    horizontalNumberPickerLayout.setVisibility(View.GONE);
                }

            }

            // A positive price is divided by 1000 and formatted, e.g. 4990 shows "$4.99". A zero
            // or negative price leaves the text empty.
            String itemPrice = "";
            if (detailItem.getPrice() > 0) {
                double price = detailItem.getPrice() / 1000d;
                NumberFormat formatter = new DecimalFormat("#0.00");
                itemPrice = "$" + formatter.format(price);
            }

            if (detailItem.getPrice() == 0) {
                itemPriceTextView.setText("");
            } else {
                itemPriceTextView.setText(itemPrice);
            }
            // Lets the scroll view take focus ahead of its children, so the special-instructions
            // field is not focused when the screen opens.
            scrollView.setFocusableInTouchMode(true);
            scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
            updateCustomizeButtonText();
            replaceCustomizeOptionsView();
        }
    }

    private void initializeImageSlider(List<String> mediumImages) {
        ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(
                OrderItemDetailActivity.this,
                mediumImages);
        imageSliderViewPager.setAdapter(imageSliderAdapter);
        // The indicator radius is 5 density-independent pixels converted to pixels, e.g. 10 px at
        // density 2. The indicator is hidden for a single image.
        final float density = getResources().getDisplayMetrics().density;
        imageSliderCirclePageIndicator.setRadius(5 * density);
        if (mediumImages.size() == 1) {
            imageSliderCirclePageIndicator.setVisibility(View.GONE);
        } else {
            imageSliderCirclePageIndicator.setVisibility(View.VISIBLE);
            imageSliderCirclePageIndicator.setViewPager(imageSliderViewPager);
        }

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLinearLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Called twice in edit mode: from onCreate with a null catalog item, which leaves the picker
     * alone, and after the group loads with the matched item. Each call resets the quantity and
     * instructions to the stored values and rebuilds the inline fragment.
     */
    private void setEditOrderItemDetails(OrderItem orderItem, Item detailItem) {
        if (detailItem != null) {
            if (IncentivioAplication.getIncentivioAplicationInstance()
                    .getBrand().isItemQuantityNumberPickerShow()) {
                if (detailItem.getMaxItemSelections() == 1) {
                    horizontalNumberPickerLayout.setVisibility(View.GONE);
                } else {
                    horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
                    if (detailItem.getMaxItemSelections() > 1)
                        horizontalNumberPicker.setMaxValue(detailItem.getMaxItemSelections());
                    else
                        horizontalNumberPicker.setMaxValue(100);
                }
            } else {
                horizontalNumberPickerLayout.setVisibility(View.GONE);
            }

        }
        if (orderItem != null) {
            if (orderItem.getDisplayInfo() != null) {
                DisplayInfo displayInfo = orderItem.getDisplayInfo();
                itemTitleTextView.setText(displayInfo.getTitle());

                // Only the long description is used here, unlike setItemDetails, which can combine
                // it with the short one.
                if (displayInfo.getLongDescription() != null && !displayInfo.getLongDescription().equals("")) {
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                    itemDescriptionTextView.setText(displayInfo.getLongDescription());
                } else {
                    itemDescriptionTextView.setVisibility(View.GONE);
                }


                if (displayInfo.getMediumImage() != null && displayInfo.getMediumImage().size() > 0) {

                    if (defaultImage != null) {
                        defaultImage.setVisibility(View.GONE);
                        orderItemDetailLayout.setPadding(0, (int) getResources().getDimension(R.dimen.item_details_layout_with_img), 0, 0);
                    }
                    imageSliderLayout.setVisibility(View.VISIBLE);

                    initializeImageSlider(displayInfo.getMediumImage());
                } else {
                    if (IncentivioAplication.getIncentivioAplicationInstance()
                            .getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                        imageFrame.setVisibility(View.GONE);
                        navigationButtonLayout.setVisibility(View.GONE);
                        imageSliderLayout.setVisibility(View.GONE);
                        itemDetailView.setPadding(0, (int) getResources().getDimension(R.dimen.item_top_padding), 0, 0);
                        actionBar.setVisibility(View.VISIBLE);
                        orderItemDetailLayout.setPadding(0, (int) getResources().getDimension(R.dimen.item_details_layout_without_img), 0, 0);
                        backBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                OrderItemDetailActivity.this.finish();

                            }
                        });

                    } else {
                        imageFrame.setVisibility(View.VISIBLE);
                        if (defaultImage != null) {
                            defaultImage.setVisibility(View.VISIBLE);
                        } else {
                            navigationButtonLayout.setVisibility(View.GONE);
                        }
                        imageSliderLayout.setVisibility(View.GONE);
                    }
                }

            }
            String itemPrice = "";
            // The stored unit price uses the same scaling as the catalog price, e.g. 12500 shows
            // "$12.50"; zero or less leaves the text empty.
            if (orderItem.getUnitPrice() > 0) {
                double price = orderItem.getUnitPrice() / 1000d;
                NumberFormat formatter = new DecimalFormat("#0.00");
                itemPrice = "$" + formatter.format(price);
            }
            itemPriceTextView.setText(itemPrice);
            horizontalNumberPicker.setValue(orderItem.getQuantity());
            specialInstructionEditText.setText(orderItem.getItemInstructions());
            scrollView.setFocusableInTouchMode(true);
            scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
            updateCustomizeButtonText();
            replaceCustomizeOptionsView();

        }


    }

    private void updateCustomizeButtonText() {
        // The calls in this print also do work: isDetailPageOptionsAvailable may build the inline
        // split, and isCustomizeOptionsAvailable re-sorts optionGroups.
        System.out.println("optionGroups : " + optionGroups + ", isCustomizeOptionsAvailable : " + isCustomizeOptionsAvailable() + ", isDetailPageOptionsAvailable : " + isDetailPageOptionsAvailable());
        // The label depends on where the groups live. All inline hides the button. A mix of inline
        // and dialog groups gets the "more" label. Dialog groups only get the plain label. With no
        // dialog groups, the button is hidden when inline groups exist, and gets the no-options
        // label otherwise.
        if (optionGroups != null && optionGroups.size() != 0 && isCustomizeOptionsAvailable()) {
            if (isDetailPageOptionsAvailable()) {
                if (optionGroups.size() == customizeOrderGroupsDetailPage.size()) {
                    customizeOrderButton.setVisibility(View.GONE);
                } else {
                    customizeOrderButton.setText(R.string.order_more_customize_text);
                }
            } else {
                customizeOrderButton.setText(R.string.order_customize_text);
            }
        } else {
            if (isDetailPageOptionsAvailable()) {
                customizeOrderButton.setVisibility(View.GONE);
            } else {
                customizeOrderButton.setText(R.string.order_customize_btn_text_no);

            }
        }
    }

    /**
     * Builds a tree of group nodes holding item nodes, which recurse into their own option groups.
     * A null list gives an empty tree. A non-null list is sorted in place first.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> getCustomizeOrderGroups(List<SubGroup> optionGroups) {
        if (optionGroups != null)
            sortOptionGroups(optionGroups);
        List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups = new ArrayList<CustomizeOrderItemHolder.CustomizeOrderItem>();
        if (optionGroups != null && optionGroups.size() > 0) {
            for (SubGroup subGroup : optionGroups) {
                CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroup = new CustomizeOrderItemHolder.CustomizeOrderItem();
                customizeOrderGroup.itemType = CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP;
                customizeOrderGroup.displayInfo = subGroup.getDisplayInfo();
                customizeOrderGroup.groupId = subGroup.getGroupId();
                // Group limits come from the helpers, which respect the group's own settings,
                // while item nodes copy the item's raw limits.
                customizeOrderGroup.maxItemSelections = getMaxItemSelections(subGroup);
                customizeOrderGroup.minItemSelections = getMinItemSelections(subGroup);
                customizeOrderGroup.selectionMandatory = subGroup.isSelectionMandatory();
                customizeOrderGroup.extendedAttributes = subGroup.getExtendedAttributes();
                List<CustomizeOrderItemHolder.CustomizeOrderItem> regularOrderItems = new ArrayList<CustomizeOrderItemHolder.CustomizeOrderItem>();
                for (Item item : subGroup.getItems()) {
                    CustomizeOrderItemHolder.CustomizeOrderItem regularOrderItem = new CustomizeOrderItemHolder.CustomizeOrderItem();
                    regularOrderItem.itemType = CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM;
                    regularOrderItem.displayInfo = item.getDisplayInfo();
                    // Item nodes carry their parent group's ID. That pair of group and item IDs is
                    // what updateCustomizeOrderGroups and the availability lookups compare.
                    regularOrderItem.groupId = subGroup.getGroupId();
                    regularOrderItem.itemId = item.getItemId();
                    regularOrderItem.price = item.getPrice();
                    regularOrderItem.maxItemSelections = item.getMaxItemSelections();
                    regularOrderItem.minItemSelections = item.getMinItemSelections();
                    // Recurses into the item's own option groups; a null list gives an empty child
                    // list.
                    regularOrderItem.customizeOrderSubItems = getCustomizeOrderGroups(item.getOptionGroups());
                    regularOrderItems.add(regularOrderItem);

                }
                customizeOrderGroup.customizeOrderSubItems = regularOrderItems;
                customizeOrderGroups.add(customizeOrderGroup);
            }

        }
        return customizeOrderGroups;
    }

    /**
     * Uses the group's own setting when it exists and does not inherit group settings, and the
     * group's value otherwise; a null group gives 0. For example, a setting of 3 that does not
     * inherit wins over a group value of 1.
     */
    private int getMaxItemSelections(SubGroup subGroup) {
        return subGroup != null ? subGroup.getOptionGroupSetting() != null && !subGroup.getOptionGroupSetting().isInheritGroupSettings() ? subGroup.getOptionGroupSetting().getMaxItemSelections() : subGroup.getMaxItemSelections() : 0;
    }

    /**
     * Same rule as getMaxItemSelections, applied to the minimum.
     */
    private int getMinItemSelections(SubGroup subGroup) {
        return subGroup != null ? subGroup.getOptionGroupSetting() != null && !subGroup.getOptionGroupSetting().isInheritGroupSettings() ? subGroup.getOptionGroupSetting().getMinItemSelections() : subGroup.getMinItemSelections() : 0;
    }

    private void sortOptionGroups(List<SubGroup> optionGroups) {
        // Sorts in place by ascending display rank. Collections.sort is stable, so groups with
        // equal rank keep their list order.
        Collections.sort(optionGroups, new Comparator<SubGroup>() {
            public int compare(SubGroup lhs, SubGroup rhs) {

                return ((lhs.getDisplayRank() < rhs.getDisplayRank()) ? -1 : ((lhs.getDisplayRank() > rhs.getDisplayRank()) ? 1 : 0));
            }
        });
    }

    /**
     * Marks an item node and its group node selected when a stored sub item has the same group and
     * item IDs, and recurses into nested options. Nodes are only ever set, never cleared.
     */
    private void updateCustomizeOrderGroups(List<CustomizeOrderItemHolder.CustomizeOrderItem> optionGroups, List<OrderSubItem> orderSubItems) {
        if (optionGroups != null && optionGroups.size() > 0 && orderSubItems != null && orderSubItems.size() > 0) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroup : optionGroups) {
                for (CustomizeOrderItemHolder.CustomizeOrderItem regularOrderItem : customizeOrderGroup.customizeOrderSubItems) {
                    for (OrderSubItem orderSubItem : orderSubItems) {
                        if (orderSubItem.getGroup().getGroupId().equals(regularOrderItem.groupId) &&
                                orderSubItem.getItemId().equals(regularOrderItem.itemId)) {
                            regularOrderItem.itemSelected = true;
                            customizeOrderGroup.itemSelected = true;
                            if (regularOrderItem.customizeOrderSubItems != null && regularOrderItem.customizeOrderSubItems.size() > 0 && orderSubItem.getOptions() != null && orderSubItem.getOptions().size() > 0) {
                                updateCustomizeOrderGroups(regularOrderItem.customizeOrderSubItems, orderSubItem.getOptions());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }


}
