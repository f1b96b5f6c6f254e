/*
 * Shows the details of one menu item passed in through the launching intent: a title, short and
 * long descriptions, a formatted price, and either a swipeable image slider or a default image.
 * onCreate picks a layout from the brand's app theme and looks up every view field. Only then does
 * it call setItemDetails, which needs those fields set and calls initializeImageSlider when the
 * item has images. Closing by the button, the back key or finish always ends in finish, which adds
 * the back transition animation.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class BrandMenuItemDetailActivity extends Activity {

    // UI References
    private TextView itemTitleTextView;
    private TextView itemShortDescriptionTextView;
    private TextView itemLongDescriptionTextView;
    private TextView itemPriceTextView;
    private ViewPager imageSliderViewPager;
    private ScrollView scrollView;
    private CirclePageIndicator imageSliderCirclePageIndicator;
    private LinearLayout loadingLinearLayout;
    /**
     * Shown instead of imageSliderLayout when the first display info has no medium images; the two
     * layouts are always switched together, so only one of them is visible.
     */
    private RelativeLayout defaultImage;
    private RelativeLayout imageSliderLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme enum's name is compared ignoring case, so only the CARD theme gets the card
        // layout and every other theme gets the plain one; both layouts must define the view ids
        // looked up below.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            setContentView(R.layout.view_item_layout_card);
        } else {
            setContentView(R.layout.view_item_layout);
        }

        // getActionBar returns null when the window has no action bar, so it is checked before
        // hiding.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // The item arrives as a Parcelable under this key; if the extra is missing the item is
        // null, and setItemDetails then leaves every view as the layout defines it.
        Item detailItem = getIntent().getParcelableExtra("intent_extra_store_selected_group_item");

        itemTitleTextView = (TextView) findViewById(R.id.item_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        ImageButton closeButton = (ImageButton) findViewById(R.id.view_item_dialog_back_button);

        // Closing goes through finish so the back transition is applied.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BrandMenuItemDetailActivity.this.finish();
            }
        });

        itemLongDescriptionTextView = (TextView) findViewById(R.id.item_long_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemLongDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        itemShortDescriptionTextView = (TextView) findViewById(R.id.item_short_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemShortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        itemPriceTextView = (TextView) findViewById(R.id.item_price);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);
        imageSliderViewPager = (ViewPager) findViewById(R.id.view_item_layout_image_pager);
        imageSliderCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.view_item_layout_image_swipe_indicator);
        scrollView = (ScrollView) findViewById(R.id.add_order_scroll);
        loadingLinearLayout = (LinearLayout) findViewById(R.id.view_item_loading_layout);
        defaultImage = (RelativeLayout) findViewById(R.id.item_detail_default_image);
        imageSliderLayout = (RelativeLayout) findViewById(R.id.item_detail_image_slider_layout);

        // Setting item details using item object
        setItemDetails(detailItem);

        LinearLayout mainLinearLayout = (LinearLayout) findViewById(R.id.view_item_layout_main);
        CommonUtils.setupSurface(mainLinearLayout, BrandMenuItemDetailActivity.this);

    }

    /**
     * Display item details in UI
     *
     * @param detailItem item which is selected
     */
    private void setItemDetails(Item detailItem) {
        if (detailItem != null) {
            // Only the first DisplayInfo entry is used; a null list, an empty list or a null first
            // entry leaves the text and image views untouched, but the price below is still set.
            if (detailItem.getDisplayInfo() != null && detailItem.getDisplayInfo().size() > 0 && detailItem.getDisplayInfo().get(0) != null) {
                DisplayInfo displayInfo = detailItem.getDisplayInfo().get(0);
                itemTitleTextView.setText(displayInfo.getTitle());
                itemShortDescriptionTextView.setText(displayInfo.getShortDescription());
                itemLongDescriptionTextView.setText(displayInfo.getLongDescription());
                if (displayInfo.getMediumImage() != null && displayInfo.getMediumImage().size() > 0) {
                    defaultImage.setVisibility(View.GONE);
                    imageSliderLayout.setVisibility(View.VISIBLE);
                    initializeImageSlider(displayInfo.getMediumImage());
                } else {
                    defaultImage.setVisibility(View.VISIBLE);
                    imageSliderLayout.setVisibility(View.GONE);
                }

            }
            // A zero or negative price falls through to this default.
            String setItemPrice = "$0.00";
            if (detailItem.getPrice() > 0) {

                // The stored price is divided by 1000 and formatted with at least one integer
                // digit and exactly two decimals; for example, 12500 becomes 12.5 and is shown as
                // "$12.50".
                double price = detailItem.getPrice() / 1000.0;

                NumberFormat formatter = new DecimalFormat("#0.00");
                setItemPrice = "$" + formatter.format(price);
            }

            //Setting item price
            itemPriceTextView.setText(setItemPrice);
            // The scroll view itself takes focus ahead of its children, so no child view gets the
            // first focus.
            scrollView.setFocusableInTouchMode(true);
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    }

    /**
     * This method initializes item image slider which is displayed in the Item detail screen
     *
     * @param mediumImages list of item images to be displayed.
     */
    private void initializeImageSlider(List<String> mediumImages) {
        ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(this, mediumImages);
        imageSliderViewPager.setAdapter(imageSliderAdapter);
        // The dot radius is 5 dp converted to pixels; for example, 10 px at a density of 2.0.
        final float density = getResources().getDisplayMetrics().density;
        imageSliderCirclePageIndicator.setRadius(5 * density);
        // Only called with a non-empty list; a single image has no other page to swipe to, so the
        // dots are hidden and the indicator is not attached, while two or more images attach it to
        // track the pager.
        if (mediumImages.size() == 1) {
            imageSliderCirclePageIndicator.setVisibility(View.GONE);
        } else {
            imageSliderCirclePageIndicator.setVisibility(View.VISIBLE);
            imageSliderCirclePageIndicator.setViewPager(imageSliderViewPager);
        }
        // The loading overlay is hidden 2000 ms later; the Handler is created on the UI thread
        // during onCreate, so the runnable runs on that thread's looper.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                loadingLinearLayout.setVisibility(View.GONE);
            }
        }, 2000);

    }


    /**
     * Back is routed through finish so the same back transition plays as for the close button.
     */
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
