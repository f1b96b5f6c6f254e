/*
 * Shows the current order cart and lets the user edit items and their instructions, set a tip, a
 * note or delivery instructions, apply or swap offers, and go to checkout. onCreate picks a layout
 * and reads the intent extras, and initUi wires up the views. onResume re-reads the order id from
 * the OrderManager singleton and calls getViewOrder; its success callback records the applied
 * discount, fills the screen through setUiValues and starts a background offers fetch. Each SDK
 * service is bound lazily: the first call binds, and the connection callback stores the service
 * and calls the same method again, so pending arguments are kept in fields (itemIDTobeDeleted,
 * selectedOrderOffer, orderItemToBeUpdated, doOrderOffersInBackground). Deletes, item updates and
 * offer changes all end in getViewOrder, which reloads the cart, while OrderManager carries the
 * tip, note, instructions, totals and order type on to checkout.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ViewOrderItemArrayAdapter;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.fragment.OfferNotificationFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.SpecialInstrctionsFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.CustomTwoColTableRow;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.NumberTextWatcher;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.Charge;
import com.ce.sdk.domain.order.ChargeSummary;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.Tax;
import com.ce.sdk.domain.order.TaxSummary;
import com.ce.sdk.domain.order.UpdateOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.DeleteOrderItemService;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferApplyService;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOfferRemoveService;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderOffersService;
import com.ce.sdk.services.order.OrderViewListener;
import com.ce.sdk.services.order.UpdateOrderItemsListener;
import com.ce.sdk.services.order.UpdateOrderItemsService;
import com.ce.sdk.services.order.ViewOrderService;
import com.ce.sdk.util.LocalBinder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is responsible to render the UI with order cart details.
 */
public class ViewOrderCart extends Activity implements CustomScrollView.OnBottomReachedListener, OrderViewListener, DeleteOrderItemListener, OrderOffersListener, OrderOfferApplyListener, OrderOfferRemoveListener, ApplyOffersFragment.ApplyOfferDoneListener {
    private static final String TAG = ViewOrderCart.class.getSimpleName();
    TextView lblOrderSummery, lblEdit, lblDelivery, lblDeliveryInstruction, lblCharges, lblSubTotal, lblOfferSavings, lblTip, lblPickUp, lblPickUpTime, lblChangePickupTime;
    TextView valDeliveryAddress, valSubTotal, valOfferSavings, valLoyaltySavings;

    EditText orderTipEditText;
    EditText deliveryInstructionEditText;
    ListView orderItemListView;
    LinearLayout orderSummary;
    private LinearLayout deliveryAddressLayout;
    private CardView deliveryCardView;
    private CardView deliveryInstructionsCard;
    Button addAnotherItem, applyOffers;
    private List<OrderItem> orderItemList;
    /**
     * Request code that onActivityResult matches to route the payment result; it must differ from
     * ORDER_AUTH_REQ_CODE and CHANGE_ORDER_TIME_REQ_CODE, or results would reach the wrong branch.
     */
    private static final int ORDER_PAYMENT_REQ_CODE = 5467;
    private CustomCheckoutLayout checkoutLayout;
    ProgressDialog progressDialog;
    private NumberTextWatcher numberTextWatcher;
    private ImageView scrollIndicator;
    LinearLayout offerSavingsLayout;
    /**
     * Set by the scroll view's global layout listener each time the content child is taller than
     * the viewport; showHideScrollIndicator will only show the indicator while this is true.
     */
    private boolean isScrollable;
    private RelativeLayout orderDiscountsLayout;
    private TextView orderDiscountsTitle;
    private TextView orderDiscountsPrice;
    /**
     * True means an offers response only updates the small count badge; false means the response
     * opens the offers dialog or an alert. Both offers callbacks reset it to true after they
     * handle a response.
     */
    boolean doOrderOffersInBackground = true;
    private CustomScrollView mainScrollView;
    /**
     * Reset to true on every onResume; the scroll view layout listener uses it to run the bounce
     * animation of the indicator once per resume and then clears it.
     */
    private boolean isFirstTime;
    private LinearLayout availableOfferCountLayout;
    private TextView availableOfferCountText;
    private LinearLayout addedOffersCountLayout;
    private ProgressBar availableOfferCountProgress;
    /**
     * Discount id of the offer now applied to the order, taken from the first order-level discount
     * or else the first item-level one; null when there is none. Checkout checks it when the brand
     * requires an offer, and removeOrderOffer sends it as the offer to remove.
     */
    private String appliedOrderId;
    /**
     * Kept current by the root layout listener in initUi; while true, showHideScrollIndicator will
     * not show the indicator, so it does not appear above the keyboard.
     */
    private boolean isKeyBordShowing;
    private static final int ORDER_AUTH_REQ_CODE = 8989;
    private static final int CHANGE_ORDER_TIME_REQ_CODE = 5468;
    private EditText orderNoteEditText;
    private TextView orderNoteTitleTextView;
    private View orderNoteView;
    private View tableNumberLayout;
    private EditText tableNumberEditText;
    // Merchant Store object.
    private Store store = null;
    /**
     * Gratuity read from the intent extra, 0 when absent. Any nonzero value replaces the tip
     * stored in OrderManager when initUi first fills the tip field.
     */
    private int tipValue;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is chosen by comparing the brand theme name to "CARD", ignoring case. initUi
        // looks up the same view ids in either layout, and the views that only one layout has,
        // such as the card views, are null-checked where they are used.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            setContentView(R.layout.order_cart_card);
        } else {
            setContentView(R.layout.order_cart);
        }

        setTitle(getString(R.string.your_order));

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
            getActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.action_bar_background_color));

            // Above API 18 the home icon and logo are turned off, so the action bar shows the up
            // indicator and the title that centerActionBarTitle positions.
            if (Build.VERSION.SDK_INT > 18) {
                getActionBar().setDisplayShowHomeEnabled(false);
                getActionBar().setDisplayUseLogoEnabled(false);
            }

            // Custom back button icon.
            int upId = Resources.getSystem().getIdentifier("up", "id", "android");
            // The framework's internal "up" view is looked up by name. getIdentifier returns 0
            // when no such id exists, and the image is only replaced when both the id and the view
            // are found, so otherwise the default up icon stays.
            if (upId > 0) {
                ImageView up = (ImageView) findViewById(upId);
                if (up != null) {
                    up.setImageResource(R.drawable.selector_back_button);
                }
            }
        }

        CommonUtils.centerActionBarTitle(this);

        // Getting the selected store object.
        Intent intent = getIntent();
        // getExtras returns null for an intent with no extras, so callers must start this activity
        // with extras; the store and the capability flag read here are passed on again by the
        // add-item and change-time buttons.
        Bundle bundle = intent.getExtras();
        isStoreHasOrderCapability = bundle.getBoolean("intent_extra_store_has_order_capability", false);
        store = (Store) bundle.getParcelable("location.store");
        tipValue = bundle.getInt("gratuity_key", 0);

        // initUi runs after the extras are read because it uses tipValue to fill the tip field,
        // and its click listeners forward store and isStoreHasOrderCapability.
        initUi();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean wasMenuItemHandled;

        // The up button finishes the activity, which goes through the overridden finish and so
        // plays the back transition.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                wasMenuItemHandled = true;
                break;
            default:
                wasMenuItemHandled = super.onOptionsItemSelected(menuItem);
                break;
        }

        return wasMenuItemHandled;
    }

    /**
     * Display progress dialog
     */
    private void showProgressDialog() {
        // A dialog is only created when none exists, so a chain of requests (for example remove
        // offer, then apply, then reload) shares one dialog. stopProgressDialog sets the field to
        // null, so the next request creates a new one. It cannot be cancelled, which keeps the
        // user from acting while a request is pending.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));

            progressDialog.setCancelable(false);

            progressDialog.show();
        }
    }

    /**
     * Stop currently displaying progress dialog.
     */
    private void stopProgressDialog() {
        // Dismissing is skipped while the activity is finishing. In that case the field keeps its
        // reference, and showProgressDialog then creates no new dialog.
        if (!ViewOrderCart.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * onResume runs on first start and on every return from an activity launched here, such as
     * item edit or payment, so the cart is reloaded from the server each time.
     */
    protected void onResume() {
        super.onResume();

        // Lets the scroll view's layout listener bounce the indicator again on this resume if the
        // content scrolls.
        isFirstTime = true;

        // The order id is read from OrderManager on every resume, not kept from onCreate, so
        // getViewOrder and the delete and offer requests use the id stored there now.
        orderID = OrderManager.getOrderManagerInstance().getOrderID();
        getViewOrder();
    }

    @Override
    protected void onDestroy() {
        // Each service is only bound on first use, and unbindService throws
        // IllegalArgumentException for a connection that was never bound. Separate try blocks let
        // the later unbinds still run when an earlier one throws.
        try {
            unbindService(viewOrderServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }

        try {
            unbindService(updateOrderItemServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "[updateOrderItemServiceConnection]Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }

        try {
            unbindService(deleteOrderItemServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }

        try {
            unbindService(orderOffersServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }

        // super.onDestroy runs last, after all unbind attempts.
        super.onDestroy();
    }

    /**
     * Common method to initialise all the UI components.
     */
    private void initUi() {
        final FrameLayout rootView = (FrameLayout) findViewById(R.id.activity_root);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view's height minus the activity root's height is the area the window
                // lost, usually to the soft keyboard. For example, with a 1920px root view and an
                // 1100px activity root the difference is 820px; at density 3, 200dp is 600px, so
                // the keyboard counts as open.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > CommonUtils.dpToPx(200, ViewOrderCart.this)) { // if more than 200 dp, it's probably a keyboard...
                    Log.d(TAG, "keyboard opened " + heightDiff);
                    isKeyBordShowing = true;
                } else {
                    Log.d(TAG, "keyboard closed " + heightDiff);
                    isKeyBordShowing = false;
                }
            }
        });
        valDeliveryAddress = (TextView) findViewById(R.id.val_delivery_address);
        scrollIndicator = (ImageView) findViewById(R.id.iv_scroll_indicator);

        CommonUtils.setTextViewStyle(ViewOrderCart.this, valDeliveryAddress, TextViewUtils.TextViewTypes.LABELS);

        deliveryInstructionEditText = (EditText) findViewById(R.id.order_cart_layout_delivery_instruction);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, deliveryInstructionEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        orderTipEditText = (EditText) findViewById(R.id.order_cart_layout_add_tip_edit_text);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, orderTipEditText, TextViewUtils.TextViewTypes.PRICE);

        CommonUtils.setTextViewStyle(ViewOrderCart.this, orderDiscountsPrice, TextViewUtils.TextViewTypes.PRICE);

        // Tip field margins: 10dp on the left and none on the right, with a 25dp bottom margin for
        // pickup orders and 10dp otherwise.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.leftMargin = CommonUtils.dpToPx(10, ViewOrderCart.this);
        params.rightMargin = CommonUtils.dpToPx(0, ViewOrderCart.this);
        // orderType is the value OrderManager held when this activity instance was created, so a
        // type changed later on the change-time screen does not alter these margins or the pickup
        // check further down.
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
            params.bottomMargin = CommonUtils.dpToPx(25, ViewOrderCart.this);
        } else {
            params.bottomMargin = CommonUtils.dpToPx(10, ViewOrderCart.this);
        }

        orderTipEditText.setLayoutParams(params);

        // Only the tip row is hidden; the tip watcher below is still attached and still writes the
        // field's value into OrderManager.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideTipInOderSummary()) {
            findViewById(R.id.tip_layout).setVisibility(View.GONE);
        }

        // The watcher formats the field with the "$,##0.00" pattern. On every change it stores the
        // raw value, cut to an int, as the tip in OrderManager and refreshes the checkout layout.
        // The null check is needed because setText below fires the watcher before checkoutLayout
        // is assigned further down in this method.
        numberTextWatcher = new NumberTextWatcher(orderTipEditText, "$,##0.00", new NumberTextWatcher.NumberTextWatcherListener() {
            @Override
            public void onTextChanged(String editable) {
                Log.d(TAG, "Updated Tip Amount:" + editable);

                // Storing the Tip[Gratuity] amount in the OrderManager.
                OrderManager.getOrderManagerInstance().setTipAmount((int) numberTextWatcher.getRawValue());
                if (checkoutLayout != null) {
                    checkoutLayout.updateLayout();
                }
            }
        });

        orderTipEditText.addTextChangedListener(numberTextWatcher);

        String tipAmount = "0.00";

        // The stored tip (thousandths) is written with two decimals, so 2500 shows as "2.50". A
        // nonzero tip passed in the intent overrides it and is divided by 100.0, so 2500 shows as
        // "25.0", which the watcher reads as 250 cents. If both are absent the field shows "0.00".
        if (OrderManager.getOrderManagerInstance().getTipAmount() > 0) {
            tipAmount = String.format(Locale.US, "%.2f", OrderManager.getOrderManagerInstance().getTipAmount() / 1000.0);
        }

        if (tipValue != 0) {
            tipAmount = (tipValue / 100.0) + "";
        }

        // This setText fires the watcher at once, so the tip shown here is written back into
        // OrderManager before the rest of the screen is built.
        orderTipEditText.setText(tipAmount);

        lblOrderSummery = (TextView) findViewById(R.id.lbl_order_summary);

        lblPickUp = (TextView) findViewById(R.id.tv_pick_up);
        lblPickUpTime = (TextView) findViewById(R.id.tv_pick_up_time);
        lblChangePickupTime = (TextView) findViewById(R.id.tv_pick_up_time_change);

        LinearLayout llPickupDetailsContainer = (LinearLayout) findViewById(R.id.ll_pickup_details_container);

        // The pickup and delivery time row only shows when the brand uses default pickup. The
        // label comes from the order type held in OrderManager, and a null time shows "ASAP".
        if (incentivioAplication.getBrand().isDefaultPickup()) {
            llPickupDetailsContainer.setVisibility(View.VISIBLE);

            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                    lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getDeliveryTime(), ViewOrderCart.this));
                } else {
                    lblPickUpTime.setText("ASAP");
                }

                lblPickUp.setText("Delivery");
            } else {
                if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                    lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getPickupTime(), ViewOrderCart.this));
                } else {
                    lblPickUpTime.setText("ASAP");
                }

                lblPickUp.setText("Pick Up");
            }
        } else {
            llPickupDetailsContainer.setVisibility(View.GONE);
        }

        // This runs whatever the brand flag is and can overwrite the time chosen above: a pickup
        // time takes priority over a delivery time. When both are null the text set above stays.
        if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
            lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getPickupTime(), ViewOrderCart.this));
        } else if (OrderManager.getOrderManagerInstance().getPickupTime() == null && OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
            lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().getDeliveryTime(), ViewOrderCart.this));
        }

        // Opens the orders tab through the brand's intent action with the change-pickup-time flag
        // set. The tab opens in menu mode when the brand supports menu ordering and in location
        // mode otherwise. The result comes back under CHANGE_ORDER_TIME_REQ_CODE.
        lblChangePickupTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    StoresTabFragment.StoresFragmentMode mMode;

                    if (incentivioAplication.getBrand().isApplicationHasMenuOrderCapability()) {
                        mMode = StoresTabFragment.StoresFragmentMode.MENU;
                    } else {
                        mMode = StoresTabFragment.StoresFragmentMode.LOCATION;
                    }

                    Intent intent = new Intent();
                    intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("location.store", store);
                    bundle.putBoolean("intent_extra_store_fragment_is_type_menu", (mMode == StoresTabFragment.StoresFragmentMode.MENU));
                    bundle.putBoolean("intent_extra_store_has_order_capability", true);
                    bundle.putBoolean("intent_extra_change_pickup_time", true);

                    intent.putExtras(bundle);

                    startActivityForResult(intent, CHANGE_ORDER_TIME_REQ_CODE);
                } catch (ActivityNotFoundException ex) {
                    Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + ex.getMessage());
                    ex.printStackTrace();

                    Toast.makeText(ViewOrderCart.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Log.v(TAG, "[Exception:OrdersTabActivity]" + ex.getMessage());
                    ex.printStackTrace();

                    Toast.makeText(ViewOrderCart.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                }
            }
        });

        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblOrderSummery, TextViewUtils.TextViewTypes.TITLE);
        lblOrderSummery.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblPickUp, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblPickUpTime, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblChangePickupTime, TextViewUtils.TextViewTypes.LABELS);

        lblEdit = (TextView) findViewById(R.id.lbl_edit);
        lblEdit.setVisibility(View.GONE);

        if (lblEdit != null && lblEdit.getVisibility() == View.VISIBLE) {
            lblEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(ViewOrderCart.this, getString(R.string.toast_edit_clicked_message), Toast.LENGTH_SHORT).show();
                }
            });
        }

        lblDelivery = (TextView) findViewById(R.id.lbl_delivery);
        lblDeliveryInstruction = (TextView) findViewById(R.id.lbl_delivery_inc);

        lblSubTotal = (TextView) findViewById(R.id.lbl_sub_total);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblSubTotal, TextViewUtils.TextViewTypes.LABELS);
        valSubTotal = (TextView) findViewById(R.id.val_sub_total);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, valSubTotal, TextViewUtils.TextViewTypes.PRICE);
        valOfferSavings = (TextView) findViewById(R.id.val_offer_savings);
        lblOfferSavings = (TextView) findViewById(R.id.lbl_offer_savings);
        offerSavingsLayout = (LinearLayout) findViewById(R.id.ll_offer_savings);
        valLoyaltySavings = (TextView) findViewById(R.id.val_loyalty_savings);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, valLoyaltySavings, TextViewUtils.TextViewTypes.LABELS);

        lblCharges = (TextView) findViewById(R.id.lbl_charges);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblCharges, TextViewUtils.TextViewTypes.TITLE);
        lblCharges.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        lblTip = (TextView) findViewById(R.id.order_cart_layout_add_tip_text_view);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, lblTip, TextViewUtils.TextViewTypes.LABELS);

        orderItemListView = (ListView) findViewById(R.id.order_item_list);

        orderSummary = (LinearLayout) findViewById(R.id.order_summary);
        deliveryAddressLayout = (LinearLayout) findViewById(R.id.delivery_address_layout);
        deliveryCardView = (CardView) findViewById(R.id.delivery_card_view);
        deliveryInstructionsCard = (CardView) findViewById(R.id.delivery_inc_card);

        orderNoteView = findViewById(R.id.order_note_card);

        orderNoteTitleTextView = (TextView) findViewById(R.id.lbl_order_note);


        orderNoteEditText = (EditText) findViewById(R.id.order_cart_layout_order_note);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, orderNoteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // Add-another-item reopens the group listing with the same store and capability flag this
        // screen received. FLAG_ACTIVITY_CLEAR_TOP means that if GroupListingActivity is already
        // in the task, the activities above it, this cart included, are closed and it comes to the
        // front.
        addAnotherItem = (Button) findViewById(R.id.add_another_item);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, addAnotherItem, TextViewUtils.TextViewTypes.BUTTON);

        addAnotherItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent groupListIntent = new Intent(ViewOrderCart.this,
                        GroupListingActivity.class);
                groupListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putBoolean("intent_extra_store_has_order_capability",
                        isStoreHasOrderCapability);
                bundle.putParcelable("location.store", store);
                groupListIntent.putExtras(bundle);
                startActivity(groupListIntent);
            }
        });

        applyOffers = (Button) findViewById(R.id.apply_offers);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, applyOffers, TextViewUtils.TextViewTypes.BUTTON);

        // A foreground offers request: when the response has offers it opens the apply-offers
        // dialog, otherwise it shows an alert.
        applyOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderOffers(false);
            }
        });

        checkoutLayout = (CustomCheckoutLayout) findViewById(R.id.check_out_layout);

        checkoutLayout.setLayoutMode(CustomCheckoutLayout.LayoutMode.CHECK_OUT);

        // Checkout checks run in order: an empty cart only shows a toast. If the brand requires an
        // offer, a missing applied offer and then a total above 0 each stop with an alert. A
        // pickup order that needs a table number must have one typed in, which is saved to
        // OrderManager. For example, with an offer required, appliedOrderId set and a total of 0,
        // the flow moves on to the table check and then to checkout.
        checkoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Checkout button clicked.");

                if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
                    // Check whether any offers has been applied on this order.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOfferRequiredForOrdering() && appliedOrderId == null) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.offer_required_for_ordering_alert));
                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOfferRequiredForOrdering() && OrderManager.getOrderManagerInstance().getTotalAmount() > 0) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.zero_balance_required_for_ordering_alert));
                    } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP &&
                            IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {

                        if (tableNumberEditText != null && tableNumberEditText.getText() != null && !tableNumberEditText.getText().toString().isEmpty()) {

                            OrderManager.getOrderManagerInstance().setTableNumber(tableNumberEditText.getText().toString());
                            proceedToCheckout();
                        } else {
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.table_number_required_alert));
                        }
                    } else {
                        proceedToCheckout();
                    }
                } else {
                    Log.v(TAG, "No Orders to proceed.");
                    Toast.makeText(ViewOrderCart.this, getResources().getText(R.string.order_authentication_no_orders), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The view may be absent from the chosen layout, hence the null check before it is shown
        // or hidden by the brand flag.
        TextView dontForgetToTipNotification = (TextView) findViewById(R.id.dont_forget_to_tip_notification);
        if (dontForgetToTipNotification != null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowDontForgetToTipNotification()) {
                dontForgetToTipNotification.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(getApplicationContext(), dontForgetToTipNotification, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            } else {
                dontForgetToTipNotification.setVisibility(View.GONE);
            }
        }


        // Handling the scroll indication.
        mainScrollView = (CustomScrollView) findViewById(R.id.order_cart_layout_scroll_view);
        ViewTreeObserver vto = mainScrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The scroll view is scrollable when its only child is taller than the viewport.
                // For example, a 1200px view with 1500px of content gives -300, which counts as
                // scrollable. The first such layout after each resume bounces the indicator in.
                int scrollViewHeight = mainScrollView.getMeasuredHeight();
                int scrollViewContentHeight = mainScrollView.getChildAt(0).getHeight();

                if ((scrollViewHeight - scrollViewContentHeight) < 0) {
                    isScrollable = true;
                    if (isFirstTime) {

                        isFirstTime = false;
                        showHideScrollIndicator(true);
                    }
                } else {
                    isScrollable = false;
                }
            }
        });



		/*
         * Let the Scroll View take the focus, so that the edit controls
		 * do not keep it when the user touches outside them.
		 */

        CommonUtils.setupSurface(mainScrollView, ViewOrderCart.this);
        mainScrollView.setFocusable(true);
        mainScrollView.setFocusableInTouchMode(true);
        mainScrollView.requestFocus();

        // onBottomReached is called with whether the bottom is visible and hides the indicator
        // when it is.
        mainScrollView.setOnBottomReachedListener(this);

        scrollIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fullScroll is posted so it runs after any pending layout pass and scrolls to the
                // real bottom of the content.
                mainScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mainScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });

        // For pickup the delivery-instructions label, field and card are hidden. For other types
        // they show only if the brand offers delivery instructions, and the delivery title is
        // styled either way.
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
            lblDeliveryInstruction.setVisibility(View.GONE);
            deliveryInstructionEditText.setVisibility(View.GONE);
            if (deliveryCardView != null) {
                deliveryCardView.setVisibility(View.GONE);
            }
        } else {

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDeliveryInstructionsAvailable()) {
                lblDeliveryInstruction.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(getApplicationContext(), lblDeliveryInstruction, TextViewUtils.TextViewTypes.TITLE);
                lblDeliveryInstruction.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
                deliveryInstructionEditText.setVisibility(View.VISIBLE);
                if (deliveryCardView != null) {
                    deliveryCardView.setVisibility(View.VISIBLE);
                }

            } else {
                lblDeliveryInstruction.setVisibility(View.GONE);
                deliveryInstructionEditText.setVisibility(View.GONE);

                if (deliveryCardView != null) {
                    deliveryCardView.setVisibility(View.GONE);
                }
            }

            CommonUtils.setTextViewStyle(getApplicationContext(), lblDelivery, TextViewUtils.TextViewTypes.TITLE);
            lblDelivery.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        }

        // When the brand offers order notes, the note field starts with the note stored in
        // OrderManager, and each edit is written straight back to it, so the note is kept even if
        // the user leaves before checkout.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderNoteAvailable()) {
            orderNoteView.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getApplicationContext(), orderNoteTitleTextView, TextViewUtils.TextViewTypes.TITLE);
            orderNoteTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            orderNoteTitleTextView.setVisibility(View.VISIBLE);
            orderNoteEditText.setVisibility(View.VISIBLE);

            if (orderNoteEditText != null && OrderManager.getOrderManagerInstance().getOrderNote() != null) {
                orderNoteEditText.setText(OrderManager.getOrderManagerInstance().getOrderNote());
            }

            orderNoteEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    OrderManager.getOrderManagerInstance().setOrderNote(editable.toString());
                }
            });
        } else {
            orderNoteView.setVisibility(View.GONE);
            orderNoteTitleTextView.setVisibility(View.GONE);
            orderNoteEditText.setVisibility(View.GONE);

        }

        orderDiscountsLayout = (RelativeLayout) findViewById(R.id.ll_order_discounts);

        orderDiscountsTitle = (TextView) findViewById(R.id.tv_order_discounts_title);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, orderDiscountsTitle, TextViewUtils.TextViewTypes.LABELS);

        orderDiscountsPrice = (TextView) findViewById(R.id.tv_order_discounts_price);
        CommonUtils.setTextViewStyle(ViewOrderCart.this, orderDiscountsPrice, TextViewUtils.TextViewTypes.PRICE);

        availableOfferCountLayout = (LinearLayout) findViewById(R.id.available_offers_count);
        availableOfferCountProgress = (ProgressBar) findViewById(R.id.pb_get_offers_count);
        availableOfferCountText = (TextView) findViewById(R.id.available_offers_count_text);
        addedOffersCountLayout = (LinearLayout) findViewById(R.id.added_offers_count);

        // Tapping the added-offers badge shows the offer notification dialog. It uses the same
        // fragment tag as the apply-offers dialog.
        addedOffersCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager mFragmentManager = getFragmentManager();
                OfferNotificationFragment offerNotificationFragment = new OfferNotificationFragment();
                offerNotificationFragment.show(mFragmentManager, "apply_order_offer_fragment_tag");
            }
        });

        // The table number row is only set up for pickup orders when the brand requires it.
        // Otherwise tableNumberEditText stays null, and the checkout handler tests for that.
        if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP
                && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {

            tableNumberLayout = findViewById(R.id.table_number_layout);
            tableNumberLayout.setVisibility(View.VISIBLE);

            tableNumberEditText = (EditText) findViewById(R.id.order_cart_layout_add_table_number_edit_text);
            CommonUtils.setTextViewStyle(this, tableNumberEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

            TextView tableNumberCaptionTextView = (TextView) findViewById(R.id.order_cart_layout_add_table_number_text_view);
            CommonUtils.setTextViewStyle(this, tableNumberCaptionTextView, TextViewUtils.TextViewTypes.TITLE);

        }

    }

    /**
     * In this method all the data are added to Ordermanager and start the ordering process.
     */
    private void proceedToCheckout() {
        // Instructions and the note are copied to OrderManager only when not empty, so clearing a
        // field here leaves any value stored earlier in place. The tip is already in OrderManager
        // through the watcher, so it is only logged.
        if (deliveryInstructionEditText.getText().toString().length() > 0) {
            OrderManager
                    .getOrderManagerInstance()
                    .setDeliveryInstructions(
                            deliveryInstructionEditText.getText().toString());
        }

        if (orderNoteEditText != null && orderNoteEditText.getText().toString().length() > 0) {
            OrderManager.getOrderManagerInstance().setOrderNote(orderNoteEditText.getText().toString());
        }

        if (orderTipEditText.getText().toString().length() > 0) {
            Log.d(TAG, "Tip[Gratuity] Amount:" + numberTextWatcher.getRawValue());
        }

        // Payment runs as a result activity; onActivityResult opens the confirmation screen on
        // RESULT_OK and shows a toast otherwise.
        Intent orderAuthIntent = new Intent(this, OrderPaymentActivity.class);
        orderAuthIntent.putExtra("extra_order_authentication_status", true);
        startActivityForResult(orderAuthIntent, ORDER_PAYMENT_REQ_CODE);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Check which request we're responding to
        if (requestCode == ORDER_PAYMENT_REQ_CODE) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                Log.v(TAG, "Payment Success.");
                openOrderConfirmationActivity();
            } else {
                Log.v(TAG, "User canceled the payment.");
                Toast.makeText(ViewOrderCart.this, getResources().getText(R.string.order_payment_process_canceled), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == ORDER_AUTH_REQ_CODE) {
            // Sign-in is asked for when offers are requested without a session. A cancelled
            // sign-in shows a toast, and any other result requests the offers again in the
            // foreground.
            if (resultCode == RESULT_CANCELED) {
                Log.v(TAG, "User canceled the authentication status.");
                Toast.makeText(ViewOrderCart.this, getResources().getText(R.string.order_authentication_process_canceled), Toast.LENGTH_SHORT).show();
            } else {
                getOrderOffers(false);
            }
        } else if (requestCode == CHANGE_ORDER_TIME_REQ_CODE) {
            // Only RESULT_OK updates the screen. For delivery the label, the time (or "ASAP") and
            // the delivery-instruction views are set as in initUi. For pickup only the label and
            // time change; the delivery views are left as they were.
            if (resultCode == RESULT_OK) {

                if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {

                    lblPickUp.setText("Delivery");

                    if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                        lblPickUpTime.setText(TimePickerFragment
                                .getItemDisplayTitle(
                                        OrderManager.getOrderManagerInstance().getDeliveryTime(),
                                        ViewOrderCart.this));
                    } else {
                        lblPickUpTime.setText("ASAP");
                    }

                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDeliveryInstructionsAvailable()) {
                        lblDeliveryInstruction.setVisibility(View.VISIBLE);
                        CommonUtils.setTextViewStyle(getApplicationContext(), lblDeliveryInstruction, TextViewUtils.TextViewTypes.TITLE);
                        lblDeliveryInstruction.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
                        deliveryInstructionEditText.setVisibility(View.VISIBLE);

                        if (deliveryCardView != null) {
                            deliveryCardView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        lblDeliveryInstruction.setVisibility(View.GONE);
                        deliveryInstructionEditText.setVisibility(View.GONE);
                        if (deliveryCardView != null) {
                            deliveryCardView.setVisibility(View.GONE);
                        }
                    }

                    CommonUtils.setTextViewStyle(getApplicationContext(), lblDelivery, TextViewUtils.TextViewTypes.TITLE);
                    lblDelivery.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

                } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
                    lblPickUp.setText("Pick Up");

                    if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                        lblPickUpTime.setText(TimePickerFragment
                                .getItemDisplayTitle(
                                        OrderManager.getOrderManagerInstance().getPickupTime(),
                                        ViewOrderCart.this));
                    } else {
                        lblPickUpTime.setText("ASAP");
                    }
                }
            }
        }
    }

    /**
     * Opens order confirmation screen.
     */
    private void openOrderConfirmationActivity() {
        // The cart finishes right after starting the confirmation screen, so it is removed from
        // the back stack and Back from confirmation does not return here.
        Intent orderConfirmIntent = new Intent(ViewOrderCart.this,
                OrderConfirmationActivity.class);
        startActivity(orderConfirmIntent);

        ViewOrderCart.this.finish();
    }

    /**
     * Method to set the values to the UI components on successful service response.
     */
    private void setUiValues(Order order) {
        // Delivery details are only set when the order has delivery info. Instructions from the
        // server take priority and are also saved to OrderManager; when the server has none, the
        // value saved in OrderManager is shown.
        if (order.getDelivery() != null) {
            DeliveryInfo delivery = order.getDelivery();
            if (delivery.getDeliveryInstructions() != null && delivery.getDeliveryInstructions().length() > 0) {
                deliveryInstructionEditText.setText(delivery
                        .getDeliveryInstructions());

                // Storing the 'Delivery Instructions' data into the Order Manager.
                OrderManager.getOrderManagerInstance().setDeliveryInstructions(delivery.getDeliveryInstructions());

            } else {
                if (OrderManager.getOrderManagerInstance()
                        .getDeliveryInstructions() != null) {
                    deliveryInstructionEditText.setText(OrderManager
                            .getOrderManagerInstance()
                            .getDeliveryInstructions());
                }
            }

            if (orderNoteEditText != null && OrderManager.getOrderManagerInstance().getOrderNote() != null) {
                orderNoteEditText.setText(OrderManager.getOrderManagerInstance().getOrderNote());
            }

            // For delivery orders whose full address is in OrderManager, that address is shown,
            // with any non-blank apt/suite placed in front, e.g. "4B, 12 Main St". Otherwise the
            // server address is joined with ", ", and StringBuilder writes a null part as the text
            // "null".
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY
                    && OrderManager.getOrderManagerInstance().getFullAddress() != null) {
                deliveryAddressLayout.setVisibility(View.VISIBLE);

                if (deliveryCardView != null) {
                    deliveryCardView.setVisibility(View.VISIBLE);
                }

                if (deliveryInstructionsCard != null) {
                    deliveryInstructionsCard.setVisibility(View.VISIBLE);
                }
                // Setting the 'Apt/Suite' and the full address to the delivery
                // address field.
                if (OrderManager.getOrderManagerInstance().getAptSuite() != null &&
                        !OrderManager.getOrderManagerInstance().getAptSuite().trim().equalsIgnoreCase("")) {
                    valDeliveryAddress.setText(OrderManager.getOrderManagerInstance().getAptSuite() + ", "
                            + OrderManager.getOrderManagerInstance().getFullAddress());
                } else {
                    valDeliveryAddress.setText(OrderManager.getOrderManagerInstance().getFullAddress());
                }
            } else {
                Address deliveryAddress = delivery.getDeliveryAddress();
                StringBuilder builder = new StringBuilder("");
                if (deliveryAddress != null) {
                    builder.append(deliveryAddress.getStreet1()).append(", ");
                    builder.append(deliveryAddress.getStreet2()).append(", ");
                    builder.append(deliveryAddress.getCity()).append(", ");
                    builder.append(deliveryAddress.getState()).append(", ");
                    builder.append(deliveryAddress.getPostalCode());
                }
                valDeliveryAddress.setText(builder);
            }
        }

        // Pickup orders hide every delivery view whether or not the order has delivery info.
        if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
            deliveryAddressLayout.setVisibility(View.GONE);

            if (deliveryCardView != null) {
                deliveryCardView.setVisibility(View.GONE);
            }

            if (deliveryInstructionsCard != null) {
                deliveryInstructionsCard.setVisibility(View.GONE);
            }
        }
        // Setting the 'OrderTotal' & 'Items Count Details' data to the
        // Ordermanager.
        OrderManager.getOrderManagerInstance().setOrderTotal(
                order.getOrderTotal());
        OrderManager.getOrderManagerInstance().setOrderItems(
                order.getOrderItems());
        OrderManager.getOrderManagerInstance().setItemsCountDetails(
                order.getItemsCountDetails());

        checkoutLayout.updateLayout();

        // orderItemList is kept because getOrderOffers builds its request from it. A new adapter
        // is made on every load, so changes from deletes or edits are shown.
        orderItemList = order.getOrderItems();
        if (orderItemList != null) {
            // Display the order items in the list.
            ViewOrderItemArrayAdapter orderItemAdapter = new ViewOrderItemArrayAdapter(
                    ViewOrderCart.this, orderItemList);
            orderItemAdapter.setViewOrderItemAdapterListener(viewOrderItemAdapterListener);
            orderItemListView.setAdapter(orderItemAdapter);

            // The list sits inside the scroll view, so its height is set to fit all rows rather
            // than scrolling on its own.
            setListViewHeightBasedOnItems();
        }

        // Only the first order-level discount's description is shown. Its price is set below, and
        // the row is hidden again when the total discount is not above 0.
        if (order.getOrderDiscounts() != null
                && !order.getOrderDiscounts().isEmpty()
                && order.getOrderDiscounts().get(0) != null) {
            orderDiscountsTitle.setText(order.getOrderDiscounts().get(0).getDescription());
            orderDiscountsLayout.setVisibility(View.VISIBLE);
        } else {
            orderDiscountsLayout.setVisibility(View.GONE);
        }

        OrderTotal orderTotal = order.getOrderTotal();
        if (orderTotal != null) {
            // "#0.00" always shows two decimals and at least one integer digit; for example 5.5
            // becomes "5.50" and 0.456 becomes "0.46".
            NumberFormat formatter = new DecimalFormat("#0.00");

            valSubTotal.setText("$"
                    + formatter.format(orderTotal.getDisplaySubtotal()));

            // A discount of 2 shows as "-$2.00" in savings and "($2.00)" in the discount row. With
            // no discount the button text goes back to "apply offers", replacing the change text
            // that setCurrentlyAppliedOfferId set just before this method ran.
            if (orderTotal.getDisplayTotalDiscountApplied() > 0) {
                offerSavingsLayout.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(ViewOrderCart.this, valOfferSavings, TextViewUtils.TextViewTypes.PRICE);
                CommonUtils.setTextViewStyle(ViewOrderCart.this, lblOfferSavings, TextViewUtils.TextViewTypes.LABELS);

                valOfferSavings.setText("-$" + formatter.format(orderTotal.getDisplayTotalDiscountApplied()));
                orderDiscountsPrice.setText("($" + formatter.format(orderTotal.getDisplayTotalDiscountApplied()) + ")");
            } else {
                offerSavingsLayout.setVisibility(View.GONE);
                orderDiscountsLayout.setVisibility(View.GONE);
                changeApplyOfferButtonText(getString(R.string.apply_offers));
            }

            // The summary is cleared before rows are added, so reloads do not repeat rows. Tax
            // rows come first, then charge rows, and each sets isChargesAdded.
            orderSummary.removeAllViews();

            boolean isChargesAdded = false;

            TaxSummary taxSummary = orderTotal.getTaxSummary();
            if (taxSummary != null) {

                for (Tax tax : taxSummary.getTaxes()) {
                    CustomTwoColTableRow tableRow2 = new CustomTwoColTableRow(ViewOrderCart.this);
                    tableRow2.addRow(tax.getTaxDescription(),
                            formatter.format(tax.getDisplayTaxAmountApplied()));
                    orderSummary.addView(tableRow2);

                    isChargesAdded = true;
                }
            }

            ChargeSummary chargeSummary = orderTotal.getChargeSummary();
            if (chargeSummary != null
                    && chargeSummary.getCharges() != null
                    && chargeSummary.getCharges().size() > 0) {

                for (Charge charge : chargeSummary.getCharges()) {
                    CustomTwoColTableRow tableRow2 = new CustomTwoColTableRow(ViewOrderCart.this);
                    tableRow2.addRow(charge.getChargeDescription(),
                            formatter.format(charge.getDisplayChargeApplied()));
                    orderSummary.addView(tableRow2);

                    isChargesAdded = true;
                }
            }

            // The charges title is only ever hidden here, never shown again, so after one load
            // with no rows it stays hidden for later loads.
            if (!isChargesAdded) {
                lblCharges.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Routes each row's delete, edit and instructions taps from the adapter into the matching
     * flows of this activity.
     */
    private ViewOrderItemArrayAdapter.ViewOrderItemAdapterListener viewOrderItemAdapterListener = new ViewOrderItemArrayAdapter.ViewOrderItemAdapterListener() {
        @Override
        public void onDeleteButtonClicked(OrderItem orderItem) {
            Log.v(TAG, "Deleting Item:" + orderItem);
            deleteOrderItem(orderItem.getOrderItemId());
        }

        @Override
        public void onEditButtonClicked(OrderItem orderItem) {
            Log.v(TAG, "Editing Item:" + orderItem);
            editOrderItem(orderItem);
        }

        @Override
        public void onInstructionsClicked(OrderItem orderItem) {
            Log.v(TAG, "Show instructions:" + orderItem);
            showInstructionsDialog(orderItem);
        }
    };

    /**
     * Edit opens the item detail screen with the order item as a parcel; coming back runs
     * onResume, which reloads the cart.
     */
    private void editOrderItem(OrderItem orderItem) {
        Intent itemDetailIntent = new Intent(ViewOrderCart.this,
                OrderItemDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_extra_store_edit_order_item",
                orderItem);

        itemDetailIntent.putExtras(bundle);
        startActivity(itemDetailIntent);
    }

    /**
     * Each row view is built and measured with measure(0, 0), that is, unspecified width and
     * height, and the dividers between rows are added. For example, 3 rows of 120px with a 2px
     * divider give 360 + 2*2 = 364px.
     */
    public void setListViewHeightBasedOnItems() {
        ListAdapter listAdapter = orderItemListView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, orderItemListView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = orderItemListView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = orderItemListView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            orderItemListView.setLayoutParams(params);
            orderItemListView.requestLayout();
        }
    }

    /********************************************** View Order Service ************************************************/
    // Variable declaration of OrderService class.
    private ViewOrderService viewOrderService = null;
    private DeleteOrderItemService deleteOrderItemService = null;
    private OrderOffersService orderOffersService = null;
    private OrderOfferApplyService orderOfferApplyService = null;
    private OrderOfferRemoveService orderOfferRemoveService = null;
    /**
     * Variable used to identify whether the last service call was retrieve order and resulted in
     * failure.
     */
    private boolean isGetViewOrderError = false;

    /**
     * Variable used to store the details of item that is to be deleted.
     */
    private String itemIDTobeDeleted = null;

    /**
     * Variable used to identify whether the last service call was delete order item and resulted in
     * failure.
     */
    private boolean isDeleteOrderItemError = false;

    // Order Id to view the order.
    private String orderID;

    // Selected order type (pick up or delivery).
    private OrdersBaseFragment.OrderType orderType = OrderManager.getOrderManagerInstance().getOrderType();

    // Reference to application class.
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();

    // Whether the selected store supports ordering.
    private boolean isStoreHasOrderCapability = false;

    /**
     * This method is used to prepare the request data for the service.
     */
    public void getViewOrder() {
        // Offline: sets the error flag so the alert's retry calls this method again. Service not
        // yet bound: binds it, and the connection callback calls this method again. Otherwise it
        // sends the request and shows the dialog; if the call throws, the error is only logged and
        // no dialog appears.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (viewOrderService != null) {
                viewOrderService.setOrderViewListener(this);
                try {
                    viewOrderService.viewOrder(orderID);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                bindService(
                        new Intent(this, ViewOrderService.class),
                        viewOrderServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isGetViewOrderError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onBottomReached(boolean isVisible) {
        // Hides the indicator once the bottom of the content is visible and shows it again when it
        // is not.
        showHideScrollIndicator(!isVisible);
    }

    /**
     * Method to start/stop the animation.
     *
     * @param show flag specifies whether to show or hide scroll indicator.
     */
    private void showHideScrollIndicator(boolean show) {
        // Showing only happens with the keyboard closed, the indicator INVISIBLE and the content
        // scrollable, so repeated calls do not restart the bounce. The indicator drops from 80dp
        // above its place over 1000ms after a 100ms delay, and fillAfter keeps it at the end
        // position.
        if (show && !isKeyBordShowing) {
            if (scrollIndicator.getVisibility() == View.INVISIBLE && isScrollable) {
                scrollIndicator.clearAnimation();

                final TranslateAnimation translation = new TranslateAnimation(0, 0, -CommonUtils.dpToPx(80, ViewOrderCart.this), 0);

                translation.setStartOffset(100);
                translation.setDuration(1000);
                translation.setFillAfter(true);
                translation.setInterpolator(new BounceInterpolator());

                scrollIndicator.startAnimation(translation);
                scrollIndicator.setVisibility(View.VISIBLE);
            }
        } else if (scrollIndicator.getVisibility() == View.VISIBLE) {
            scrollIndicator.clearAnimation();
            scrollIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Callback method for the getViewOrder service call success response.
     */
    @Override
    public void onOrderViewSuccess(Order response) {
        // The order of steps matters: the applied offer id is set first, setUiValues may then
        // reset the button text, and the background offers fetch needs orderItemList, which
        // setUiValues fills. If the reloaded cart has no items, for example after the last item is
        // deleted, the screen closes.
        stopProgressDialog();
        if (response != null) {
            isGetViewOrderError = false;
            setCurrentlyAppliedOfferId(response);
            setUiValues(response);
            OrderManager.getOrderManagerInstance().setMerchantId(response.getMerchantId());

            Log.d("Received Order ID:", response.getOrderId());
            getOrderOffers(true);

            showHideScrollIndicator(true);

            if (OrderManager.getOrderManagerInstance().getTotalItemCount() < 1) {
                onBackPressed();
            }

        } else {
            // A null response counts as a failure: the offer id is cleared and the error flag is
            // set, so the alert's retry reloads the order.
            setCurrentlyAppliedOfferId(null);

            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

            isGetViewOrderError = true;
        }
    }

    /**
     * Callback method for the getViewOrder service call failure response.
     */
    @Override
    public void onOrderViewError(IncentivioException exception) {
        // The error flag lets the alert's retry button call getViewOrder again.
        isGetViewOrderError = true;
        changeApplyOfferButtonText(getString(R.string.apply_offers));
        stopProgressDialog();
        Log.e(TAG, exception.getErrorMessage());

        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /**
     * An order-level discount wins; otherwise the first item with a discount supplies the id. For
     * example, with no order discount and discounts on items two and three, item two's id is used.
     * The button shows the change text for any non-null response, and setUiValues then resets it
     * when there are no savings.
     */
    private void setCurrentlyAppliedOfferId(Order response) {
        if (response != null) {
            if (response.getOrderDiscounts() != null
                    && !response.getOrderDiscounts().isEmpty()
                    && response.getOrderDiscounts().get(0) != null) {
                appliedOrderId = response.getOrderDiscounts().get(0).getDiscountId();
            } else {
                appliedOrderId = null;
                if (response.getOrderItems() != null) {
                    for (OrderItem orderItem : response.getOrderItems()) {
                        if (orderItem.getItemDiscounts() != null &&
                                !orderItem.getItemDiscounts().isEmpty() &&
                                orderItem.getItemDiscounts().get(0) != null) {
                            appliedOrderId = orderItem.getItemDiscounts().get(0).getDiscountId();
                            break;
                        }
                    }
                }
            }

            changeApplyOfferButtonText(getString(R.string.apply_offers_change));
        } else {
            appliedOrderId = null;
            changeApplyOfferButtonText(getString(R.string.apply_offers));
        }
    }

    private void changeApplyOfferButtonText(String applyOffersChange) {
        applyOffers.setText(applyOffersChange);
    }

    /**
     * Binds to the getViewOrder service.
     */
    private final ServiceConnection viewOrderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the SDK's LocalBinder to get the service instance.
            // getViewOrder is then called again, now that the service field is set, and sends the
            // pending request.
            viewOrderService = ((LocalBinder<ViewOrderService>) service).getService();

            if (viewOrderService != null) {
                viewOrderService.setOrderViewListener(ViewOrderCart.this);
                Log.d(ViewOrderCart.class.getSimpleName(), "Request to get view order");
                getViewOrder();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Setting the field to null makes the next getViewOrder bind again instead of using a
            // lost service.
            viewOrderService = null;
        }
    };

    /**********************************************
     * Delete Order Item Service
     **************************************************/
    /**
     * This method is used to prepare the request data for the service.
     */
    public void deleteOrderItem(String itemID) {
        // The id is stored before anything else so that the bind callback and the alert's retry
        // can resend the same delete.
        itemIDTobeDeleted = itemID;
        if (CommonUtils.isConnectionAvailable(this)) {
            if (deleteOrderItemService != null) {
                deleteOrderItemService.setDeleteOrderItemListener(this);
                try {
                    deleteOrderItemService.deleteOrderItem(orderID, itemID);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                bindService(
                        new Intent(this, DeleteOrderItemService.class),
                        deleteOrderItemServiceConnection, Context.BIND_AUTO_CREATE);

            }
        } else {
            isDeleteOrderItemError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Callback method for the OrderItemService service call success response.
     */

    @Override
    public void onOrderItemDeletionSuccess(DeleteOrderItemResponse response) {
        // On success the returned items and total go into OrderManager and the checkout bar
        // refreshes at once, then the full order is reloaded to rebuild the list and summary.
        stopProgressDialog();
        if (response != null) {
            isDeleteOrderItemError = false;

            Log.d(TAG, "Item deleted");

            OrderManager.getOrderManagerInstance()
                    .setOrderItems(response.getOrderItems());
            OrderManager.getOrderManagerInstance().setOrderTotal(
                    response.getOrderTotal());

            checkoutLayout.updateLayout();
            getViewOrder();
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            isDeleteOrderItemError = true;
        }
    }

    /**
     * Callback method for the OrderItemService service call failure response.
     */

    @Override
    public void onOrderIntemDelettionError(IncentivioException exception) {
        // The error flag lets the alert's retry resend the delete for itemIDTobeDeleted, unless a
        // view-order error is also flagged, since retry tries that first.
        stopProgressDialog();
        isDeleteOrderItemError = true;
        Log.e(TAG, exception.getErrorMessage());

        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /**
     * Binds to the delete order item service.
     */
    private final ServiceConnection deleteOrderItemServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Once bound, the pending delete stored in itemIDTobeDeleted is sent.
            deleteOrderItemService = ((LocalBinder<DeleteOrderItemService>) service).getService();

            if (deleteOrderItemService != null) {
                deleteOrderItemService.setDeleteOrderItemListener(ViewOrderCart.this);
                deleteOrderItem(itemIDTobeDeleted);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            deleteOrderItemService = null;
        }
    };

    // Order offers

    /**
     * Get the order offers
     */
    public void getOrderOffers(boolean isInBackground) {
        // The count badge is cleared first. The request is only sent when the cart has items, a
        // session exists and a connection is available; in background mode each of those failures
        // is silent. In foreground mode a missing session shows the sign-in prompt, and a missing
        // connection shows the no-internet alert.
        availableOfferCountLayout.setVisibility(View.GONE);
        availableOfferCountText.setText("");
        if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                if (CommonUtils.isConnectionAvailable(this)) {
                    // The mode is stored in a field because the success and error callbacks and
                    // the service connection callback cannot receive it as an argument. A
                    // background request leaves a pending foreground one in the foreground; the
                    // next response clears it.
                    this.doOrderOffersInBackground = isInBackground && doOrderOffersInBackground;

                    if (orderOffersService != null) {
                        orderOffersService.setOrderOffersListener(this);
                        try {
                            OrderOfferRequest orderOfferRequest = new OrderOfferRequest();
                            // The request carries the current location's latitude and longitude as
                            // strings, plus the local date-time and the SDK language code.
                            orderOfferRequest.setLatitude(String.valueOf(LocationUtil
                                    .getInstance().getCurrentLocation()
                                    .getLatitude()));
                            orderOfferRequest.setLongitude(String.valueOf(LocationUtil
                                    .getInstance().getCurrentLocation()
                                    .getLongitude()));
                            orderOfferRequest
                                    .setLocalDateTime(CommonUtils.getCurrentDateTime());
                            orderOfferRequest
                                    .setLanguageCode(SDKContext.getContextInstance()
                                            .getLanguageCode());
                            // Each cart item is copied with only its ids, quantity, SKU, UPC,
                            // catalog, brand, group and category, so the request holds no options
                            // or instructions.
                            ArrayList<OrderItem> orderItems = new ArrayList<>();
                            for (int i = 0; i < orderItemList.size(); i++) {
                                OrderItem item = new OrderItem();
                                item.setItemId(orderItemList.get(i).getItemId());
                                item.setOrderItemId(orderItemList.get(i).getOrderItemId());
                                item.setQuantity(orderItemList.get(i).getQuantity());
                                item.setSku(orderItemList.get(i).getSku());
                                item.setUpc(orderItemList.get(i).getUpc());
                                item.setCatalogId(orderItemList.get(i).getCatalogId());
                                item.setBrandId(orderItemList.get(i).getBrandId());
                                item.setGroupId(orderItemList.get(i).getGroup()
                                        .getGroupId());
                                item.setCategoryId(orderItemList.get(i).getCategoryId());
                                orderItems.add(item);
                            }
                            orderOfferRequest.setOrderItems(orderItems);
                            // The button stays disabled until the success or error callback
                            // enables it again, so taps cannot overlap requests.
                            applyOffers.setEnabled(false);
                            orderOffersService.getOrderOffers(orderOfferRequest);
                            // A foreground request shows the blocking dialog; a background one
                            // shows only the small spinner next to the badge.
                            if (!isInBackground) {
                                showProgressDialog();
                                availableOfferCountProgress.setVisibility(View.GONE);
                            } else {
                                availableOfferCountProgress.setVisibility(View.VISIBLE);
                            }
                        } catch (IncentivioException e) {
                            Log.e(TAG, e.getErrorMessage());
                        }
                    } else {
                        // The connection callback calls this method again with the mode stored in
                        // doOrderOffersInBackground.
                        bindService(new Intent(this, OrderOffersService.class),
                                orderOffersServiceConnection,
                                Context.BIND_AUTO_CREATE);
                    }
                } else if (!isInBackground) {
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
                }
            } else {
                if (!isInBackground) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null, false);
                }
            }
        } else {
            Log.v(TAG, "No Orders to proceed.");
            if (!isInBackground) {
                Toast.makeText(ViewOrderCart.this, getResources().getText(R.string.order_authentication_no_orders), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Get order offers response
     *
     * @param offersResponse
     */
    @Override
    public void onGetOrderOffersSuccess(OrderOffersResponse offersResponse) {
        // The dialog and spinner are cleared and the button is enabled. Only a foreground request
        // opens the offers dialog, with the current offer preselected, or shows the no-offers
        // alert. The badge shows the offer count only when no offer is applied; for example, 3
        // offers and none applied shows "3".
        stopProgressDialog();
        availableOfferCountProgress.setVisibility(View.GONE);
        applyOffers.setEnabled(true);
        if (offersResponse != null) {
            if (!doOrderOffersInBackground) {
                if (offersResponse.getApplicableOffers() != null &&
                        offersResponse.getApplicableOffers().size() > 0) {
                    FragmentManager mFragmentManager = getFragmentManager();
                    ApplyOffersFragment applyOffersFragment = new ApplyOffersFragment();
                    applyOffersFragment
                            .setOffersResponse(offersResponse);
                    applyOffersFragment.setSelectedOfferId(appliedOrderId);
                    applyOffersFragment.setApplyOfferDoneListener(this);
                    applyOffersFragment.show(mFragmentManager, "apply_order_offer_fragment_tag");
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, "No applicable offers available.");
                }
            }
            doOrderOffersInBackground = true;

            if (appliedOrderId != null) {
                availableOfferCountLayout.setVisibility(View.GONE);
            } else {
                availableOfferCountLayout.setVisibility(View.VISIBLE);
                availableOfferCountText
                        .setText(String.valueOf(offersResponse.getApplicableOffers()
                                .size()));
            }

            if (!offersResponse.getApplicableOffers().isEmpty()) {
                findViewById(R.id.offer_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.offer_layout).setVisibility(View.GONE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Error received the get order offer
     *
     * @param error
     */
    @Override
    public void onGetOrderOffersError(IncentivioException error) {
        // A foreground failure shows the error text in an alert. A background failure only clears
        // the badge. The mode goes back to background either way.
        applyOffers.setEnabled(true);
        availableOfferCountProgress.setVisibility(View.GONE);
        stopProgressDialog();
        if (!doOrderOffersInBackground) {
            Log.e(TAG, error.getErrorMessage());

            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, error.getErrorMessage());
        } else {
            availableOfferCountLayout.setVisibility(View.GONE);
            availableOfferCountText.setText("");
        }
        doOrderOffersInBackground = true;
    }

    @Override
    public void onDoneApplyOffer(OrderOffer orderOffer) {
        // The offer type numbers are compared as they are. Type 3 with an offer already applied:
        // the same id shows an alert, and a different one removes the current offer and then
        // applies the new one. Type 1 with an offer applied only removes it. Type 3 with none
        // applied is applied directly. Any other case does nothing.
        if (appliedOrderId != null && orderOffer.getOfferType() == 3) {
            if (orderOffer.getOfferId().equalsIgnoreCase(appliedOrderId)) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_order_offer_already_applied));
            } else {
                removeOrderOffer(orderOffer);
            }
        } else if (appliedOrderId != null && orderOffer.getOfferType() == 1) {
            removeOrderOffer(null);
        } else if (orderOffer.getOfferType() == 3) {
            applyOrderOffer(orderOffer);
        }
    }

    /**
     * The offer to apply after removal is stored in selectedOrderOffer, and null means removal
     * only. The request removes appliedOrderId, not the argument. The dialog is shown before the
     * call.
     */
    private void removeOrderOffer(OrderOffer orderOffer) {
        if (CommonUtils.isConnectionAvailable(ViewOrderCart.this)) {
            if (orderOfferRemoveService != null) {
                orderOfferRemoveService.setOrderOfferRemoveListener(this);
                selectedOrderOffer = orderOffer;
                try {
                    OrderOfferRemoveRequest orderOfferApplyRequest = new OrderOfferRemoveRequest();
                    orderOfferApplyRequest.setOfferId(appliedOrderId);

                    showProgressDialog();
                    orderOfferRemoveService.removeOrderOffers(orderOfferApplyRequest, orderID);
                } catch (IncentivioException e) {
                    selectedOrderOffer = null;
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                selectedOrderOffer = orderOffer;
                bindService(new Intent(this, OrderOfferRemoveService.class), orderOffersRemoveServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Binds to the getOrderOffers service.
     */
    private final ServiceConnection orderOffersServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Once bound, getOrderOffers runs again with the mode saved in
            // doOrderOffersInBackground.
            orderOffersService = ((LocalBinder<OrderOffersService>) service).getService();

            if (orderOffersService != null) {
                orderOffersService.setOrderOffersListener(ViewOrderCart.this);
                getOrderOffers(doOrderOffersInBackground);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            orderOffersService = null;
        }
    };


    @Override
    public void onOrderOfferRemoveSuccess(OrderOfferRemoveResponse orderOfferRemoveResponse) {
        if (selectedOrderOffer != null) {
            applyOrderOffer(selectedOrderOffer);
        } else {
            getViewOrder();
        }
    }

    @Override
    public void onOrderOfferRemoveError(IncentivioException error) {
        // Clearing the pending offer means a later removal is not followed by an apply of this
        // offer.
        stopProgressDialog();
        selectedOrderOffer = null;
        Log.e(TAG, error.getErrorMessage());

        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_order_offer_remove));
    }

    /**
     * The offer waiting to be applied, shared by the apply and remove flows and their bind
     * callbacks. The remove success callback applies it; success or failure of an apply clears it.
     */
    private OrderOffer selectedOrderOffer;

    /**
     * The apply request sends the offer's distributed offer id, the current location and the local
     * time against orderID. The offer is stored first so the bind callback can resend it.
     */
    private void applyOrderOffer(OrderOffer orderOffer) {
        if (CommonUtils.isConnectionAvailable(ViewOrderCart.this)) {
            if (orderOfferApplyService != null) {
                orderOfferApplyService.setOrderOfferApplyListener(this);
                selectedOrderOffer = orderOffer;
                try {
                    OrderOfferApplyRequest orderOfferApplyRequest = new OrderOfferApplyRequest();
                    orderOfferApplyRequest.setDistributedOfferId(orderOffer
                            .getDistributedOfferId());
                    orderOfferApplyRequest.setLatitude(String.valueOf(LocationUtil
                            .getInstance().getCurrentLocation().getLatitude()));
                    orderOfferApplyRequest.setLongitude(String.valueOf(LocationUtil
                            .getInstance().getCurrentLocation().getLongitude()));
                    orderOfferApplyRequest
                            .setLocalDateTime(CommonUtils.getCurrentDateTime());
                    showProgressDialog();
                    orderOfferApplyService.applyOrderOffers(orderOfferApplyRequest, orderID);
                } catch (IncentivioException e) {
                    selectedOrderOffer = null;
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                selectedOrderOffer = orderOffer;
                bindService(new Intent(this, OrderOfferApplyService.class), orderOffersApplyServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onGetOrderOfferApplySuccess(OrderOfferApplyResponse orderOfferApplyResponse) {
        // On success the cart is reloaded so the applied discount, totals and button text update;
        // the dialog stays until that reload answers.
        selectedOrderOffer = null;
        getViewOrder();
    }

    @Override
    public void onGetOrderOfferApplyError(IncentivioException error) {
        selectedOrderOffer = null;
        stopProgressDialog();
        Log.e(TAG, error.getErrorMessage());

        // Unlike the other alerts, this one shows the error description from the failure.
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription());
    }

    /**
     * Binds to the remove order offers service.
     */
    private final ServiceConnection orderOffersRemoveServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Once bound, removal runs again with the pending offer, which may be null for a
            // removal with no follow-up apply.
            orderOfferRemoveService = ((LocalBinder<OrderOfferRemoveService>) service).getService();

            if (orderOfferRemoveService != null) {
                orderOfferRemoveService.setOrderOfferRemoveListener(ViewOrderCart.this);
                removeOrderOffer(selectedOrderOffer);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            orderOffersService = null;
        }
    };

    /**************************************************************************************************************************
     *
     * Apply order offers service.
     *
     **************************************************************************************************************************/

    /* Binds to the Apply order offers service. */
    private final ServiceConnection orderOffersApplyServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Once bound, the pending offer in selectedOrderOffer is applied.
            orderOfferApplyService = ((LocalBinder<OrderOfferApplyService>) service).getService();

            if (orderOfferApplyService != null) {
                orderOfferApplyService.setOrderOfferApplyListener(ViewOrderCart.this);
                applyOrderOffer(selectedOrderOffer);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            orderOffersService = null;
        }
    };

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this screen, including startActivityForResult below, plays the
        // screen-up transition after the new activity starts.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing but finish, which plays the back transition; onOrderViewSuccess also
        // calls this to close an empty cart.
        finish();
    }

    @Override
    public void finish() {
        // Every close of this screen, including from the up button and confirmation, goes through
        // here and plays the back transition.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    private UpdateOrderItemsService updateOrderItemsService = null;

    /**
     * The item that the special-instructions dialog returns; updateOrderItem sends it, and the
     * bind callback resends it.
     */
    private OrderItem orderItemToBeUpdated;

    private ServiceConnection updateOrderItemServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Once bound, the listener is set and the pending item update is sent.
            updateOrderItemsService = ((LocalBinder<UpdateOrderItemsService>) service).getService();
            if (updateOrderItemsService != null) {
                updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                Log.v(TAG, "[updateOrderItemServiceConnection]Service Ready.");
                updateOrderItem();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            updateOrderItemsService = null;
        }
    };


    /**
     * With no pending item nothing is sent. The order id is read again from OrderManager into a
     * local that hides the field. The request holds one ITEM entry with the item's ids, group,
     * quantity, catalog, instructions and options converted through convertOptions.
     */
    private void updateOrderItem() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (updateOrderItemsService != null) {
                if (orderItemToBeUpdated != null) {
                    try {
                        updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                        String orderID = OrderManager.getOrderManagerInstance().getOrderID();
                        UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                        updateOrderItem.setItemType(ItemType.ITEM);
                        updateOrderItem.setItemId(orderItemToBeUpdated.getItemId());
                        updateOrderItem.setOrderItemId(orderItemToBeUpdated.getOrderItemId());
                        updateOrderItem.setGroupId(orderItemToBeUpdated.getGroup()
                                .getGroupId());
                        updateOrderItem.setQuantity(orderItemToBeUpdated.getQuantity());
                        updateOrderItem.setCatalogId(orderItemToBeUpdated.getCatalogId());
                        updateOrderItem.setOptions(convertOptions(orderItemToBeUpdated.getOptions()));
                        updateOrderItem.setItemInstructions(orderItemToBeUpdated
                                .getItemInstructions());
                        UpdateOrderItemsRequest updateOrderItemsRequest = new UpdateOrderItemsRequest();
                        List<UpdateOrderItem> updateOrderItemList = new ArrayList<>();
                        updateOrderItemList.add(updateOrderItem);
                        updateOrderItemsRequest.setOrderItems(updateOrderItemList);

                        updateOrderItemsService.updateOrderItems(orderID, updateOrderItemsRequest);
                        showProgressDialog();
                    } catch (IncentivioException e) {
                        Log.v(TAG, "[updateOrderItem] Exception Occurred:" + e.getErrorMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                Log.v(TAG, "[updateOrderItem] Binding Service");

                Intent UpdateOrderServiceIntent = new Intent(this, UpdateOrderItemsService.class);
                bindService(UpdateOrderServiceIntent, updateOrderItemServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Converts the option tree depth-first: each option keeps its group, item id and quantity, and
     * its own options are converted the same way. A null or empty list gives an empty list, which
     * ends the recursion. For example, an option with one nested option becomes an entry whose
     * options list holds one entry.
     */
    private List<UpdateOrderItem> convertOptions(List<OrderSubItem> options) {
        List<UpdateOrderItem> orderSubItemList = new ArrayList<>();
        if (options != null && options.size() > 0) {
            for (OrderSubItem orderSubItem : options) {
                UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                updateOrderItem.setGroupId(orderSubItem.getGroup().getGroupId());
                updateOrderItem.setItemId(orderSubItem.getItemId());
                updateOrderItem.setQuantity(orderSubItem.getQuantity());
                updateOrderItem.setOptions(convertOptions(orderSubItem.getOptions()));
                orderSubItemList.add(updateOrderItem);
            }
        }

        return orderSubItemList;
    }


    /**
     * The dialog cannot be dismissed by tapping outside; when the user is done, the edited item is
     * stored and sent as an update.
     */
    private void showInstructionsDialog(OrderItem orderItem) {
        FragmentManager mFragmentManager = ViewOrderCart.this.getFragmentManager();
        SpecialInstrctionsFragment specialInstrctionsFragment = new SpecialInstrctionsFragment();
        specialInstrctionsFragment.setData(orderItem, new SpecialInstrctionsFragment.SpecialInstrctionsDoneListener() {
            @Override
            public void onDoneSpecialInstrctions(OrderItem orderItem) {
                orderItemToBeUpdated = orderItem;
                updateOrderItem();
            }
        });
        specialInstrctionsFragment.setCancelable(false);
        specialInstrctionsFragment.show(mFragmentManager, SpecialInstrctionsFragment.TAG);
    }


    private UpdateOrderItemsListener updateOrderItemsListener = new UpdateOrderItemsListener() {
        @Override
        public void onOrderItemsUpdateSuccess() {
            // After a successful update the cart is reloaded so the list shows the new
            // instructions.
            stopProgressDialog();
            getViewOrder();
            Log.d(TAG, "Updated..");
        }

        @Override
        public void onOrderUpdateError(IncentivioException exception) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + exception.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };


    /**
     * Button taps on CUSTOM_ERROR alerts are ignored. Retry re-runs the order load when its error
     * flag is set, and otherwise the delete; sign-up and sign-in open authentication screens whose
     * result comes back under ORDER_AUTH_REQ_CODE.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    case SIGN_UP:
                        Log.v(TAG, "Custom Alert sign in.");
                        redirectToSignUp();
                        break;
                    case SIGN_IN:
                        Log.v(TAG, "Custom Alert sign up.");
                        redirectToSignIn();
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if (isGetViewOrderError) {
                            getViewOrder();
                        } else if (isDeleteOrderItemError) {
                            deleteOrderItem(itemIDTobeDeleted);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Opens authentication as not yet authenticated with redirect type 1; a result other than
     * RESULT_CANCELED makes onActivityResult fetch offers in the foreground.
     */
    public void redirectToSignIn() {
        Intent orderAuthIntent = new Intent(this, OrderAuthenticationActivity.class);
        orderAuthIntent.putExtra("extra_order_authentication_status", false);
        orderAuthIntent.putExtra("extra_order_redirect_type", 1);
        startActivityForResult(orderAuthIntent, ORDER_AUTH_REQ_CODE);
    }

    /**
     * Same as redirectToSignIn except that it passes redirect type 2.
     */
    public void redirectToSignUp() {
        Intent orderAuthIntent = new Intent(this, OrderAuthenticationActivity.class);
        orderAuthIntent.putExtra("extra_order_authentication_status", false);
        orderAuthIntent.putExtra("extra_order_redirect_type", 2);
        startActivityForResult(orderAuthIntent, ORDER_AUTH_REQ_CODE);
    }
}
