/*
 * Shows the screen that confirms a placed order, filling its labels from the shared OrderManager
 * singleton and the application's brand settings. onCreate picks a layout by app theme and then
 * builds the status and ready-time text. The order type chooses pickup or delivery wording, and
 * whether an order number exists chooses between two message formats. The ready time is the
 * confirmed fulfill time or, when that is empty, the requested one; getItemDisplayTitle turns it
 * into date or time text and orderReadyDateFormat may reorder the date. The done and close buttons
 * both clear the OrderManager and move to the main or starter screen.
 */
package com.ce.android.base.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Activity to show Order Confirmation screen.
 */
public class OrderConfirmationActivity extends Activity {

    private static final String TAG = OrderConfirmationActivity.class.getSimpleName();
    /**
     * Read once when the activity object is built, before onCreate runs, so later changes to the
     * OrderManager order type do not reach this screen, and closeConfirmationScreen clearing the
     * manager leaves this field as it was.
     */
    private OrdersBaseFragment.OrderType orderType = OrderManager.getOrderManagerInstance().getOrderType();

    /**
     * Checks whether the given date is today.
     *
     * @param dateSelected
     * @return boolean
     */
    private boolean isToday(Calendar dateSelected) {
        // A null date gives false. Both calendars are cut to midnight, so only the calendar day
        // decides the result.
        boolean result = false;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        if (dateSelected != null) {
            // Cloned so that zeroing the time fields does not change the caller's calendar.
            Calendar selectedDate = (Calendar) dateSelected.clone();
            selectedDate.set(Calendar.HOUR_OF_DAY, 0);
            selectedDate.set(Calendar.MINUTE, 0);
            selectedDate.set(Calendar.SECOND, 0);
            selectedDate.set(Calendar.MILLISECOND, 0);
            // Calendar.equals also compares settings such as the time zone, so a calendar in
            // another zone is not equal even when it falls on the same day.
            result = selectedDate.equals(today);
        }

        return result;
    }

    /**
     * Returns the formatted date or time, or the as-soon-as-possible text when no date is given.
     *
     * @param displayDate
     * @param displayTime
     * @return String
     */
    private String getItemDisplayTitle(String displayDate, boolean displayTime) {
        String title;

        // A null or empty timestamp means no time was chosen, so the as-soon-as-possible text is
        // returned whether date or time was asked for.
        if (displayDate != null && !displayDate.equals("")) {
            SimpleDateFormat displaySimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Calendar displayDateTime = Calendar.getInstance();

            try {
                displayDateTime.setTime(displaySimpleDateFormat.parse(displayDate));
            } catch (ParseException e) {
                // If parsing fails, the calendar keeps the current moment, so the current date or
                // time is shown instead.
                e.printStackTrace();
            }

            // For an input whose time part is 14:05:00, the time format gives "2:05 PM". The date
            // format gives day, short month name and year joined by hyphens, which
            // orderReadyDateFormat splits on.
            SimpleDateFormat date = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);

            if (displayTime) {
                title = time.format(displayDateTime.getTime());
            } else {
                title = date.format(displayDateTime.getTime());
            }
        } else {
            title = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
        }

        return title;
    }

    /**
     * Life cycle callback - onCreate.
     *
     * @param savedInstanceState
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Setting the content view */
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            // The brand's app theme named CARD gets its own layout; both layouts must hold the
            // same view ids used below.
            setContentView(R.layout.activity_order_confirmation_card);
        } else {
            setContentView(R.layout.activity_order_confirmation);
        }

        /* hide action bar*/
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        /* Setting action bar title */
        TextView orderConfirmTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(this, orderConfirmTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

        /* Setting up the text view */
        TextView orderStatusLbl = (TextView) findViewById(R.id.activity_order_confirmation_order_status_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderStatusLbl,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        // Default status text; in the pickup-location branch it is replaced by a pickup or
        // delivery status once a ready time exists.
        orderStatusLbl.setText(getString(R.string.order_status_text));

        TextView orderInfoLbl = (TextView) findViewById(R.id.activity_order_confirmation_order_collection_info_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderInfoLbl,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        TextView orderReadyTimeLbl = (TextView) findViewById(R.id.activity_order_confirmation_order_ready_time_text_view);
        TextView orderDateAndTime = (TextView) findViewById(R.id.activity_order_confirmation_date_and_time);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderReadyTimeLbl,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getApplicationContext(), orderDateAndTime,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        // Delivery orders hide the collection info, and pickup orders without an order number swap
        // in the text that does not mention one.
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
            orderInfoLbl.setVisibility(View.GONE);
        } else {
            orderInfoLbl.setVisibility(View.VISIBLE);
            if (OrderManager.getOrderManagerInstance().getOrderNumber() == null) {
                orderInfoLbl.setText(R.string.order_collect_info_text_without_order_number);
            }
        }

        // The brand flag chooses between one full message naming the store or delivery, and a
        // short label with the date shown in a separate view.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowPickupLocationInOrderConfirmation()) {
            String orderInfoText = "";
            /* order ready time */
            if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {

                // The confirmed fulfill time is preferred; an empty or null value falls back to
                // the requested time.
                String orderReadyTime = OrderManager.getOrderManagerInstance()
                        .getOrderFulfillTime();

                if (orderReadyTime == null || orderReadyTime.equals("")) {
                    orderReadyTime = OrderManager.getOrderManagerInstance()
                            .getRequestedFulFillTime();
                }

                // Format arguments run order number, date, then time; the variant without a number
                // drops only the first argument.
                if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
                        orderInfoText += String.format(getResources().getString(R.string.order_delivery_time_message_text),
                                OrderManager.getOrderManagerInstance().getOrderNumber(),
                                orderReadyDateFormat(getItemDisplayTitle(orderReadyTime, false)),
                                getItemDisplayTitle(orderReadyTime, true));
                    } else {
                        orderInfoText += String.format(getResources().getString(R.string.order_delivery_time_message_text_without_order_number),
                                orderReadyDateFormat(getItemDisplayTitle(orderReadyTime, false)),
                                getItemDisplayTitle(orderReadyTime, true));
                    }

                    orderStatusLbl.setText(getString(R.string.order_deliver_status));
                } else {
                    if (OrderManager.getOrderManagerInstance().getOrderNumber() != null) {
                        // The pickup message also takes the selected store's title, placed between
                        // the order number and the date.
                        orderInfoText += String.format(getResources().getString(R.string.order_pickup_time_message_text),
                                OrderManager.getOrderManagerInstance().getOrderNumber(),
                                OrderManager.getOrderManagerInstance().getSelectedStore().getTitle(),
                                orderReadyDateFormat(getItemDisplayTitle(orderReadyTime, false)),
                                getItemDisplayTitle(orderReadyTime, true));
                    } else {
                        orderInfoText += String.format(getResources().getString(R.string.order_pickup_time_message_text_without_order_number),
                                OrderManager.getOrderManagerInstance().getSelectedStore().getTitle(),
                                orderReadyDateFormat(getItemDisplayTitle(orderReadyTime, false)),
                                getItemDisplayTitle(orderReadyTime, true));
                    }
                    orderStatusLbl.setText(getString(R.string.order_pickup_status));
                }

                // Parsed as HTML, so the message string resources may carry markup such as bold
                // text.
                orderReadyTimeLbl.setText(Html.fromHtml(orderInfoText));
            }
        } else {
            /* order ready time */
            if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {
                String orderReadyTime = OrderManager.getOrderManagerInstance()
                        .getOrderFulfillTime();

                if (orderReadyTime == null || orderReadyTime.equals("")) {
                    orderReadyTime = OrderManager.getOrderManagerInstance()
                            .getRequestedFulFillTime();
                }

                // Delivery uses the same two messages as the other branch, chosen by whether an
                // order number exists.
                if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY && OrderManager.getOrderManagerInstance().getOrderNumber() == null) {
                    orderReadyTimeLbl.setText(Html.fromHtml(String.format(getResources().getString(R.string.order_delivery_time_message_text_without_order_number),
                            orderReadyDateFormat(getItemDisplayTitle(orderReadyTime, false)),
                            getItemDisplayTitle(orderReadyTime, true))));
                } else if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    orderReadyTimeLbl.setText(Html.fromHtml(String.format(getResources().getString(R.string.order_delivery_time_message_text),
                            OrderManager.getOrderManagerInstance().getOrderNumber(),
                            orderReadyDateFormat(getItemDisplayTitle(orderReadyTime, false)),
                            getItemDisplayTitle(orderReadyTime, true))));
                } else {
                    // Pickup gets only a fixed label here; the date goes into orderDateAndTime
                    // below.
                    orderReadyTimeLbl.setText(getResources().getString(R.string.order_ready_time_text));
                }

                // Without the pickup-location option only the date part is shown below the label.
                orderDateAndTime.setText(getItemDisplayTitle(orderReadyTime, false));

                orderDateAndTime.setVisibility(View.VISIBLE);
            }
        }

        /* Setting up the button */
        Button doneBtn = (Button) findViewById(R.id.activity_order_confirmation_done_button);
        CommonUtils.setTextViewStyle(this, doneBtn, TextViewUtils.TextViewTypes.BUTTON);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Done Button Clicked.");
                // closeConfirmationScreen finishes the activity, but the rest of this handler
                // still runs, so the refresh_request broadcast is sent afterwards to local
                // receivers.
                closeConfirmationScreen();

                Intent broadcastInboxCount = new Intent().setAction("refresh_request");
                LocalBroadcastManager.getInstance(OrderConfirmationActivity.this).sendBroadcast(broadcastInboxCount);
            }
        });

        ImageButton closeBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Close Button Clicked.");

                // Unlike the done button, the close button sends no refresh broadcast.
                closeConfirmationScreen();
            }
        });
    }

    /**
     * Clears the instance and navigates to starter activity.
     */
    private void closeConfirmationScreen() {
        /*closing order confirmation screen*/
        OrderManager.getOrderManagerInstance().clearInstance();
        // clearInstance runs before navigation, so the next screen is started after the order
        // state has been reset.
        goToStarterActivity();
    }

    /**
     * Navigates to the main activity or the starter activity.
     */
    private void goToStarterActivity() {
        // Brands with a configurable store return to MainActivity; others return to
        // StarterActivity.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isConfigurableStoreAvailable()) {
            Intent ordersIntent = new Intent(this, MainActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity in the task and removes
            // the screens above it, delivering this intent through onNewIntent.
            ordersIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(ordersIntent);
        } else {
            Intent i = new Intent(this, StarterActivity.class);
            // CLEAR_TOP alone removes the screens above StarterActivity; without SINGLE_TOP that
            // instance is recreated.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        // This screen is finished too, so it does not stay behind the newly started one.
        finish();
    }

    private String orderReadyDateFormat(String Date) {
        // Only when the brand flag is set, a date shaped DD-MMM-YYYY is split on hyphens and
        // rebuilt as "MMM - DD", dropping the year. One hyphen is enough: "A-B" becomes "B - A".
        // Text without a hyphen is returned unchanged.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderReadyDateFormat()) {
            String[] str = Date.split("-");
            if (str.length > 1) {
                Date = str[1] + " - " + str[0];
            }
        }
        return Date;
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start from this screen, including those in goToStarterActivity, plays the upward
        // transition.
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Life cycle callback - onBackPressed.
     */
    @Override
    public void onBackPressed() {
        // Back only finishes; unlike the two buttons, it neither clears the OrderManager nor opens
        // another screen.
        finish();
    }

    /**
     * Finishes the activity with the back transition animation.
     */
    @Override
    public void finish() {
        super.finish();
        // The back transition is applied after super.finish, for every way this screen closes.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
