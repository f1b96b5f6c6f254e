/*
 * Runs the pickup-order screen: on view creation it asks the base class for order availability,
 * and the answer arrives in onCheckAvailabilityReceived, which keeps the response and may
 * preselect ASAP or a slot. Tapping the time field opens a TimePickerFragment fed either the
 * server's pickup times or store hours so slots can be generated locally. The picker reports back
 * through onTimePickerListItemCreated and onTimeSelected. Continue checks that a time was chosen
 * and hands its date to the OrdersFragmentListener. For default-pickup brands outside the
 * change-time flow, that hand-off happens by itself once availability arrives.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerHeaderItem;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerItem;
import com.ce.android.base.app.fragment.TimePickerFragment.TimePickerFragmentListener;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Must be shown via a host that also calls setOrdersFragmentListener, since continue and browse
 * only notify a non-null listener.
 */
public class OrdersPickupFragment extends OrdersBaseFragment implements TimePickerFragmentListener {

    private static final String TAG = OrdersPickupFragment.class.getSimpleName();

    // Context
    private WeakReference<Activity> activity = null;

    // Listeners
    private OrdersFragmentListener ordersFragmentListener = null;

    // UI
    private EditText pickupTimeEditText = null;

    // Values
    private OrderAvailabilityResponse orderAvailabilityResponse = null;
    /**
     * Current choice; its itemDate is null for the ASAP item, and it is forwarded unchanged to
     * onOrderMenuClicked.
     */
    private TimePickerItem selectedTimePickerItem = null;
    /**
     * Header list reported by the last picker, handed to the next picker instance when the field
     * is tapped again.
     */
    private List<TimePickerHeaderItem> timePickerHeaderItems = null;
    /**
     * True only when the brand is default-pickup and the arguments ask for it; it then blocks the
     * automatic continue in onCheckAvailabilityReceived.
     */
    private boolean isChangePickupTimeFlow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Held weakly; onCreateView and the availability callback dereference it, so they assume
        // the activity is still alive.
        this.activity = new WeakReference<Activity>(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;
        String theme = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name();

        // Compared without case, so any casing of the CARD theme name picks the card layout.
        if (theme.equalsIgnoreCase("CARD")) {
            view = inflater.inflate(R.layout.order_pickup_layout_card, container, false);
        } else {
            view = inflater.inflate(R.layout.order_pickup_layout, container, false);
        }

        TextView pickupLbl = (TextView) view.findViewById(R.id.pickupTextLbl);

        // The argument is ignored unless the brand defaults to pickup, so the flag stays false for
        // other brands.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()
                && getArguments() != null && getArguments().containsKey("intent_extra_change_pickup_time")){
            this.isChangePickupTimeFlow = getArguments().getBoolean("intent_extra_change_pickup_time", false);
        }

        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupLbl,
                TextViewTypes.LABELS);

        pickupLbl.setTypeface(pickupLbl.getTypeface(), Typeface.BOLD);

        TextView orTextView = (TextView) view.findViewById(R.id.order_pickup_or_text_view);

        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orTextView,
                TextViewTypes.BUTTON);

        pickupTimeEditText = (EditText) view.findViewById(R.id.pickupTime);

        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupTimeEditText,
                TextViewTypes.EDIT_TEXT);

        pickupTimeEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Before availability has arrived the response is null, so a tap shows the
                // not-available error instead of the picker. Example: times map empty and brand
                // not generating slots also ends here.
                if (orderAvailabilityResponse != null
                        && ((orderAvailabilityResponse.getPickupAvailableTimes() != null && orderAvailabilityResponse
                        .getPickupAvailableTimes().size() > 0)
                        || (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                        .shouldApplicationGenerateAvailableTimeSlots() && orderAvailabilityResponse
                        .getFirstAvailablePickupTime() != null))) {

                    FragmentManager fragmentManager = ((Activity) activity.get()).getFragmentManager();
                    TimePickerFragment timePickerFragment = new TimePickerFragment();
                    timePickerFragment.setOrderType(OrderType.ORDER_TYPE_PICK_UP);
                    timePickerFragment.setIsAsapSupported(orderAvailabilityResponse.isPickupAsapAvailable());
                    timePickerFragment.setIsShowTimeSlots(getStore().isShowPickupTimeSlots());
                    // Server-supplied times win; only when they are missing or empty does the
                    // picker get hours, interval, first time, off days and processing time to
                    // build slots itself.
                    if (orderAvailabilityResponse.getPickupAvailableTimes() != null
                            && orderAvailabilityResponse.getPickupAvailableTimes().size() > 0) {
                        timePickerFragment.setOrderAvailableTimes(orderAvailabilityResponse
                                .getPickupAvailableTimes());
                    } else {
                        timePickerFragment.setOrderHours(getStore().getPickupOrderHours());
                        timePickerFragment.setAvailabilityInterval(getStore().getPickupAvailabilityInterval());
                        timePickerFragment.setFirstAvailableTime(orderAvailabilityResponse
                                .getFirstAvailablePickupTime());
                        timePickerFragment.setOffDays(orderAvailabilityResponse.getPickupOffDays());
                        timePickerFragment.setProcessTime(getStore().getPickupProcessingTime());
                    }
                    if (OrdersPickupFragment.this.timePickerHeaderItems != null) {
                        timePickerFragment.setTimePickerHeaderItems(OrdersPickupFragment.this.timePickerHeaderItems);
                    }
                    if (OrdersPickupFragment.this.selectedTimePickerItem != null) {
                        timePickerFragment.setSelectedTimePickerItem(OrdersPickupFragment.this.selectedTimePickerItem);
                    }

                    // Makes this fragment the picker's target so its onTimeSelected and
                    // onTimePickerListItemCreated receive the results.
                    timePickerFragment.setTargetFragment(OrdersPickupFragment.this, 0);
                    timePickerFragment.show(fragmentManager, "time_picker_fragment_tag");
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialogType.CUSTOM_ERROR, ((Activity) activity.get())
                                    .getResources().getString(
                                            R.string.orders_pickup_not_available_error_message));
                }
            }
        });

        Button continueButton = (Button) view.findViewById(R.id.order_pickup_continue_button);

        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), continueButton,
                TextViewTypes.BUTTON);

        continueButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // isTimeValid shows its own error dialog, so a false result just stops here.
                if (isTimeValid() == true) {
                    if (ordersFragmentListener != null) {
                        ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_PICK_UP, null,
                                selectedTimePickerItem.itemDate);
                    }
                }
            }
        });

        Button browseMenuButton = (Button) view.findViewById(R.id.order_pickup_browse_menu_button);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideBrowseMenu()) {
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);
        } else {
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), browseMenuButton,
                    TextViewTypes.BUTTON);

            browseMenuButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (ordersFragmentListener != null) {
                        ordersFragmentListener.onBrowseMenuClicked();
                    }
                }
            });
        }

        // For change pickup time user must select desired time from time picker.
        if(isChangePickupTimeFlow){
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);
        }

        // The Location carries an empty provider name and zero coordinates; the reply comes back
        // asynchronously in onCheckAvailabilityReceived.
        Location location = new Location("");
        location.setLatitude(0.0);
        location.setLongitude(0.0);

        checkOrderAvailability(location);

        return view;
    }

    /**
     * Validity is judged only by the field text, which onTimeSelected fills. With no selection the
     * error dialog gets customAlertDialogListener, so OK leaves the screen; with a selection but
     * blank text it only warns.
     */
    private boolean isTimeValid() {

        boolean timeIsValid = true;

        if (pickupTimeEditText.getText().toString().trim().isEmpty()) {
            timeIsValid = false;

            if (selectedTimePickerItem == null) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.CUSTOM_ERROR, activity.get().getResources().getString(
                                R.string.orders_pickup_not_available_error_message));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null,
                        CustomAlertDialogType.CUSTOM_ERROR, activity.get().getResources()
                                .getString(R.string.order_pickup_empty_time_error_text));
            }
        }

        return timeIsValid;
    }

    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(ButtonEvent buttonEvent,
                                               CustomAlertDialogType customAlertDialogType) {

            // Ordinals are compared, so only the OK event triggers back navigation.
            if (buttonEvent.ordinal() == CustomAlertDialog.ButtonEvent.OK.ordinal()) {
                getActivity().onBackPressed();
            }
        }
    };

    public boolean getDetails() {
        boolean status = false;
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getClientID().isEmpty()) {
            status = true;
        }
        return status;
    }

    @Override
    public void onTimeSelected(TimePickerItem selectedTimePickerItem) {
        // Stored even when null, which clears the choice but leaves the previous text in the
        // field; only a non-null item updates the text and broadcasts.
        this.selectedTimePickerItem = selectedTimePickerItem;

        if (selectedTimePickerItem != null) {
            pickupTimeEditText.setText(selectedTimePickerItem.displayTitle);
            sendBroadcast();
        }
    }

    @Override
    public void onBackPressed() {
        // The same broadcast goes out on back as after a selection.
        sendBroadcast();
    }

    /*******************************************************************
     * Listener: TimePickerFragmentListener
     ******************************************************************/

    @Override
    public void onTimePickerListItemCreated(List<TimePickerHeaderItem> timePickerHeaderItems) {
        this.timePickerHeaderItems = timePickerHeaderItems;
    }

    /*******************************************************************
     * Getter/Setters
     ******************************************************************/

    public void setOrdersFragmentListener(OrdersFragmentListener ordersFragmentListener) {
        this.ordersFragmentListener = ordersFragmentListener;
    }

    /*******************************************************************
     * Abstract/Protected methods
     ******************************************************************/

    @Override
    protected void onCheckAvailabilityReceived(OrderAvailabilityResponse orderAvailabilityResponse) {

        // A null response is treated like pickup being unavailable and gets the error dialog with
        // the back-on-OK listener.
        if (orderAvailabilityResponse != null && orderAvailabilityResponse.isPickupAvailable()) {
            Log.v(TAG, "Pickup available");
            this.orderAvailabilityResponse = orderAvailabilityResponse;

            // ASAP available with slots hidden: ASAP is forced and the field's click listener is
            // removed, so the picker can no longer be opened.
            if (this.orderAvailabilityResponse.isPickupAsapAvailable()
                    && (getStore().isShowPickupTimeSlots() == false)) {
                TimePickerItem timePickerItem = new TimePickerItem();
                timePickerItem.itemDate = null;
                timePickerItem.itemTitle = activity.get().getResources()
                        .getString(R.string.time_picker_item_as_soon_as_possible_text);
                timePickerItem.displayTitle = activity.get().getResources()
                        .getString(R.string.time_picker_item_as_soon_as_possible_text);
                onTimeSelected(timePickerItem);
                pickupTimeEditText.setOnClickListener(null);
            } else if (this.orderAvailabilityResponse.isPickupAsapAvailable()
                    && (getTimeSlotCount(this.orderAvailabilityResponse.getPickupAvailableTimes()) > 1)
                    && (getStore().isPickupAsapSupported() == true)) {
                // As soon as possible is preselected when pickup ASAP is available, the store
                // supports pickup ASAP and more than one pickup slot is available.
                TimePickerItem timePickerItem = new TimePickerItem();
                // A null date marks ASAP; downstream receives null as the order time.
                timePickerItem.itemDate = null;
                timePickerItem.itemTitle = activity.get().getResources()
                        .getString(R.string.time_picker_item_as_soon_as_possible_text);
                timePickerItem.displayTitle = activity.get().getResources()
                        .getString(R.string.time_picker_item_as_soon_as_possible_text);
                onTimeSelected(timePickerItem);
            } else if ((orderAvailabilityResponse.isPickupAsapAvailable() == false)
                    && getStore().isShowPickupTimeSlots()
                    && getTimeSlotCount(this.orderAvailabilityResponse.getPickupAvailableTimes()) == 1) {
                // Exactly one slot in total across all dates, ASAP off and slots shown: that slot
                // is chosen and the field locked. Example: one date mapping to a single time gives
                // count 1; a null map gives 0 and skips this.
                onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getPickupAvailableTimes()));
                pickupTimeEditText.setOnClickListener(null);
            }

            // Auto-continue path: the screen proceeds without user input when a time can be
            // determined.
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()
                    && !this.isChangePickupTimeFlow){
                // If nothing was preselected, the first slot is taken. Otherwise isTimeValid runs,
                // which is silent when a selection exists and shows the leave-screen error when
                // none can be made.
                if(this.selectedTimePickerItem == null && orderAvailabilityResponse.getPickupAvailableTimes() != null && !orderAvailabilityResponse.getPickupAvailableTimes().isEmpty()) {
                    onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getPickupAvailableTimes()));
                    // getFirstAvailableTimeSlot may return null, in which case onTimeSelected
                    // clears the selection and the check below skips the listener.
                    pickupTimeEditText.setOnClickListener(null);
                } else {
                    isTimeValid();
                }

                if (this.ordersFragmentListener != null && this.selectedTimePickerItem != null) {
                    ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_PICK_UP, null, this.selectedTimePickerItem.itemDate);
                }
            }
        } else {
            Log.v(TAG, "Pickup not available");
            CommonUtils.displayAlertDialog(getFragmentManager(), this.customAlertDialogListener,
                    CustomAlertDialogType.CUSTOM_ERROR, activity.get().getResources()
                            .getString(R.string.orders_pickup_not_available_error_message));
        }
    }

    /**
     * Sums array lengths over every date and counts null arrays as zero. Example: two dates with 3
     * and 2 times gives 5.
     */
    private int getTimeSlotCount(Map<String, String[]> availableTimeSlots) {
        int count = 0;

        if (availableTimeSlots == null) {
            count = 0;
        } else {
            Collection<String[]> dateCollection = availableTimeSlots.values();
            Iterator<String[]> dateIterator = dateCollection.iterator();
            while (dateIterator.hasNext()) {
                String[] timeSlots = dateIterator.next();
                if (timeSlots != null) {
                    count += timeSlots.length;
                }
            }
        }

        return count;
    }

    private TimePickerItem getFirstAvailableTimeSlot(Map<String, String[]> availableTimeSlots) {

        // Only the first entry in the map's iteration order is examined; if its array is null or
        // empty, null is returned even when later dates have times.
        if (availableTimeSlots != null && availableTimeSlots.entrySet().iterator().hasNext()) {
            Entry<String, String[]> orderAvailableDate = availableTimeSlots.entrySet().iterator().next();
            if (orderAvailableDate.getValue() != null && orderAvailableDate.getValue().length > 0) {
                TimePickerItem item = new TimePickerItem();
                // A throwaway picker instance is created only to use its getDate and getItemTitle
                // helpers.
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                // The date key and first time are joined with "T" into the single string getDate
                // parses.
                Calendar orderAvailableDateTime = timePickerFragment.getDate(orderAvailableDate.getKey() + "T"
                        + orderAvailableDate.getValue()[0]);
                item.itemDate = orderAvailableDateTime;
                item.itemTitle = timePickerFragment.getItemTitle(orderAvailableDateTime);
                item.displayTitle = TimePickerFragment.getItemDisplayTitle(orderAvailableDateTime, getActivity());
                return item;
            }
        }

        return null;
    }

}
