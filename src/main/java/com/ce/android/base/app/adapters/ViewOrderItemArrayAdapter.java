/*
 * Binds each cart order item to a row showing its title, image, price, quantity, an
 * applied-discount line and a stacked list of its options and nested sub-options. An option or
 * sub-option with a positive price gets a "(+x.xx)" surcharge. Money values from the item are
 * divided by 1000 and shown with two decimals. The row layout and the no-image fallback both
 * depend on whether the brand's app theme is named CARD. Remove, edit and instructions taps go to
 * a listener set through setViewOrderItemAdapterListener, and taps made before one is set are
 * ignored.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ViewOrderItemArrayAdapter extends ArrayAdapter<OrderItem> {

    private Context context;
    /**
     * Stays null until set, and every click handler checks it, so rows still work without a
     * listener.
     */
    private ViewOrderItemAdapterListener viewOrderItemAdapterListener = null;
    /**
     * getCount and getItem read this field directly instead of the superclass's storage.
     */
    private List<OrderItem> orderItems;
    /**
     * Longest option text kept before it is cut and "... " is appended. The price suffix is added
     * after the cut, so it is never truncated. For example, a 60-character line keeps its first 50
     * characters.
     */
    private int subListItemLength = 50;

    public ViewOrderItemArrayAdapter(Context context, List<OrderItem> orderItems) {

        // Resource id 0 is passed because getView inflates its own layouts and never uses the
        // superclass's default row view.
        super(context, 0, orderItems);
        this.context = context;
        this.orderItems = orderItems;

    }

    public void setViewOrderItemAdapterListener(
            ViewOrderItemAdapterListener viewOrderItemAdapterListener) {
        this.viewOrderItemAdapterListener = viewOrderItemAdapterListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final OrderItem orderItem = getItem(position);

        // A recycled row is reused as is, so the CARD-theme layout choice is made only when a new
        // row is created.
        if (convertView == null) {
            if (IncentivioAplication
                .getIncentivioAplicationInstance()
                .getBrand()
                .getAppTheme()
                .name()
                .equalsIgnoreCase("CARD"))
                convertView =
                        LayoutInflater.from(context).inflate(R.layout.order_cart_order_item_card,
                            parent, false);
            else
                convertView =
                        LayoutInflater.from(context)
                            .inflate(R.layout.order_cart_order_item, parent, false);
        }

        ImageView itemImage = (ImageView) convertView.findViewById(R.id.item_image);

        View divider = (View) convertView.findViewById(R.id.divider);
        RelativeLayout discountLayout =
                (RelativeLayout) convertView.findViewById(R.id.applied_offer_layout);
        TextView discountTitle = (TextView) convertView.findViewById(R.id.applied_offer_item_title);
        CommonUtils.setTextViewStyle(context, discountTitle, TextViewUtils.TextViewTypes.LABELS);
        TextView discountPrice = (TextView) convertView.findViewById(R.id.reduced_price);
        CommonUtils.setTextViewStyle(context, discountPrice, TextViewUtils.TextViewTypes.PRICE);

        // Only the first discount is shown. When it is present, the discount row replaces the
        // divider; otherwise the divider is shown and the discount row is hidden. Both branches
        // set both visibilities because recycled rows may carry either state.
        if (orderItem.getItemDiscounts() != null && !orderItem.getItemDiscounts().isEmpty()
            && orderItem.getItemDiscounts().get(0) != null) {
            discountTitle.setText(((OrderDiscount) orderItem.getItemDiscounts().get(0)).getDescription());

            if (orderItem.getItemTotal() != null) {
                // The applied discount is divided by 1000 and formatted as "#0.00" in parentheses,
                // so 2500 becomes "($2.50)". With no item total the text is cleared, so a recycled
                // row keeps no stale amount.
                double discountAmount = (orderItem.getItemTotal().getAppliedDiscount() / 1000d);
                NumberFormat formatDiscountAmount = new DecimalFormat("#0.00");

                discountPrice.setText("($" + formatDiscountAmount.format(discountAmount) + ")");
            } else {
                discountPrice.setText("");
            }

            discountLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        } else {
            discountLayout.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }


        DisplayInfo displayInfoList = orderItem.getDisplayInfo();

        // The first small image entry is turned into a full URI by CommonUtils.generateImageUri,
        // and the image loader then fills the view asynchronously.
        if (displayInfoList != null
            && displayInfoList.getSmallImage() != null
            && displayInfoList.getSmallImage().size() > 0
            && displayInfoList.getSmallImage().get(0) != null) {

            itemImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(
                CommonUtils.generateImageUri((String) displayInfoList.getSmallImage().get(0)), itemImage);

        } else {

            // With no image, card-themed rows hide the image view and other themes show the
            // launcher icon instead. Visibility is set on every path because rows are recycled.
            if (IncentivioAplication
                .getIncentivioAplicationInstance()
                .getBrand()
                .getAppTheme()
                .name()
                .equalsIgnoreCase("CARD")) {
                itemImage.setVisibility(View.GONE);
            } else {
                itemImage.setVisibility(View.VISIBLE);
                itemImage.setImageResource(R.drawable.ic_launcher);
            }
        }


        TextView titleTextView = (TextView) convertView.findViewById(R.id.order_cart_order_item_title);
        CommonUtils.setTextViewStyle(context, titleTextView, TextViewUtils.TextViewTypes.TITLE);
        // Capitalisation follows a global setting from CommonUtils rather than the layout.
        titleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        titleTextView.setText(displayInfoList != null ? displayInfoList.getTitle() : "");

        ScrollView subItemsScrollView =
            (ScrollView) convertView.findViewById(R.id.order_item_sub_scroll_view);
        // Keep the parent list from taking over touches so the sub-item list can scroll
        subItemsScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the scroll view's own handling, so it still
                // scrolls.
                return false;
            }
        });

        LinearLayout subItems = (LinearLayout) convertView.findViewById(R.id.order_item_sub_list);
        // Cleared first because a recycled row still holds the option lines of the item it showed
        // before.
        subItems.removeAllViews();

        double itemPrice;
        TextView orderItemPrice = (TextView) convertView.findViewById(R.id.item_price);

        // The pre-discount subtotal is used when it is positive; otherwise the unit price is used.
        // For example, a subtotal of 15000 shows "$15.00". String.format uses the device locale,
        // so the decimal mark can vary.
        if ( orderItem.getItemTotal() != null
            && orderItem.getItemTotal().getPreDiscountSubtotal() > 0 )
            itemPrice = orderItem.getItemTotal().getPreDiscountSubtotal() / 1000d;
        else
            itemPrice = orderItem.getUnitPrice() / 1000d;

        CommonUtils.setTextViewStyle(context, orderItemPrice, TextViewUtils.TextViewTypes.PRICE);
        orderItemPrice.setText("$"
            + String.format(Locale.getDefault(), "%.2f", itemPrice));

        TextView quantity = (TextView) convertView.findViewById(R.id.lbl_quantity);
        CommonUtils.setTextViewStyle(context, quantity, TextViewUtils.TextViewTypes.LABELS);
        quantity.setText(String.valueOf(orderItem.getQuantity()));

        ImageView removeItem = (ImageView) convertView.findViewById(R.id.img_remove);
        // Each bind installs new listeners that capture this row's orderItem. This replaces
        // handlers left by whatever item a recycled row showed before.
        removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewOrderItemAdapterListener != null)
                    viewOrderItemAdapterListener.onDeleteButtonClicked(orderItem);
            }
        });

        TextView edit = (TextView) convertView.findViewById(R.id.lbl_edit);
        CommonUtils.setTextViewStyle(context, edit, TextViewUtils.TextViewTypes.LABELS);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewOrderItemAdapterListener != null)
                    viewOrderItemAdapterListener.onEditButtonClicked(orderItem);
            }
        });

        TextView instructions = (TextView) convertView.findViewById(R.id.lbl_instructions);
        CommonUtils.setTextViewStyle(context, instructions, TextViewUtils.TextViewTypes.LABELS);
        instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewOrderItemAdapterListener != null)
                    viewOrderItemAdapterListener.onInstructionsClicked(orderItem);
            }
        });

        // Each option becomes one or more lines. An option with its own sub-options gets one line
        // per sub-option, and an option without sub-options gets a single "- <option>" line priced
        // from itself.
        if (orderItem.getOptions() != null) {
            ArrayList<OrderSubItem> subItemArrayList = (ArrayList<OrderSubItem>) orderItem.getOptions();
            int subItemSize = subItemArrayList.size();
            for (int i = 0; i < subItemSize; i++) {
                OrderSubItem orderSubItem = subItemArrayList.get(i);
                String subItemString = "- " + orderSubItem.getDisplayInfoTitle();
                String subItemPrice = "";

                if (orderSubItem.getOptions() != null && orderSubItem.getOptions().size() > 0) {
                    for (OrderSubItem orderSubOptionItem : orderSubItem.getOptions()) {
                        // The line text is rebuilt for each sub-option, so each line reads "-
                        // <sub-option> <option>" and carries only that sub-option's name.
                        subItemString = "- " + orderSubOptionItem.getDisplayInfoTitle() +" " + orderSubItem.getDisplayInfoTitle();
                        subItemPrice = "";
                        // The sub-option's price is used when positive, otherwise the parent
                        // option's price. For example, a sub-option at 0 under an option at 750
                        // gives " (+0.75)", and both at zero leave no suffix.
                        if (orderSubOptionItem.getUnitPrice() > 0) {
                            double modifierPrice = orderSubOptionItem.getUnitPrice() / 1000d;
                            NumberFormat formatModifierPrice = new DecimalFormat("#0.00");
                            String modifierPriceFormat = formatModifierPrice.format(modifierPrice);
                            subItemPrice = " (+" + modifierPriceFormat + ")";
                        } else if (orderSubItem.getUnitPrice() > 0) {
                            double subItemModifierPrice = orderSubItem.getUnitPrice() / 1000d;
                            NumberFormat formatSubItemModifierPrice = new DecimalFormat("#0.00");
                            String subItemModifierPriceFormat = formatSubItemModifierPrice.format(subItemModifierPrice);
                            subItemPrice = " (+" + subItemModifierPriceFormat + ")";
                        }

                        TextView subItemTextView = new TextView(context);
                        subItemTextView.setEllipsize(TextUtils.TruncateAt.END);
                        subItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            context.getResources().getInteger(
                                R.integer.view_cart_item_toppings_text_size));
                        // Text longer than subListItemLength is cut to that many characters, then
                        // "... " and the price suffix are appended. Shorter text gets a space and
                        // then the suffix.
                        if (subItemString.length() > subListItemLength)
                            subItemTextView
                                .setText(subItemString.substring(0, subListItemLength) + "... " + subItemPrice);
                        else
                            subItemTextView.setText(subItemString + " " + subItemPrice);
                        subItemTextView.setTextColor(context.getResources().getColor(
                            R.color.sub_text_color));
                        // Nested sub-option lines use the LABELS style, while plain option lines
                        // below use SHORT_DESCRIPTION.
                        CommonUtils
                            .setTextViewStyle(context, subItemTextView, TextViewUtils.TextViewTypes.LABELS);
                        subItems.addView(subItemTextView);
                    }
                } else {
                    if (orderSubItem.getUnitPrice() > 0) {
                        double modifierPrice = orderSubItem.getUnitPrice() / 1000d;
                        NumberFormat formatModifierPrice = new DecimalFormat("#0.00");
                        String modifierPriceFormat = formatModifierPrice.format(modifierPrice);
                        subItemPrice = " (+" + modifierPriceFormat + ")";
                    }

                    TextView subItemTextView = new TextView(context);
                    subItemTextView.setEllipsize(TextUtils.TruncateAt.END);
                    subItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.view_cart_item_toppings_text_size));
                    if (subItemString.length() > subListItemLength)
                        subItemTextView.setText(subItemString.substring(0, subListItemLength) + "... " + subItemPrice);
                    else
                        subItemTextView.setText(subItemString + " " + subItemPrice);
                    subItemTextView.setTextColor(context.getResources().getColor(R.color.sub_text_color));
                    CommonUtils.setTextViewStyle(context, subItemTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    subItems.addView(subItemTextView);
                }

            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Count and items come from the list given at construction, so changes to that list appear
        // only after notifyDataSetChanged.
        return this.orderItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are removed from the cart.
        return position;
    }

    @Override
    public OrderItem getItem(int position) {
        return this.orderItems.get(position);
    }

    /**
     * Callbacks for the three row actions. Each one receives the OrderItem bound to the tapped
     * row.
     */
    public interface ViewOrderItemAdapterListener {

        void onEditButtonClicked(OrderItem orderItem);

        void onDeleteButtonClicked(OrderItem orderItem);

        void onInstructionsClicked(OrderItem orderItem);
    }
}
