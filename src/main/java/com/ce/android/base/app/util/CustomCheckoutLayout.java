package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Checkout bar that shows the cart icon, item count and total, refreshed from OrderManager once
 * attached to a window.
 */
public class CustomCheckoutLayout extends LinearLayout
{

    public enum LayoutMode
    {
        CHECK_OUT,
        VIEW_ORDER
    }

    private LinearLayout cartLinearLayout;
    private ImageView cartImageView;
    private TextView totalCountTextView;
    private TextView viewOrderCheckoutTextView;
    private TextView totalValueTextView;
    private CharSequence viewOrderText;
    /**
     * The child order is rearranged only when setLayoutMode runs, so until then the inflated order
     * stands.
     */
    private LayoutMode layoutMode = LayoutMode.VIEW_ORDER;
    private boolean isAttachedToWindow = false;

    /**
     * This constructor is used when the class is instantiated manually at run time.
     * Inflate the checkout layout to the view.
     *
     * @param   context    A Context object containing the current context.
     */
    public CustomCheckoutLayout(Context context)
    {
        super(context);
        initializeCustomCheckoutLayout(context, null);
    }

    /**
     * This constructor is used when the class is instantiated from XML. Attributes that were declared in the
     * layout file are sent to the constructor using an AttributeSet object.
     *  @param   context    A Context object containing the current context.
     * @param   attrs        An AttributeSet object containing values from XML.
     */
    public CustomCheckoutLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initializeCustomCheckoutLayout(context, attrs);
    }

    /**
     * This method is called if the user defines a custom style in their theme
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CustomCheckoutLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeCustomCheckoutLayout(context, attrs);
    }

    /**
     * Set the layout mode of the checkout layout as Check out or View order.
     * @param layoutMode
     */
    public void setLayoutMode(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
        updateCustomCheckoutLayout();
    }

    /**
     * Perform operations specific to check out mode.
     * On check out mode, add the cart image again to the layout and change the text view to check out.
     */
    private void updateCustomCheckoutLayout() {

        if(layoutMode == LayoutMode.CHECK_OUT) {
            // Both children already have a parent, and addView throws IllegalStateException for a
            // view with a parent, so they are removed first.
            cartLinearLayout.removeAllViews();
            cartLinearLayout.addView(cartImageView);
            cartLinearLayout.addView(totalCountTextView);
            // In CHECK_OUT mode the icon comes before the count; otherwise the count comes first.
            // CHECK_OUT shows the check-out label; otherwise the inflated label is restored.
            viewOrderCheckoutTextView.setText(getResources().getText(R.string.check_out_text));
        }else {
            cartLinearLayout.removeAllViews();
            cartLinearLayout.addView(totalCountTextView);
            cartLinearLayout.addView(cartImageView);
            viewOrderCheckoutTextView.setText(viewOrderText);
        }
    }

    /**
     * Set the value of total amount.
     * @param totalAmount
     */
    public void setTotalAmount(String totalAmount) {
        // Overwritten by the OrderManager values on the next attach or updateLayout().
        totalValueTextView.setText(totalAmount);
    }

    /**
     * Set the value of item count.
     * @param itemCount
     */
    public void setItemCount(String itemCount) {
        totalCountTextView.setText(itemCount);
    }

    private void initializeCustomCheckoutLayout(Context context, AttributeSet attrs)
    {
        // Inflating with this as the root attaches the layout's views directly to this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.custom_checkout_layout, this);
        cartLinearLayout = (LinearLayout) findViewById(R.id.custom_checkout_linear_layout_cart_layout);
        totalCountTextView = (TextView) findViewById(R.id.custom_checkout_layout_total_count_text_view);
        viewOrderCheckoutTextView = (TextView) findViewById(R.id.custom_checkout_layout_view_order_checkout_text_view);
        viewOrderText = viewOrderCheckoutTextView.getText();
        totalValueTextView = (TextView) findViewById(R.id.custom_checkout_layout_total_value_text_view);
        CommonUtils.setTextViewStyle(context, totalCountTextView, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
        CommonUtils.setTextViewStyle(context, viewOrderCheckoutTextView, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
        CommonUtils.setTextViewStyle(context, totalValueTextView, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
        cartImageView = (ImageView) findViewById(R.id.custom_checkout_layout_trolley_image_view);
    }

    /**
     * Once the checkout layout is attached to the window, update the view with values from Order manager.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        updateLayoutWithValues();

    }
    /**
     * Update checkout layout with new values
     */
    public void updateLayout()
    {
        // Before attachment nothing is done, because onAttachedToWindow will pull fresh values
        // anyway.
        if (isAttachedToWindow)
        {
            updateLayoutWithValues();
        }
    }
    /**
     * Get item count and total amount from order manager and update the UI accordingly.
     */
    private void updateLayoutWithValues()
    {
        if (totalCountTextView != null)
        {
            String itemCountStr = "" + OrderManager.getOrderManagerInstance().getTotalItemCount();
            totalCountTextView.setText(itemCountStr);
        }
        if (totalValueTextView != null)
        {
            // A zero or negative total shows "$0.00". Otherwise 12.5 gives "$12.50" and 1234.567
            // gives "$1234.57", with no grouping and the default locale's decimal separator.
            String totalItemPriceString = "$0.00";
            double totalItemPrice = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();
            if (totalItemPrice > 0)
            {
                NumberFormat decFormat = new DecimalFormat("#0.00");
                totalItemPriceString = "$" + decFormat.format(totalItemPrice);
            }
            totalValueTextView.setText(totalItemPriceString);
        }
    }
}
