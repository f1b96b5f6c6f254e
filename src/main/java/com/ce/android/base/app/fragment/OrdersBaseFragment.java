/*
 * Base for order fragments that check whether the store set through setStore accepts orders at a
 * location. checkOrderAvailability saves the location. If no service is bound yet, it binds
 * OrderAvailabilityCheckService, and onServiceConnected repeats the check with the saved location.
 * Otherwise it sends the request and shows a progress dialog that cannot be cancelled. A non-null
 * result is stored in response and handed to the subclass's onCheckAvailabilityReceived. Failures
 * show a generic error dialog whose RETRY runs the check again. Many steps broadcast a local
 * refresh action for the orders tab selector.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderAvailabilityCheckListener;
import com.ce.sdk.services.order.OrderAvailabilityCheckService;
import com.ce.sdk.util.LocalBinder;

import java.util.Calendar;

public abstract class OrdersBaseFragment extends BaseFragment {
    private static final String TAG = OrdersBaseFragment.class.getSimpleName();

    /**
     * Set only by a non-null successful result. It keeps the last such result through later
     * failures.
     */
    protected OrderAvailabilityResponse response = null;

    // Orders Tab selector BroadCast
    private final static String BROADCAST_ACTION_REFRESH_ORDERS_TAB_SELECTOR = "broadcast_action_refresh_orders_tab_selector";

    /*
    Service Objects
     */
    private OrderAvailabilityCheckService orderAvailabilityCheckService = null;
    /**
     * Saved by every check, so the bind path and RETRY can repeat it with the same location.
     */
    private Location location = null;
    private ProgressDialog progressDialog = null;
    private Store store = null;
    /**
     * Set only when bindService returns true. onDestroy unbinds only while it is true.
     */
    private boolean isCheckOrderAvailabilityServiceBound = false;

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    /**
     * toString returns the key, so an order type prints as "DELIVERY" or "PICKUP" rather than as
     * the constant name.
     */
    public enum OrderType {
        ORDER_TYPE_DELIVERY("DELIVERY"),
        ORDER_TYPE_PICK_UP("PICKUP");

        String key = null;

        // constructor to set the key
        OrderType(String key) {
            this.key = key;
        }

        // return the key as the string value
        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * Lets a host receive menu browsing and order starts that carry a type, an address and a date.
     */
    public interface OrdersFragmentListener
    {
        void onBrowseMenuClicked();
        void onOrderMenuClicked(OrderType orderType, Address address, Calendar orderDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        try {
            // Unbinds whenever bindService has been called. Exceptions are logged so that
            // super.onDestroy still runs.
            if (isCheckOrderAvailabilityServiceBound) {
                getActivity().unbindService(checkOrderAvailabilityServiceConnection);
                isCheckOrderAvailabilityServiceBound = false;
            }
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /*
    Order Availability Services methods
     */
    protected void checkOrderAvailability(Location location) {
        this.location = location;

        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (orderAvailabilityCheckService != null) {
                try {
                    // setStore must be called before a check. With a null store, a generic error
                    // is shown and no request is sent.
                    if (store != null) {
                        // The listener is set again on each call, so results always reach this
                        // fragment's listener.
                        orderAvailabilityCheckService.setOrderAvailabilityCheckListener(orderAvailabilityCheckListener);
                        orderAvailabilityCheckService.checkOrderAvailability(store.getStoreId(), location);
                        // The dialog opens after the request is sent. A second call reuses the
                        // existing dialog instead of stacking another.
                        showProgressDialog();
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                } catch (IncentivioException e) {
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent checkOrderAvailability = new Intent(getActivity(), OrderAvailabilityCheckService.class);
                // A failed bind leaves the flag false and shows nothing. A successful bind
                // continues in onServiceConnected, which calls this method again.
                if (getActivity().bindService(checkOrderAvailability, checkOrderAvailabilityServiceConnection, Context.BIND_AUTO_CREATE)) {
                    isCheckOrderAvailabilityServiceBound = true;
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    protected void showProgressDialog() {
        // Only one dialog exists at a time. stopProgressDialog clears the reference after
        // dismissing it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    protected void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Send broadcast to refresh the orders tab selector
        sendBroadcast();
    }

    protected void sendBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process for
        // this action get it.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent().setAction(BROADCAST_ACTION_REFRESH_ORDERS_TAB_SELECTOR));
    }

    /*
    Order Availability Listeners
     */
    private ServiceConnection checkOrderAvailabilityServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is expected to be the SDK's LocalBinder wrapping the service instance.
            orderAvailabilityCheckService = (OrderAvailabilityCheckService) ((LocalBinder) iBinder).getService();
            if (orderAvailabilityCheckService != null) {
                orderAvailabilityCheckService.setOrderAvailabilityCheckListener(orderAvailabilityCheckListener);

                // run the pending availability check now that the service is bound
                checkOrderAvailability(location);
            }

            // Send broadcast to refresh the orders tab selector
            sendBroadcast();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the reference cleared, the next checkOrderAvailability takes the bind path
            // again.
            orderAvailabilityCheckService = null;

            // Send broadcast to refresh the orders tab selector
            sendBroadcast();
        }
    };

    private OrderAvailabilityCheckListener orderAvailabilityCheckListener = new OrderAvailabilityCheckListener() {
        @Override
        public void checkWithinDeliveryRadiusSuccess(Boolean withinDeliveryRadius) {
            // The progress dialog is stopped first in every callback, so it closes whatever the
            // outcome. This also sends the refresh broadcast.
            stopProgressDialog();

            // A non-null radius answer is only logged. No subclass hook receives it.
            if (withinDeliveryRadius != null) {
                Log.d(TAG, "Received Response:" + withinDeliveryRadius);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void orderAvailabilityCheckSuccess(OrderAvailabilityResponse orderAvailabilityResponse) {
            stopProgressDialog();

            if (orderAvailabilityResponse != null) {
                Log.d(TAG, "Received Response:" + orderAvailabilityResponse);
                // The field is stored before the subclass hook runs, so the subclass can read
                // either the argument or the field.
                response = orderAvailabilityResponse;
                onCheckAvailabilityReceived(response);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void orderAvailabilityCheckError(IncentivioException error) {
            stopProgressDialog();

            Log.d(TAG, "Error occurred while retrieving order: " + error.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Called only with a non-null availability response, after the progress dialog has closed.
     */
    protected abstract void onCheckAvailabilityReceived(OrderAvailabilityResponse response);

    /*
    Custom Dialog listener
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // CUSTOM_ERROR dialogs skip the switch but still send the broadcast below.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");

                        // Repeats the check with the last saved location, whether the dialog was
                        // NO_INTERNET or GENERIC_ERROR.
                        checkOrderAvailability(location);
                        break;
                }
            }

            // Send broadcast to refresh the orders tab selector
            sendBroadcast();
        }
    };
}
