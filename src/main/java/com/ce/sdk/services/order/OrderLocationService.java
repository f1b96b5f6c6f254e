/*
 * Serves two independent background lookups, a list of order locations and the detail of one
 * location, each with its own listener and its own broadcast receiver. A bound client sets the
 * matching listener and then calls getOrderLocations or getOrderLocationsDetail. These start
 * OrderLocationIntentService or OrderLocationDetailIntentService with the request in an extra.
 * Outcomes come back as local broadcasts on two different actions registered in onCreate, and each
 * receiver reports only to its own listener. Setting one listener does not enable the other
 * request. Each listener must stay set while its request is pending, because the receivers call it
 * without a null check.
 */
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.order.OrderLocationDetailIntentService;
import com.ce.sdk.core.services.order.OrderLocationIntentService;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * <p>
 *     Order Location Service
 * </p>
 */
public class OrderLocationService extends Service {
    private LocalBinder<OrderLocationService> binder = null;
    //Listener
    private OrderLocationListener orderLocationListener = null;
    /**
     * Used only by the detail receiver and checked only by getOrderLocationsDetail; the list flow
     * never touches it.
     */
    private OrderLocationDetailListener orderLocationDetailListener = null;

    /**
     * Handles the list action. A "response" StoresResponse is success. A true "is_error" flag
     * becomes an error with code 1004 and the server's code and message, or 1003 with the
     * exception fields. A bundle holding neither produces no callback.
     */
    private BroadcastReceiver orderLocationsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                Log.d(CreateOrderService.class.getSimpleName(), "Order location response broadcast received. "+ extras.toString());
                if (extras.containsKey("response")) {
                    StoresResponse createOrderResponse = extras.getParcelable("response");

                    orderLocationListener.onOrderLocationSuccess(createOrderResponse);
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        orderLocationListener.onOrderLocationError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        orderLocationListener.onOrderLocationError(new IncentivioException(1003, extras.getString("exception_code"), extras.getString("exception")));
                    }
                }
            } else {
                orderLocationListener.onOrderLocationError(new IncentivioException(1003, "Empty Response", "Order location response is empty."));
            }
        }};

    /**
     * Uses the same mapping as the list receiver, except that success is keyed on
     * "extra_order_location_detail" holding one Store and every callback goes to the detail
     * listener.
     */
    private BroadcastReceiver orderLocationDetailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(CreateOrderService.class.getSimpleName(), "Order location detail response broadcast received.");
            Bundle extras = intent.getExtras();

            if (extras != null) {
                if (extras.containsKey("extra_order_location_detail")) {
                    Store store = extras.getParcelable("extra_order_location_detail");

                    orderLocationDetailListener.onOrderLocationDetailSuccess(store);
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        orderLocationDetailListener.onOrderLocationDetailError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        orderLocationDetailListener.onOrderLocationDetailError(new IncentivioException(1003, extras.getString("exception_code"), extras.getString("exception")));
                    }
                }
            } else {
                orderLocationDetailListener.onOrderLocationDetailError(new IncentivioException(1003, "Empty Response", "Order location detail response is empty."));
            }
        }
    };

    public void setOrderLocationDetailListener(OrderLocationDetailListener orderLocationDetailListener) {
        this.orderLocationDetailListener = orderLocationDetailListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        binder = new LocalBinder<>(this);

        // The two filters use different action strings, so a list broadcast never reaches the
        // detail receiver, and the reverse also holds.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(orderLocationsBroadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.location"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(orderLocationDetailBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.order.order_location_detail"));
    }

    @Override
    public void onDestroy() {
        // Each receiver was registered separately, so each must be unregistered separately. Doing
        // it before super.onDestroy stops both callbacks while the service is shutting down.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderLocationsBroadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderLocationDetailBroadcastReceiver);

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Get Order Locations.
     *
     * @param storesRequest Stores request.
     * @throws IncentivioException Error
     */
    public void getOrderLocations(StoresRequest storesRequest) throws IncentivioException {
        // Only the list listener is checked here, and storesRequest is passed on unchanged,
        // including when it is null.
        if (orderLocationListener == null) {
            throw new IncentivioException(1002, "OrderLocationService not available", "OrderLocationService is not set");
        }

        Intent intent = new Intent(getApplicationContext(), OrderLocationIntentService.class);
        intent.putExtra("stores_request", storesRequest);

        startService(intent);
    }

    /**
     * Get Order Location Detail.
     *
     * @param orderLocationID Order location ID.
     * @throws IncentivioException Error.
     */
    public void getOrderLocationsDetail(String orderLocationID) throws IncentivioException {
        // The listener is checked first and then the id, so a missing listener is reported with
        // 1002 even when the id is also null. An empty string id passes both checks.
        if (orderLocationDetailListener == null) {
            throw new IncentivioException(1002, "OrderLocationDetailListener not available", "OrderLocationDetailListener is not set");
        }

        //Validate input
        if (orderLocationID == null) {
            throw new IncentivioException(1000, "OrderLocationID not available", "OrderLocationID is required.");
        }


        // The id goes under "extra_order_location_id". The result comes back through
        // orderLocationDetailBroadcastReceiver, not as a return value.
        Intent intent = new Intent(getApplicationContext(), OrderLocationDetailIntentService.class);
        intent.putExtra("extra_order_location_id", orderLocationID);

        startService(intent);
    }

    public void setOrderLocationListener(OrderLocationListener orderLocationListener) {
        this.orderLocationListener = orderLocationListener;
    }
}
