/*
 * Runs the delivery-order screen, where the user picks an address from Google Places autocomplete
 * suggestions and a delivery time, then continues to the menu. Picking a suggestion requests that
 * place by id; the place's coordinates and the suggestion's full text then go to a background
 * geocoder task, which builds an SDK Address and then calls checkOrderAvailability.
 * onCheckAvailabilityReceived takes an OrderAvailabilityResponse and may preset the time field.
 * The validation flags are set by isAddressValid and read by the time-field and continue-button
 * handlers to choose which error dialog to show. The GoogleApiClient is built in onCreate, before
 * the view exists, and is connected only between onStart and onStop.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.AddressAutocompleteAdapter;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerHeaderItem;
import com.ce.android.base.app.adapters.TimePickerAdaptor.TimePickerItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements the picker listener so that a TimePickerFragment targeting this fragment can report
 * the chosen item through onTimeSelected and its built header list through
 * onTimePickerListItemCreated.
 */
public class OrdersDeliveryFragment extends OrdersBaseFragment implements TimePickerFragment.TimePickerFragmentListener {

    private static final String TAG = OrdersDeliveryFragment.class.getSimpleName();
    private AutoCompleteTextView addressAutoCompleteTextView = null;
    private EditText aptOrSuiteEditText = null;
    private EditText deliveryTimeEditText = null;
    private AddressAutocompleteAdapter addressAutocompleteAdapter = null;
    private GoogleApiClient googleApiClient = null;
    private OrdersBaseFragment.OrdersFragmentListener ordersFragmentListener = null;
    /**
     * Starts true, so validation does not report out-of-distance before any availability response
     * arrives; onCheckAvailabilityReceived is the only place that sets it.
     */
    private boolean isInDeliveryDistance = true;
    /**
     * Written by isAddressValid and read by the click handlers to pick the empty-address message.
     */
    private boolean addressIsEmpty = false;
    /**
     * Starts true and is cleared when the text before the first comma has no digit; it is set back
     * to true only by the later branches of isAddressValid.
     */
    private boolean addressHasStreetNumber = true;
    /**
     * Set true only when geocoding yields an Address; isAddressValid clears it when the address
     * text becomes blank.
     */
    private boolean addressIsReceived = false;
    /**
     * Registered in onCreate; on failure it only logs and shows a toast, and no reconnect is
     * attempted here.
     */
    private GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.v(TAG, "[GoogleApiClient.OnConnectionFailedListener] Connection Failed:" + connectionResult.toString());
            Toast.makeText(getActivity(), getString(R.string.toast_google_api_client_failed_message), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Full text of the last chosen suggestion; it is given to the geocoder task and saved to
     * OrderManager once an address is received.
     */
    private String fullAddress = null;
    /**
     * Geocoded address; it stays null until a lookup succeeds, and the continue button requires it
     * to be non-null.
     */
    private Address address = null;
    /**
     * Coordinates of the last fetched place; set in the place callback before the geocoder task
     * starts, so onAddressReceived can read it.
     */
    private LatLng latLng = null;
    /**
     * Set from the fragment arguments in onCreateView and used only to hide the browse-menu button
     * and its divider.
     */
    private boolean isChangePickupTimeFlow = false;
    /**
     * Called from onPostExecute on the UI thread, and only with a non-null address. It marks the
     * address as received, keeps it, saves fullAddress, and then asks for availability at latLng.
     */
    private RetrieveAddressFromLatLng.RetrieveAddressFromLatLngListener retrieveAddressFromLatLngListener = new RetrieveAddressFromLatLng.RetrieveAddressFromLatLngListener() {
        @Override
        public void onAddressReceived(Address address) {
            Log.v(TAG, "Address Received:" + address);
            addressIsReceived = true;
            OrdersDeliveryFragment.this.address = address;
            OrderManager.getOrderManagerInstance().setFullAddress(fullAddress);
            // The empty provider name is enough here, because the Location only carries the
            // latitude and longitude.
            Location location = new Location("");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            checkOrderAvailability(location);
        }
    };
    /**
     * On a failed query it releases the buffer and returns, so the address, latLng and flags keep
     * their earlier values. On success it records the first place's coordinates and starts
     * geocoding with the suggestion's full text.
     */
    private ResultCallback<PlaceBuffer> updatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Only the first place is read, since the lookup was made with a single place id.
            final Place place = places.get(0);
            Log.i(TAG, "Place details received: " + place.getName());
            Log.i(TAG, "Place details: " + place.getId() + "," + place.getAddress() + "," + place.getPhoneNumber() + "," + place.getWebsiteUri());
            latLng = place.getLatLng();
            Log.i(TAG, "Place Lat: " + latLng.latitude + ",Long:" + latLng.longitude);
            new RetrieveAddressFromLatLng(getActivity(), latLng, fullAddress, retrieveAddressFromLatLngListener).execute();
            // The buffer is released last, after its Place data has been read, because data from a
            // released buffer must not be used.
            places.release();
        }
    };
    /**
     * Stores the suggestion's full text before the asynchronous place lookup, because the place
     * callback hands fullAddress to the geocoder task.
     */
    private AdapterView.OnItemClickListener addressAutoCompleteOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final AutocompletePrediction item = addressAutocompleteAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);
            // Passing null as the style span gives the plain text without highlighting.
            fullAddress = item.getFullText(null).toString();
            Log.i(TAG, "Autocomplete item selected [PrimaryText]: " + primaryText + "::[FullText]:" + fullAddress);
            //Fetch the Place details of the place selected
            final PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(googleApiClient, placeId);
            // The place details arrive later in updatePlaceDetailsCallback, not inside this click.
            placeResult.setResultCallback(updatePlaceDetailsCallback);
            Log.i(TAG, "Called getPlaceById to get Place details for " + placeId);
            CommonUtils.hideSoftKeyboard(getActivity());
        }
    };
    /**
     * Set only by an in-distance response; while it is null, the time field shows an error instead
     * of opening the picker.
     */
    private OrderAvailabilityResponse orderAvailabilityResponse = null;
    /**
     * The chosen time. An item created for ASAP in this class has a null itemDate, and that null
     * is what the continue button passes on.
     */
    TimePickerItem selectedTimePickerItem;
    /**
     * Header items cached from the picker, so that reopening the picker reuses them.
     */
    private List<TimePickerHeaderItem> timePickerHeaderItems = null;

    /**
     * Both delivery-available and within-distance must be true; otherwise the distance flag is
     * cleared and an error is shown. On success, ASAP is selected and the picker disabled when the
     * store hides slots. If the store shows slots, ASAP is preselected when there is more than one
     * slot and the store supports ASAP, or the single slot is selected and the picker disabled
     * when ASAP is off. Any other case leaves the field alone.
     */
    @Override
    protected void onCheckAvailabilityReceived(OrderAvailabilityResponse orderAvailabilityResponse) {
        if (orderAvailabilityResponse.isDeliveryAvailable() && orderAvailabilityResponse.isWithinDeliveryDistance()) {
            Log.v(TAG, "In the delivery Distance.");
            isInDeliveryDistance = true;
            this.orderAvailabilityResponse = orderAvailabilityResponse;

            if (this.orderAvailabilityResponse.isDeliveryAsapAvailable() && !getStore().isShowDeliveryTimeSlots()) {
                TimePickerItem timePickerItem = new TimePickerItem();
                timePickerItem.itemDate = null;
                timePickerItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                timePickerItem.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                onTimeSelected(timePickerItem);
                // Removing the click listener locks the ASAP choice, because the time picker can
                // no longer be opened from this field.
                deliveryTimeEditText.setOnClickListener(null);
            } else{
                // For example: ASAP available, three slots in total and ASAP supported means ASAP
                // is preselected while the field still opens the picker, so the user can choose
                // one of the three slots.
                if(this.orderAvailabilityResponse.isDeliveryAsapAvailable() && getTimeSlotCount(this.orderAvailabilityResponse.getDeliveryAvailableTimes()) > 1 && getStore().isDeliveryAsapSupported()) {
                    TimePickerItem timePickerItem = new TimePickerItem();
                    timePickerItem.itemDate = null;
                    timePickerItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                    timePickerItem.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                    onTimeSelected(timePickerItem);

                }
                else if (!this.orderAvailabilityResponse.isDeliveryAsapAvailable() && getStore().isShowDeliveryTimeSlots() && getTimeSlotCount(this.orderAvailabilityResponse.getDeliveryAvailableTimes()) == 1) {
                    // Reached only when ASAP is off and exactly one slot exists. If
                    // getFirstAvailableTimeSlot returns null, onTimeSelected leaves the field
                    // unchanged, but the picker is still disabled.
                    onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getDeliveryAvailableTimes()));
                    deliveryTimeEditText.setOnClickListener(null);
                }
            }



        } else {
            Log.v(TAG, "Not in the delivery Distance.");
            // With this false, isAddressValid fails for any non-blank address that has a street
            // number, and the handlers show the out-of-distance message first.
            isInDeliveryDistance = false;
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client must exist before onCreateView, because the autocomplete adapter is built
        // with it there.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // connect here and disconnect in onStop tie the client's connection to the fragment's
        // visible lifetime.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // The brand theme name, compared with "CARD" ignoring case, chooses the layout; both
        // layouts are read with the same view ids below.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            view = inflater.inflate(R.layout.order_delivery_layout_card, container, false);
        }else{
            view = inflater.inflate(R.layout.order_delivery_layout, container, false);
        }
        LinearLayout rootLinearLayout = (LinearLayout)view.findViewById(R.id.order_delivery_main_layout);
        // The argument is read only when the brand defaults to pickup and the key is present;
        // otherwise the flag stays false.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && getArguments() != null &&
                getArguments().containsKey("intent_extra_change_pickup_time")) {
            isChangePickupTimeFlow = getArguments().getBoolean("intent_extra_change_pickup_time", false);
        }
        CommonUtils.setupSurface(rootLinearLayout, getActivity());
        TextView deliveryTimeTextView = (TextView) view.findViewById(R.id.order_delivery_time_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deliveryTimeTextView, TextViewUtils.TextViewTypes.LABELS);
        deliveryTimeTextView.setTypeface(deliveryTimeTextView.getTypeface(), Typeface.BOLD);

        /**
         * Style the delivery address label.
         */
        final TextView deliveryAddressTextView = (TextView) view.findViewById(R.id.delivery_address_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deliveryAddressTextView, TextViewUtils.TextViewTypes.LABELS);
        // Uses the time label's typeface as the base for the bold style, so both labels share one
        // typeface.
        deliveryAddressTextView.setTypeface(deliveryTimeTextView.getTypeface(), Typeface.BOLD);

        TextView orTextView = (TextView) view.findViewById(R.id.order_delivery_or_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), orTextView, TextViewUtils.TextViewTypes.BUTTON);
        deliveryTimeEditText = (EditText) view.findViewById(R.id.order_delivery_time_edit_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deliveryTimeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        // Opens the picker only when a response exists, the address is valid, and either the
        // server sent time slots or the brand generates slots and there is a first available time;
        // the suite check must pass as well.
        deliveryTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderAvailabilityResponse != null && isAddressValid() && ((orderAvailabilityResponse.getDeliveryAvailableTimes() != null
                        && orderAvailabilityResponse.getDeliveryAvailableTimes().size() > 0)
                        || (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldApplicationGenerateAvailableTimeSlots() && orderAvailabilityResponse.getFirstAvailableDeliveryTime() != null))) {
                    // isSuiteNoAvailable shows its own dialog when it fails, so this branch adds
                    // nothing more.
                    if (isSuiteNoAvailable()) {
                        FragmentManager fragmentManager = getFragmentManager();
                        TimePickerFragment timePickerFragment = new TimePickerFragment();
                        timePickerFragment.setOrderType(OrderType.ORDER_TYPE_DELIVERY);
                        timePickerFragment.setIsAsapSupported(orderAvailabilityResponse.isDeliveryAsapAvailable());
                        timePickerFragment.setIsShowTimeSlots(getStore().isShowDeliveryTimeSlots());
                        // The server's slot map is preferred. Without it, the picker gets the
                        // first time, off days, order hours, interval and processing time so it
                        // can build the slots itself.
                        if (orderAvailabilityResponse.getDeliveryAvailableTimes() != null
                                && orderAvailabilityResponse.getDeliveryAvailableTimes().size() > 0) {
                            timePickerFragment.setOrderAvailableTimes(orderAvailabilityResponse.getDeliveryAvailableTimes());
                        } else {
                            timePickerFragment.setFirstAvailableTime(orderAvailabilityResponse.getFirstAvailableDeliveryTime());
                            timePickerFragment.setOffDays(orderAvailabilityResponse.getDeliveryOffDays());
                            timePickerFragment.setOrderHours(getStore().getDeliveryOrderHours());
                            timePickerFragment.setAvailabilityInterval(getStore().getDeliveryAvailabilityInterval());
                            timePickerFragment.setProcessTime(getStore().getDeliveryProcessingTime());
                        }
                        // Passing back the cached headers and the current choice lets the reopened
                        // picker show the earlier state.
                        if (timePickerHeaderItems != null) {
                            timePickerFragment.setTimePickerHeaderItems(timePickerHeaderItems);
                        }
                        if (selectedTimePickerItem != null) {
                            timePickerFragment.setSelectedTimePickerItem(selectedTimePickerItem);
                        }
                        // Registers this fragment as the picker's target fragment with request
                        // code 0 before showing it.
                        timePickerFragment.setTargetFragment(OrdersDeliveryFragment.this, 0);
                        timePickerFragment.show(fragmentManager, "time_picker_fragment_tag");
                    }
                } else {
                    // isAddressValid has just refreshed the flags, so they are read in this order:
                    // out of distance, empty address, missing street number, address not yet
                    // geocoded.
                    if (!isAddressValid()) {
                        if (!isInDeliveryDistance) {
                            CommonUtils.displayAlertDialog(getFragmentManager(),
                                    null,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                    getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message));
                        } else {
                            if (addressIsEmpty) {
                                CommonUtils.displayAlertDialog(getFragmentManager(),
                                        null,
                                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                        getResources().getString(R.string.order_delivery_empty_address_error_text));
                            } else if (!addressHasStreetNumber) {
                                CommonUtils.displayAlertDialog(getFragmentManager(),
                                        null,
                                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                        getResources().getString(R.string.order_delivery_empty_street_number_error_text));
                            } else if (!addressIsReceived) {
                                CommonUtils.displayAlertDialog(getFragmentManager(),
                                        null,
                                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                        getResources().getString(R.string.order_delivery_wrong_address_error));
                            }
                        }
                    } else {
                        // The address is valid, but either no response is stored or it has no
                        // usable delivery times.
                        CommonUtils.displayAlertDialog(getFragmentManager(),
                                null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                getResources().getString(R.string.orders_delivery_not_available_error_message));
                    }
                }
            }
        });

        addressAutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.order_delivery_address_auto_complete_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), addressAutoCompleteTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);
        // The adapter shares this fragment's GoogleApiClient, so suggestions depend on the
        // connection made in onStart.
        addressAutocompleteAdapter = new AddressAutocompleteAdapter(getActivity(),
                googleApiClient,
                null,
                null);
        addressAutoCompleteTextView.setAdapter(addressAutocompleteAdapter);
        addressAutoCompleteTextView.setOnItemClickListener(addressAutoCompleteOnItemClickListener);
        // Revalidates after every edit, which keeps the flags current for the click handlers.
        addressAutoCompleteTextView.addTextChangedListener(new DeliveryTextWatcher(addressAutoCompleteTextView));

        aptOrSuiteEditText = (EditText) view.findViewById(R.id.order_delivery_apt_or_suite_edit_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), aptOrSuiteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        Button continueButton = (Button) view.findViewById(R.id.order_delivery_continue_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), continueButton, TextViewUtils.TextViewTypes.BUTTON);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDataValid runs every check, and each check may show its own dialog; continuing
                // also needs a geocoded address.
                if (isDataValid() && address != null) {

                    /**
                     * Store the full address for the delivery order.
                     */
                    OrderManager.getOrderManagerInstance().setFullAddress(addressAutoCompleteTextView.getText().toString());

                    // A non-empty suite goes to both the address and OrderManager; an empty one
                    // stores an empty string so any earlier suite is cleared.
                    if(aptOrSuiteEditText.getText().length() > 0) {
                        address.setAptSuite(aptOrSuiteEditText.getText().toString());
                        OrderManager.getOrderManagerInstance().setAptSuite(aptOrSuiteEditText.getText().toString());
                    }else{
                        OrderManager.getOrderManagerInstance().setAptSuite("");
                    }
                    if (ordersFragmentListener != null) {
                        // For an ASAP choice, itemDate is null, so the listener gets no date.
                        ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_DELIVERY, address, selectedTimePickerItem.itemDate);
                    }
                } else {
                    // Error precedence matches the time-field handler: distance first, then empty
                    // address, missing street number, and address not received.
                    if (!isInDeliveryDistance) {
                        CommonUtils.displayAlertDialog(getFragmentManager(),
                                null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message));
                    } else {
                        if (addressIsEmpty) {
                            CommonUtils.displayAlertDialog(getFragmentManager(),
                                    null,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                    getResources().getString(R.string.order_delivery_empty_address_error_text));
                        } else if (!addressHasStreetNumber) {
                            CommonUtils.displayAlertDialog(getFragmentManager(),
                                    null,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                    getResources().getString(R.string.order_delivery_empty_street_number_error_text));
                        } else if (!addressIsReceived) {
                            CommonUtils.displayAlertDialog(getFragmentManager(),
                                    null,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                    getResources().getString(R.string.order_delivery_wrong_address_error));
                        }
                    }
                }
            }
        });

        Button browseMenuButton = (Button) view.findViewById(R.id.order_delivery_browse_menu_button);
        // The brand can hide the browse-menu button together with its "or" divider; the
        // change-pickup-time flow below hides both as well.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideBrowseMenu()) {
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);
        } else {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), browseMenuButton, TextViewUtils.TextViewTypes.BUTTON);
            browseMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ordersFragmentListener != null) {
                        ordersFragmentListener.onBrowseMenuClicked();
                    }
                }
            });
        }
        if (isChangePickupTimeFlow) {
            browseMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.or_layout).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Adds up the array lengths over all entries of the map. A null map gives 0, and null arrays
     * are skipped; for example, arrays of sizes 2, null and 1 give 3.
     */
    private int getTimeSlotCount(Map<String, String[]> availableTimeSlots) {
        int availableTimeSlotsCount = 0;
        if (availableTimeSlots == null) {
            return 0;
        }
        Set<Map.Entry<String, String[]>> entrySet = availableTimeSlots.entrySet();
        for (Map.Entry<String, String[]> currentElement : entrySet) {
            String[] timeSlots = currentElement.getValue();
            if (timeSlots == null) {
                continue;
            }
            availableTimeSlotsCount += timeSlots.length;
        }
        return availableTimeSlotsCount;
    }

    /**
     * Looks only at the first entry in the map's iteration order. The key, "T" and the entry's
     * first time are joined into one string for the picker's getDate; for key K and time V the
     * string is K + "T" + V. The result is null for a null or empty map, or when that first
     * entry's array is null or empty, even if later entries hold times.
     */
    private TimePickerItem getFirstAvailableTimeSlot(Map<String, String[]> availableTimeSlots) {
        if (availableTimeSlots == null) {
            return null;
        }
        Set<Map.Entry<String, String[]>> entrySet = availableTimeSlots.entrySet();
        if (entrySet.iterator().hasNext()) {
            Map.Entry<String, String[]> firstEntry = entrySet.iterator().next();
            if (firstEntry.getValue() != null && firstEntry.getValue().length > 0) {
                TimePickerItem timePickerItem = new TimePickerItem();
                // This picker instance is never shown; it is only used to call getDate and
                // getItemTitle.
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                String timeString = firstEntry.getKey() + "T" + firstEntry.getValue()[0];
                Calendar availableTime = timePickerFragment.getDate(timeString);
                timePickerItem.itemDate = availableTime;
                timePickerItem.itemTitle = timePickerFragment.getItemTitle(availableTime);
                timePickerItem.displayTitle = TimePickerFragment.getItemDisplayTitle(availableTime, getActivity());
                return timePickerItem;
            }
        }
        return null;
    }

    /**
     * Stores the item even when it is null, but updates the text and broadcasts only for a
     * non-null item.
     */
    @Override
    public void onTimeSelected(TimePickerItem timePickerItem) {
        selectedTimePickerItem = timePickerItem;
        if (selectedTimePickerItem != null) {
            deliveryTimeEditText.setText(selectedTimePickerItem.displayTitle);
            sendBroadcast();
        }
    }

    @Override
    public void onBackPressed() {
        // The back action only sends the inherited broadcast.
        sendBroadcast();
    }

    @Override
    public void onTimePickerListItemCreated(List<TimePickerHeaderItem> timePickerHeaderItems) {
        // Kept so the next picker opened from the time field reuses these headers.
        this.timePickerHeaderItems = timePickerHeaderItems;
    }

    /**
     * Must be set for the continue and browse-menu buttons to have an effect; while it is null,
     * their clicks do nothing.
     */
    public void setOrdersFragmentListener(OrdersBaseFragment.OrdersFragmentListener ordersFragmentListener) {
        this.ordersFragmentListener = ordersFragmentListener;
    }

    /**
     * All three checks run without short-circuiting, so each one updates its flags or shows its
     * dialog even after an earlier check has failed.
     */
    private boolean isDataValid() {
        boolean dataValid = true;
        if (!isAddressValid()) {
            dataValid = false;
        }
        if (!isTimeValid()) {
            dataValid = false;
        }
        if(!isSuiteNoAvailable()){
            dataValid = false;
        }
        return dataValid;
    }

    /**
     * Not a pure check: it rewrites the flags the handlers read. For example, "Main Street, Town"
     * fails on the street number. "12 Main St, Town" while in distance but before geocoding
     * finishes fails with addressIsReceived false. It is valid only once geocoding has succeeded.
     */
    private boolean isAddressValid() {
        boolean isValid = false;
        if (addressAutoCompleteTextView.getText().toString().trim().isEmpty()) {
            addressIsEmpty = true;
            addressIsReceived = false;
        } else if (!addressAutoCompleteTextView.getText().toString().split(",")[0].matches(".*\\d+.*")) {
            addressHasStreetNumber = false;
            addressIsEmpty = false;
        } else if (!isInDeliveryDistance) {
            addressIsEmpty = false;
        } else if (!addressIsReceived) {
            addressIsEmpty = false;
            addressHasStreetNumber = true;
        } else {
            isValid = true;
            addressHasStreetNumber = true;
            addressIsEmpty = false;
        }
        return isValid;
    }

    /**
     * Applies only when the brand requires a suite and the field exists. Empty text fails and
     * shows a dialog, while text made only of spaces counts as filled.
     */
    private boolean isSuiteNoAvailable(){
        boolean isSuiteNumberAvailable = true;
        //Check if suite no is required
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSuiteNoRequired() && aptOrSuiteEditText != null && aptOrSuiteEditText.getText().toString().equalsIgnoreCase("")) {
            isSuiteNumberAvailable = false;
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getResources().getString(R.string.order_delivery_suite_no_required_error));
        }
        return isSuiteNumberAvailable;
    }

    /**
     * Blank or whitespace-only text is invalid. The empty-time dialog appears only when the
     * address is valid, so address errors take precedence; the isAddressValid call also refreshes
     * the flags.
     */
    private boolean isTimeValid() {
        boolean isValid = true;
        if (deliveryTimeEditText.getText().toString().trim().isEmpty()) {
            isValid = false;
            if (isAddressValid()) {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getResources().getString(R.string.order_delivery_empty_time_error_text));
            }
        }
        return isValid;
    }

    /**
     * Static, so it holds no reference to the fragment, only to the activity and listener passed
     * in. A non-cancelable progress dialog covers the geocoding. A non-null result goes to the
     * listener; a null one shows an address error dialog.
     */
    private static class RetrieveAddressFromLatLng extends AsyncTask<Void, Void, Address> {

        private RetrieveAddressFromLatLngListener listener = null;
        private Activity activity = null;
        private LatLng latLng = null;
        private ProgressDialog progressDialog = null;
        private String fullAddress = null;

        public RetrieveAddressFromLatLng(Activity activity,
                                         LatLng latLng,
                                         String fullAddress,
                                         RetrieveAddressFromLatLngListener listener) {
            this.latLng = latLng;
            this.activity = activity;
            this.fullAddress = fullAddress;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Start ProgressDialog
            showProgressDialog();
        }

        @Override
        protected Address doInBackground(Void... params) {
            List<android.location.Address> addresses = null;
            // Uses the device's default locale for the geocoder's results.
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            // Check if geocoder is present or not
            if (!Geocoder.isPresent()) {
                //Do nothing
            } else {
                // Tries the name lookup first and falls back to a reverse lookup on the
                // coordinates when that is empty. After an IOException from either, it retries the
                // name lookup once. Without a geocoder, addresses stays null and the task ends in
                // the error dialog.
                try {
                    //Query the full address first, falling back to the lat/long lookup. Max result is 1.
                    addresses = geocoder.getFromLocationName(fullAddress, 1);
                    if(addresses == null || addresses.size() == 0){
                        addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    }
                } catch (IOException e) {
                    Log.v(TAG, "[getFromLocation:Exception]" + "Exception Occurred:" + e.getMessage());
                    //Fallback: retry the full address query, single result only.
                    try {
                        addresses = geocoder.getFromLocationName(fullAddress, 1);
                    } catch (IOException ex) {
                        Log.v(TAG, "[getFromLocationName:Exception]Exception Occurred:" + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }

            // Any null or empty list reaching this call makes the task's result null.
            return decodeAddressFromGeoCoder(addresses);
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            //Stop ProgressDialog
            stopProgressDialog();
            if (address != null) {
                if (listener != null) {
                    listener.onAddressReceived(address);
                }
            } else {
                // Uses the activity's fragment manager, since this static task has no fragment of
                // its own.
                CommonUtils.displayAlertDialog(activity.getFragmentManager(),
                        null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        activity.getString(R.string.order_delivery_address_error));
            }
        }

        /**
         * Uses only the first geocoder result and derives the two street lines from its first
         * address line and the queried text; a non-null feature name or thoroughfare then replaces
         * them. For example, line "Oak Road" with query "12 Oak Road, Town" gives street1 "12 Oak
         * Road" and street2 "Oak Road".
         */
        private Address decodeAddressFromGeoCoder(List<android.location.Address> addresses) {
            Address address = null;
            if (addresses == null || addresses.isEmpty()) {
                return address;
            }

            /**
             * The geocoder response may lack the street number. In that case the street number is
             * taken from the first comma-separated part of the queried full address when it has digits.
             */
            String addressLine0 = addresses.get(0).getAddressLine(0);
            String addressLine1 = null;
            String addressLine2 = null;
            // When the geocoder's first line has a digit, its first space-separated token becomes
            // street1, and that leading token alone is replaced by a space to form street2.
            // For example, "12 Oak Road" gives street1 "12" and street2 "  Oak Road".
            if (addressLine0.matches(".*\\d+.*")) { //Check if the address line from the geocoder has digits in it.
                addressLine1 = addressLine0.split(" ")[0];
                addressLine2 = " " + addressLine0.substring(addressLine1.length());
            } else {
                //The response has only the street name, so use the street number from the query if it has one
                if (fullAddress.split(",")[0].matches(".*\\d+.*")) { //Check if the first part of the query contains a digit [i.e. street number]
                    addressLine1 = fullAddress.split(",")[0];
                    addressLine2 = addressLine0;
                } else {
                    // Neither text has a digit, so street2 stays null and ends up as an empty
                    // string unless a thoroughfare is present.
                    addressLine1 = addressLine0;
                }
            }

            //Prefer FeatureName and Thoroughfare when the geocoder provides them.
            if (addresses.get(0).getFeatureName() != null) {
                addressLine1 = addresses.get(0).getFeatureName();
            }
            if (addresses.get(0).getThoroughfare() != null) {
                addressLine2 = addresses.get(0).getThoroughfare();
            }

            String locality = addresses.get(0).getLocality(); //City or Town
            String adminArea = addresses.get(0).getAdminArea(); //Its mostly state or province
            String countryName = addresses.get(0).getCountryName(); //Country Name
            String postalCode = addresses.get(0).getPostalCode();
            Log.v(TAG, "[RetrieveAddressFromLatLng]:" + "AddressLine1:" + addressLine1 + "::AddressLine2:" + addressLine2 + "::City:" + locality + "::State:" + adminArea + "::Country:" + countryName +
                    "::PostalCode:" + postalCode);
            // Every missing text field becomes an empty string, not null. Latitude and longitude
            // come from the geocoder result, not from the place's latLng.
            address = new Address();
            address.setStreet1((addressLine1 != null) ? addressLine1 : "");
            address.setStreet2((addressLine2 != null) ? addressLine2 : "");
            address.setCity((locality != null) ? locality : "");
            address.setState((adminArea != null) ? adminArea : "");
            address.setCountry((countryName != null) ? countryName : "");
            address.setPostalCode((postalCode != null) ? postalCode : "");
            address.setLat(addresses.get(0).getLatitude());
            address.setLon(addresses.get(0).getLongitude());
            return address;
        }

        /**
         * Creates and shows the dialog only if none exists yet. It cannot be cancelled, so the
         * user waits for the lookup to finish.
         */
        protected void showProgressDialog() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(activity.getString(R.string.progress_dialog_default_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        /**
         * Dismisses only while the activity is alive and the dialog is showing; otherwise the
         * reference is kept.
         */
        protected void stopProgressDialog() {
            if ((activity != null && !activity.isFinishing() && progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * Listener to receive the address retrieved by {@link RetrieveAddressFromLatLng}.
         */
        public interface RetrieveAddressFromLatLngListener {
            void onAddressReceived(Address address);
        }
    }

    /**
     * A non-static inner class, so it can call the fragment's validators. The validator is chosen
     * by the watched view's id, and this class attaches it only to the address field.
     */
    private class DeliveryTextWatcher implements TextWatcher {
        /**
         * Shadows the outer TAG, so these logs carry the watcher's own name.
         */
        private final String TAG = DeliveryTextWatcher.class.getSimpleName();
        private View view = null;

        public DeliveryTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.v(TAG, "[DeliveryTextWatcher::onTextChanged]" + "Text:" + s + "::Count:" + count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.v(TAG, "[DeliveryTextWatcher::afterTextChanged]" + "Text:" + s.toString() + "::Count:" + s.length());
            int viewId = view.getId();
            if (viewId == R.id.order_delivery_address_auto_complete_text_view) {
                // The return value is ignored; the call is made only to update the address flags.
                isAddressValid();
            } else if (viewId == R.id.order_delivery_time_edit_text) {
                isTimeValid();
            }
        }
    }
}
