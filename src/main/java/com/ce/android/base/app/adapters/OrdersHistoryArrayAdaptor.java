/*
 * Adapts a list of past orders to an expandable list in which each order is one group row with one
 * child row. getGroupView builds the header with name, total, relative closed time and status, and
 * registers this adapter's connection listener with the ServiceConnectionsHolder singleton.
 * getChildView builds the totals breakdown, the first check's payments, the item rows and a
 * reorder button. A reorder click stores the order, its group position and its id in shared
 * fields, and copyOrder then either calls the copy order service directly or binds it and lets
 * onServiceConnected repeat the call. Results return through copyOrderListener and the alert
 * dialog listener, which close the shared progress dialog and report to
 * OrderHistoryAdaptorListener.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomTwoColTableRow;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.CustomTwoColTableRowOffer;
import com.ce.sdk.domain.order.Charge;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.Payment;
import com.ce.sdk.domain.order.PaymentCheck;
import com.ce.sdk.domain.order.Tax;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.CopyOrderListener;
import com.ce.sdk.services.order.CopyOrderService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * OrderHistory list adapter. This adapter is used by base app
 * to show the expandable list of past orders on Order History Screen.
 * Uses {@link OrderHistoryItemArrayAdapter} to show order item list.
 */
public class OrdersHistoryArrayAdaptor extends BaseExpandableListAdapter {

    private static final String TAG = OrdersHistoryArrayAdaptor.class.getSimpleName();

    /**
     * The parent activity
     */
    private Activity context;

    /**
     * {@code List<Order>} list of past orders
     */
    private List<Order> expandableListDetail;

    /**
     * Listener passed to {@link OrderHistoryItemArrayAdapter}
     * used to show order items.
     */
    private OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener orderHistoryItemAdapterListener = null;


    /**
     * Instance of LayoutInflater used to inflate
     * custom list item views from XML
     */
    private LayoutInflater layoutInflater;

    /**
     * String used to store the selected order id
     */
    private String orderId = "";

    /**
     * Selected item position
     */
    private int position = 0;

    /**
     * Used to show progress dialog
     */
    private ProgressDialog progressDialog = null;

    /**
     * Used to interact with CopyOrder API
     * to get the requested order detail
     */
    private CopyOrderService copyOrderService = null;

    /**
     * Callback listener for reorder events
     */
    private OrderHistoryAdaptorListener orderHistoryAdaptorListener = null;

    /**
     * Used to handle events on custom alert dialog
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        // Handles the buttons of every alert this adapter raises (no internet, item not available,
        // generic error). RETRY only closes the progress dialog started by copyOrder and does not
        // call copyOrder again, so the user has to press reorder once more.
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType typeEvent) {
            switch (buttonEvent) {

                case RETRY:
                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                    stopProgressDialog();
                    break;

                case DISMISS:
                    // DISMISS and OK both close the progress dialog and then leave the screen
                    // through the activity's back handling.
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    stopProgressDialog();
                    context.onBackPressed();
                    break;

                case OK:
                    stopProgressDialog();
                    context.onBackPressed();
                    break;

                // Forwards the order saved at click time rather than a copied order, with
                // showPopUp true so the listener can tell this path apart from a successful copy.
                case SHOW_LOCATIONS:
                    if (orderHistoryAdaptorListener != null) {
                        orderHistoryAdaptorListener.onReorderButtonClicked(position, selectedOrder, true);
                    }
                    break;
            }
        }
    };

    /**
     * Used to receive info about service call
     */
    CopyOrderListener copyOrderListener = new CopyOrderListener() {

        // Runs when the service returns the copied order. The progress dialog is closed first,
        // then the listener gets the service's order, the group position saved by the last reorder
        // click, and showPopUp false.
        @Override
        public void onCopyOrderRequestServiceSuccess(Order order) {

            stopProgressDialog();
            if (orderHistoryAdaptorListener != null) {
                orderHistoryAdaptorListener.onReorderButtonClicked(position, order, false);
            }
        }


        @Override
        public void onCopyOrderRequestServiceError(IncentivioException error) {
            // A 404 status shows the item-not-available alert with its own message; a null error
            // or any other status falls back to the generic alert. The buttons of either alert are
            // handled by customAlertDialogListener.
            if (null != error && error.getStatusCode() == 404) {

                CommonUtils.displayAlertDialog(context.getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_ITEM_ERROR, context.getResources().getString(R.string.item_not_available_message));
            } else {
                CommonUtils.displayAlertDialog(context.getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
            stopProgressDialog();
        }
    };

    /**
     * Used to get the instance of copyOrderService
     * from {@link ServiceConnectionsHolder}
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {

        // Second half of copyOrder's bind path, called by ServiceConnectionsHolder when a service
        // connects. It fetches the connected service, attaches copyOrderListener and reruns
        // copyOrder with the id stored by the last reorder click. showProgressDialog then finds
        // the dialog already open and does not open another.
        @Override
        public void onServiceConnected(int serviceType) {

            // 21 is the copy order service type
            if (serviceType == 21) {
                copyOrderService = ServiceConnectionsHolder.getInstance().getCopyOrderService();
                if (copyOrderService != null) {
                    copyOrderService.setCopyOrderListener(copyOrderListener);
                    copyOrder(orderId);
                }
            }
        }

        @Override
        public void onServiceDisconnected(int serviceType) {
            // Disconnection is only logged. On the next click, copyOrder checks
            // isCopyOrderServiceConnected and fetches the service again before using it.
            if (serviceType == 21) {
                Log.v(TAG, "copy order Service Disconnected.");
            }
        }
    };

    /**
     * Holder cached in a row view's tag. Group rows fill the header fields; child rows fill the
     * summary, payment, item and reorder fields plus the optional id, store and time blocks. Each
     * row therefore uses only a subset of the fields.
     */
    private static class ViewHolder {
        LinearLayout orderSummary;
        TextView orderName;
        TextView orderPrice;
        TextView orderDate;
        TextView orderStatus;
        /**
         * Recreated on every child bind for the current order's items.
         */
        OrderHistoryItemArrayAdapter orderHistoryItemArrayAdapter;
        Button reorderButton;
        LinearLayout orderItemsView;
        LinearLayout paymentSummary;
        ImageView indicatorImageView;
        LinearLayout headerParent;
        View orderIdHolder;
        TextView orderIdCaptionTextView;
        TextView orderIdTextView;
        View storeNameHolder;
        TextView storeNameCaptionTextView;
        TextView storeNameTextView;
        View orderTimeHolder;
        TextView orderTimeCaptionTextView;
        TextView orderTimeTextView;
        /**
         * Optional in the header layouts, which is why getGroupView checks it for null.
         */
        View custom_divider;
    }

    /**
     * The order selected for reorder
     */
    private Order selectedOrder;


    /**
     * Constructor
     *
     * @param context                  Hosting context
     * @param expandableListDetail     Order history item list
     * @param orderHistoryItemListener Listener passed to {@link OrderHistoryItemArrayAdapter}
     */
    public OrdersHistoryArrayAdaptor(Activity context, List<Order> expandableListDetail, OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener orderHistoryItemListener) {
        this.context = context;
        // Holds the caller's list by reference, so later changes to it are read on the next bind.
        this.expandableListDetail = expandableListDetail;
        // Obtained once and reused to inflate every group and child row.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.orderHistoryItemAdapterListener = orderHistoryItemListener;
    }

    /**
     * Setter to set the callback listener
     *
     * @param orderHistoryAdaptorListener {@link OrderHistoryAdaptorListener} instance
     */
    public void setOrderHistoryAdaptorListener(OrderHistoryAdaptorListener orderHistoryAdaptorListener) {
        // Until a listener is set, reorder results and the show-locations action are dropped,
        // since each callback checks it for null.
        this.orderHistoryAdaptorListener = orderHistoryAdaptorListener;
    }

    /**
     * Builds the single detail row for an order: summary lines, the optional id, store and time
     * blocks, payments, item rows and the reorder button. A recycled convertView keeps its old
     * holder and content, so each section is cleared or has its visibility set again before the
     * new order's data is added.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {

            // The brand theme picks the layout. A theme named CARD, in any letter case, uses the
            // card variant, which must expose the same view ids.
            String themeName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name();
            if (themeName.equalsIgnoreCase("CARD")) {
                convertView = layoutInflater.inflate(R.layout.order_history_exp_child_card, null);
            } else {
                convertView = layoutInflater.inflate(R.layout.order_history_exp_child, null);
            }
            ViewHolder holder = new ViewHolder();
            holder.orderItemsView = (LinearLayout) convertView.findViewById(R.id.order_item_view);
            holder.orderSummary = (LinearLayout) convertView.findViewById(R.id.order_summary);
            holder.paymentSummary = (LinearLayout) convertView.findViewById(R.id.order_payment);
            holder.reorderButton = (Button) convertView.findViewById(R.id.order_history_reorder_button);
            // Styling the button only when the view is created is enough, because the style does
            // not depend on the order.
            CommonUtils.setTextViewStyle(context, holder.reorderButton, TextViewUtils.TextViewTypes.BUTTON);

            convertView.setTag(holder);
        }

        // Each group has exactly one child, so the group position alone selects the order.
        final Order oh = (Order) expandableListDetail.get(groupPosition);

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // Cleared because a recycled child view still holds the previous order's summary rows.
        holder.orderSummary.removeAllViews();

        OrderTotal orderTotal = oh.getOrderTotal();
        // Formats tax and charge amounts, so 3.5 becomes 3.50 and 12 becomes 12.00. Subtotal, tip,
        // offer and total use String.format with two decimals in the default locale instead.
        NumberFormat formatter = new DecimalFormat("#0.00");
        if (orderTotal != null) {
            CustomTwoColTableRow customTwoColTableRowSubTotal = new CustomTwoColTableRow(context);
            customTwoColTableRowSubTotal.addRow(context.getString(R.string.text_subtotal), String.format(Locale.getDefault(), "%.2f", orderTotal.getDisplaySubtotal()));
            holder.orderSummary.addView(customTwoColTableRowSubTotal);
            // A 10 dp left margin converted to device pixels. It is applied to tax, charge and tip
            // rows so they sit indented, while subtotal, offer and total rows are added without
            // it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int leftMargin = CommonUtils.dpToPx(10, context);
            layoutParams.setMargins(leftMargin, 0, 0, 0);

            // Shared by the tax and charge loops so the charges heading is added once, before the
            // first tax or, when there are no taxes, before the first charge. Two taxes and one
            // charge give heading, tax, tax, charge. With no taxes and no charges, no heading
            // appears.
            boolean isChargesAvailable = false;
            if (orderTotal.getTaxSummary() != null) {

                for (Tax tax : orderTotal.getTaxSummary().getTaxes()) {
                    CustomTwoColTableRow customTwoColTableRow = new CustomTwoColTableRow(context);
                    customTwoColTableRow.addRow(tax.getTaxDescription(), formatter.format(tax.getDisplayTaxAmountApplied()));
                    if(!isChargesAvailable){
                        addChargersText(holder);
                    }
                    holder.orderSummary.addView(customTwoColTableRow, layoutParams);
                    isChargesAvailable = true;
                }


            }


            if (orderTotal.getChargeSummary() != null) {

                for (Charge charge : orderTotal.getChargeSummary().getCharges()) {
                    CustomTwoColTableRow customTwoColTableRow = new CustomTwoColTableRow(context);
                    customTwoColTableRow.addRow(charge.getChargeDescription(), formatter.format(charge.getDisplayChargeApplied()));
                    if(!isChargesAvailable){
                        addChargersText(holder);
                    }
                    holder.orderSummary.addView(customTwoColTableRow, layoutParams);
                    isChargesAvailable = true;

                }
            }

            //Get tip

            double tipValue = orderTotal.getDisplayGratuity();
            // The tip row is always built but is added only for a positive amount, so a zero tip
            // shows no line.
            CustomTwoColTableRow customTwoColTableRowTip = new CustomTwoColTableRow(context);
            customTwoColTableRowTip.addRow(context.getString(R.string.order_cart_tip_label_text), String.format(Locale.getDefault(), "%.2f", tipValue));
            if (tipValue > 0.00) {
                holder.orderSummary.addView(customTwoColTableRowTip, layoutParams);
           }


            //Get Offer
            double offerSavings = orderTotal.getDisplayTotalDiscountApplied();

            // The discount row uses the offer row type and, like the tip, is added only when the
            // savings are above zero.
            CustomTwoColTableRowOffer customTwoColTableRowOffer = new CustomTwoColTableRowOffer(context);
            customTwoColTableRowOffer.addRow(context.getString(R.string.order_cart_offer_label_text), String.format(Locale.getDefault(), "%.2f", offerSavings));
            if (offerSavings > 0.00) {
                holder.orderSummary.addView(customTwoColTableRowOffer);
            }

            // Whenever the order has a total, the total line is added last and closes the summary.
            CustomTwoColTableRow customTwoColTableRowOrderTotal = new CustomTwoColTableRow(context);
            customTwoColTableRowOrderTotal.addRow(context.getString(R.string.text_ordertotal), String.format(Locale.getDefault(), "%.2f", orderTotal.getDisplayTotal()));
            holder.orderSummary.addView(customTwoColTableRowOrderTotal);
        }

            // The order id, store name and order time blocks are updated on every bind, whether or
            // not the order has a total. When a brand flag is off, the block keeps whatever
            // visibility the layout or a previous bind gave it.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderIdShowInHistory()) {

                // Get the view for order id
                holder.orderIdHolder = convertView.findViewById(R.id.order_id_block);

                // With the brand flag on, an order without a number hides the whole id block
                // instead of showing an empty value. The views are looked up on every bind, so the
                // holder fields always refer to the current convertView.
                if (oh.getOrderNumber() != null) {
                    holder.orderIdHolder.setVisibility(View.VISIBLE);
                    holder.orderIdCaptionTextView = (TextView) convertView.findViewById(R.id.order_id_label);

                    // The label and value views may be absent from a layout, so each is
                    // null-checked. The block view itself is not checked and must exist whenever
                    // the flag is on.
                    if (holder.orderIdCaptionTextView != null) {
                        CommonUtils.setTextViewStyle(context, holder.orderIdCaptionTextView, TextViewUtils.TextViewTypes.LABELS);
                    }

                    holder.orderIdTextView = (TextView) convertView.findViewById(R.id.order_id_text);

                    if (holder.orderIdTextView != null) {
                        CommonUtils.setTextViewStyle(context, holder.orderIdTextView, TextViewUtils.TextViewTypes.PRICE);
                        holder.orderIdTextView.setText(oh.getOrderNumber());
                    }
                } else {
                    holder.orderIdHolder.setVisibility(View.GONE);
                }

            }

            // Get the view for store name

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isStoreNameShowInHistory()) {

                holder.storeNameHolder = convertView.findViewById(R.id.store_name_block);

                // Follows the same pattern as the id block: a null location name hides the block;
                // otherwise the label and the name are styled and filled.
                if (oh.getLocationName() != null) {

                    holder.storeNameHolder.setVisibility(View.VISIBLE);
                    holder.storeNameCaptionTextView = (TextView) convertView.findViewById(R.id.store_name_label);

                    if (holder.storeNameCaptionTextView != null) {
                        CommonUtils.setTextViewStyle(context, holder.storeNameCaptionTextView, TextViewUtils.TextViewTypes.LABELS);
                    }

                    holder.storeNameTextView = (TextView) convertView.findViewById(R.id.store_name);
                    convertView.setTag(holder);

                    if (holder.storeNameTextView != null) {
                        CommonUtils.setTextViewStyle(context, holder.storeNameTextView, TextViewUtils.TextViewTypes.LABELS);
                        holder.storeNameTextView.setText(oh.getLocationName());
                    }

                } else {
                    holder.storeNameHolder.setVisibility(View.GONE);
                }
            }

            // Get the view for order time
            holder.orderTimeHolder = convertView.findViewById(R.id.order_time_block);
            // Unlike the id and store blocks, the time block has no brand flag, so
            // order_time_block must exist in both child layouts. A null fulfil time hides the
            // block; otherwise CommonUtils.formatterDateTime formats the time for display.
            if (oh.getOrderFulfillTime() != null) {
                holder.orderTimeCaptionTextView = (TextView) convertView.findViewById(R.id.order_time_label);

                if (holder.orderTimeCaptionTextView != null) {
                    CommonUtils.setTextViewStyle(context, holder.orderTimeCaptionTextView, TextViewUtils.TextViewTypes.LABELS);
                }

                holder.orderTimeHolder.setVisibility(View.VISIBLE);

                holder.orderTimeTextView = (TextView) convertView.findViewById(R.id.order_time_text);

                if (holder.orderTimeTextView != null) {
                    CommonUtils.setTextViewStyle(context, holder.orderTimeTextView, TextViewUtils.TextViewTypes.LABELS);
                    holder.orderTimeTextView.setText(CommonUtils.formatterDateTime(oh.getOrderFulfillTime()));
                }

            } else {

                holder.orderTimeHolder.setVisibility(View.GONE);
            }

        // Cleared for the same recycling reason as the order summary.
        holder.paymentSummary.removeAllViews();

        // Display the Payments Data
        if (oh.getChecks() != null && !oh.getChecks().isEmpty()) {
            // Only the first check's payments are listed, and later checks are not read. The
            // section is hidden when there are no checks or when the first check has no payments.
            if (oh.getChecks().get(0).getPayments() != null && !oh.getChecks().get(0).getPayments().isEmpty()) {

                holder.paymentSummary.setVisibility(View.VISIBLE);
                // The payment heading is added before the rows so it appears first.
                addPaymentText(holder);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int leftMargin = CommonUtils.dpToPx(10, context);
                layoutParams.setMargins(leftMargin, 0, 0, 0);
                // Each payment adds two indented rows, the card type and the masked number. For a
                // last four of 1234 the number row reads xxxx xxxx xxxx 1234.
                for (int i = 0; i < oh.getChecks().get(0).getPayments().size(); i++) {
                    CustomTwoColTableRow customTwoColTableRowCardType = new CustomTwoColTableRow(context);
                    customTwoColTableRowCardType.hidePriceMark();
                    customTwoColTableRowCardType.addRow(context.getString(R.string.order_histrory_crad_type), oh.getChecks().get(0).getPayments().get(i).getCardType());
                    holder.paymentSummary.addView(customTwoColTableRowCardType, layoutParams);
                    CustomTwoColTableRow customTwoColTableRowCardNo = new CustomTwoColTableRow(context);
                    customTwoColTableRowCardNo.hidePriceMark();
                    customTwoColTableRowCardNo.addRow(context.getString(R.string.order_histrory_crad_no), "xxxx xxxx xxxx " + oh.getChecks().get(0).getPayments().get(i).getLastFour());
                    holder.paymentSummary.addView(customTwoColTableRowCardNo, layoutParams);
                }
            } else {
                holder.paymentSummary.setVisibility(View.GONE);
            }

        } else {
            holder.paymentSummary.setVisibility(View.GONE);
        }

        // Order Item View
        ArrayList<OrderItem> orderItems = (ArrayList<OrderItem>) oh.getOrderItems();

        // The cast on the line above requires getOrderItems to return an ArrayList. A null list
        // hides the item section.
        if (orderItems != null) {

            holder.orderItemsView.setVisibility(View.VISIBLE);

            // A new item adapter is made on each bind so it always refers to this order's items
            // and the shared item listener.
            holder.orderHistoryItemArrayAdapter = new OrderHistoryItemArrayAdapter(context, orderItems, orderHistoryItemAdapterListener);
            generateOrderItemsView(holder.orderHistoryItemArrayAdapter, holder.orderItemsView);
        } else {
            holder.orderItemsView.setVisibility(View.GONE);
        }

        // The order and its group position are stored on the button under resource-id keys. The
        // click handler therefore reads the order bound at click time, even after the row view has
        // been reused for another group.
        holder.reorderButton.setTag(R.string.view_tag_key_order, oh);
        holder.reorderButton.setTag(R.string.view_tag_key_position, groupPosition);

        holder.reorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click writes position, selectedOrder and orderId into the adapter's fields,
                // which the copy and alert callbacks read later. A second click before a result
                // arrives overwrites them.
                Order order = (Order) view.getTag(R.string.view_tag_key_order);
                position = (int) view.getTag(R.string.view_tag_key_position);
                selectedOrder = order;
                orderId = order.getOrderId();

                // Starts the reorder flow: copyOrder shows progress and then either calls the
                // service or binds it.
                copyOrder(orderId);

            }
        });

        Log.v(TAG, "Group position: " + groupPosition + "Child position: " + childPosition);
        return convertView;
    }

    /**
     * Inflates the charges heading, styled as a title with upper case following the app setting.
     * It is appended at the current end of the summary, which is why callers add it just before
     * the first tax or charge row.
     */
    private void addChargersText(ViewHolder holder) {
        View view = context.getLayoutInflater().inflate(R.layout.view_chagrges_text, null);
        TextView chargersText = (TextView) view.findViewById(R.id.charges);
        CommonUtils.setTextViewStyle(context, chargersText, TextViewUtils.TextViewTypes.TITLE);
        chargersText.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        holder.orderSummary.addView(view);
    }


    /**
     * Works like the charges heading but for the payment section. getChildView calls it once per
     * bind, right after that section is cleared.
     */
    private void addPaymentText(ViewHolder holder) {
        View view = context.getLayoutInflater().inflate(R.layout.view_payment_text, null);
        TextView chargersText = (TextView) view.findViewById(R.id.payment);
        CommonUtils.setTextViewStyle(context, chargersText, TextViewUtils.TextViewTypes.TITLE);
        chargersText.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        holder.paymentSummary.addView(view);
    }

    /**
     * The one child of each order is the order itself, so the child position is ignored.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return expandableListDetail.get(groupPosition);
    }

    /**
     * Every child shares id 1. With one child per group, the id still identifies it within its
     * group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 1;
    }

    /**
     * Fixed at one, because the detail row holds everything for an order, so expanding a group
     * reveals exactly one child.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Order getGroup(int groupPosition) {
        return expandableListDetail.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return expandableListDetail.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds the header of an order. Styling that does not depend on the order is done once at
     * inflation. Per-order text, the expand indicator, the divider and the background are set on
     * every bind, because header views are reused for other groups.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            
            String themeName = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name();
            if (themeName.equalsIgnoreCase("CARD")) {
                convertView = layoutInflater.inflate(R.layout.order_history_exp_header_card, null);
            } else {
            convertView = layoutInflater.inflate(R.layout.order_history_exp_header, null);
            }
            ViewHolder holder = new ViewHolder();
            holder.orderName = (TextView) convertView.findViewById(R.id.order_id);
            // Adds the underline flag to the existing paint flags instead of replacing them.
            holder.orderName.setPaintFlags(holder.orderName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            CommonUtils.setTextViewStyle(context, holder.orderName, TextViewUtils.TextViewTypes.TITLE);
            holder.orderName.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            holder.orderPrice = (TextView) convertView.findViewById(R.id.price);
            holder.orderDate = (TextView) convertView.findViewById(R.id.date);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.status);
            CommonUtils.setTextViewStyle(context, holder.orderPrice, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
            CommonUtils.setTextViewStyle(context, holder.orderDate, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
            CommonUtils.setTextViewStyle(context, holder.orderStatus, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);

            holder.headerParent = (LinearLayout) convertView.findViewById(R.id.header_parent);
            holder.indicatorImageView = (ImageView) convertView.findViewById(R.id.order_history_indicator);

            holder.custom_divider = (View) convertView.findViewById(R.id.custom_divider);
            convertView.setTag(holder);
        }

        Order orderHistory = getGroup(groupPosition);
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Where the layout has a divider, it shows under collapsed headers and is hidden while the
        // group is expanded.
        if (holder.custom_divider != null) {
            if (isExpanded) {
                holder.custom_divider.setVisibility(View.GONE);
            } else {
                holder.custom_divider.setVisibility(View.VISIBLE);
            }
        }

        holder.indicatorImageView.setImageResource(isExpanded ? R.drawable.indicator_up : R.drawable.indicator_down);
        String orderName;

        // The customer's name is used only when both first and last names are present. The title
        // is then the order_for text, a space, the first name, a space and the last name,
        // upper-cased when the brand enables upper-case titles. Otherwise the order's own name is
        // used.
        if (orderHistory.getCustomer() != null
                && orderHistory.getCustomer().getFirstName() != null
                && orderHistory.getCustomer().getLastName() != null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isUpperCaseTitlesEnabled()) {
               orderName = context.getString(R.string.order_for)
                        + " " + orderHistory.getCustomer().getFirstName().toUpperCase()
                        + " " + orderHistory.getCustomer().getLastName().toUpperCase();
            } else {
               orderName = context.getString(R.string.order_for)
                        + " " + orderHistory.getCustomer().getFirstName()
                        + " " + orderHistory.getCustomer().getLastName();
            }
        } else {
            orderName = orderHistory.getOrderName();
        }

        holder.orderName.setText(orderName);

        OrderTotal orderTotal = orderHistory.getOrderTotal();
        // A missing total blanks the price instead of keeping a recycled view's old text. A total
        // of 7.5 shows as $7.50; the dollar sign is fixed, while the decimal separator follows the
        // default locale.
        if (orderTotal != null) {
            double total = orderTotal.getDisplayTotal();
            String orderPrice = "$" + String.format(Locale.getDefault(), "%.2f", total);
            holder.orderPrice.setText(orderPrice);
        } else {
            holder.orderPrice.setText("");
        }

        // Shown as a relative time built by getClosedDate.
        holder.orderDate.setText(getClosedDate(orderHistory.getClosedTime()));

        // A CLOSED status, in any letter case, shows a localized string; any other status shows
        // its toString text as is.
        if (orderHistory.getStatus().toString().equalsIgnoreCase("CLOSED")) {
            holder.orderStatus.setText(context.getResources().getString(R.string.msg_order_status_closed));
        } else {
            holder.orderStatus.setText(orderHistory.getStatus().toString());
        }

        // Expanded headers take the order history item background, and collapsed ones return to
        // the page background.
        if (isExpanded) {
            holder.headerParent.setBackgroundColor(context.getResources().getColor(R.color.order_history_item_bg));
        } else {
            holder.headerParent.setBackgroundColor(context.getResources().getColor(R.color.white_page_background_color));
        }

        // Registers the connection listener on every header bind so ServiceConnectionsHolder
        // reports the copy order service's connection to this adapter. A header is drawn before
        // its child row can be expanded, so this runs before any reorder click.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);

        return convertView;
    }

    /**
     * Turns the closed time string into a relative phrase such as 3 days ago. The parsed date is
     * formatted to seconds and parsed back in the default time zone, which drops milliseconds:
     * 10:15:30.750 becomes 10:15:30.000. If the reparse fails, convertedDate stays at the current
     * time.
     */
    private String getClosedDate(String closedTime) {

        Date closedDate = CommonUtils.getDate(closedTime);

        SimpleDateFormat stringToDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        stringToDateFormat.setTimeZone(TimeZone.getDefault());

        Date convertedDate = new Date();
        try {
            String convertedDateFormat = stringToDateFormat.format(closedDate);
            convertedDate = stringToDateFormat.parse(convertedDateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Anchored at the moment of binding, so the phrase is not refreshed until the row is bound
        // again.
        PrettyTime prettyTime = new PrettyTime(new Date(), Locale.getDefault());

        return prettyTime.format(convertedDate);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; the reorder button is the row's interaction point.
        return false;
    }

    /**
     * Expands an adapter into plain children of a LinearLayout. Old rows are removed, then getView
     * is called for each position with no convertView and the result is appended, so every item is
     * laid out inside the child row instead of in a nested scrolling list. A null adapter leaves
     * the layout unchanged.
     */
    private void generateOrderItemsView(ListAdapter listAdapter, LinearLayout orderItemView) {

        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();
            orderItemView.removeAllViewsInLayout();
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, orderItemView);
                orderItemView.addView(item);
            }
        }

    }

    /**
     * Shows the progress dialog first. With connectivity, it either calls the already connected
     * service or binds service 21 and leaves the call to onServiceConnected, which calls back here
     * with the stored orderId. Without connectivity it shows a no-internet alert, whose buttons
     * close the progress dialog.
     */
    private void copyOrder(String id) {
        showProgressDialog();

        if (CommonUtils.isConnectionAvailable(context)) {

            if (ServiceConnectionsHolder.getInstance().isCopyOrderServiceConnected()) {

                copyOrderService = ServiceConnectionsHolder.getInstance().getCopyOrderService();
                // A null id or a null service skips the call.
                if (copyOrderService != null && id != null) {
                    copyOrderService.setCopyOrderListener(copyOrderListener);
                    copyOrderService.copyOrder(id);
                }
            } else {
                // Bind the copy order service; the order is copied once it connects
                IncentivioAplication.getIncentivioAplicationInstance().bindService(21);
            }


        } else {
            // No internet Error
            CommonUtils.displayAlertDialog(context.getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);

        }

    }

    /**
     * Helper method to show progress dialog
     */
    private void showProgressDialog() {
        // Guarded so that repeated copyOrder calls, such as the one from onServiceConnected, reuse
        // the open dialog instead of stacking a second one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(context.getString(R.string.progress_dialog_default_message));
            // Not cancelable, so the user cannot dismiss it; the code closes it through
            // stopProgressDialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Helper method to stop the showing progress bar dialog
     */
    private void stopProgressDialog() {
        // Dismisses a showing dialog and clears the field, so the next showProgressDialog call
        // builds a new one.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Used to handle click event on reorder button.
     */
    public interface OrderHistoryAdaptorListener {

        /**
         * Callback after reorder is clicked
         *
         * @param position  Item Position
         * @param order     {@link Order} selected order object
         * @param showPopUp true when triggered from the show locations dialog event
         */
        void onReorderButtonClicked(int position, Order order, boolean showPopUp);
    }


}
