package com.ce.sdk.services.order;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.order.OrderAvailabilityIntentService;
import com.ce.sdk.core.services.order.WithinDeliveryRadiusIntentService;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service for two store checks, order availability and delivery radius. Both checks share
 * one listener and one receiver.
 */
public class OrderAvailabilityCheckService extends Service {

    private LocalBinder<OrderAvailabilityCheckService> binder = null;

    /**
     * Reference to the registered listener for order availability check
     */
    private OrderAvailabilityCheckListener orderAvailabilityCheckListener = null;

    /**
     * One receiver serves both actions. The broadcast action is what tells the two results apart.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(OrderAvailabilityCheckService.class.getSimpleName(), "Order Availability Check response broadcast received. " + bundle.toString());
            // "response" has a different type for each action: a parcelable
            // OrderAvailabilityResponse for availability and a boolean for the radius check. A
            // "response" arriving under any other action calls nothing.
            if (bundle.containsKey("response")) {
                if (intent.getAction().equals("com.incentivio.sdk.services.order.availability")) {
                    OrderAvailabilityResponse response = bundle.getParcelable("response");
                    orderAvailabilityCheckListener.orderAvailabilityCheckSuccess(response);
                } else if (intent.getAction().equals("com.incentivio.sdk.services.order.location.within.radius")) {
                    boolean response = bundle.getBoolean("response");
                    orderAvailabilityCheckListener.checkWithinDeliveryRadiusSuccess(response);
                }
            } else if (bundle.containsKey("is_error")) {
                if (bundle.getBoolean("is_error")) {
                    // if the received exception is a {@link IncentivioException}
                    if (bundle.containsKey("incentivio_code")) {
                        // Errors with "incentivio_code" become 1004 with that code and
                        // "incentivio_message". Other errors become 1003 with "exception_code" and
                        // "exception".
                        orderAvailabilityCheckListener.orderAvailabilityCheckError(new IncentivioException(1004,
                                bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        orderAvailabilityCheckListener.orderAvailabilityCheckError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<OrderAvailabilityCheckService>(this);
        // The same receiver is registered once for each action. The single unregisterReceiver call
        // in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.availability"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.location.within.radius"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Check whether a order can be placed based on current open status of stores
     *
     * @param storeId  - id of the store to which order has to be placed
     * @param location - location of the order delivery
     * @throws IncentivioException - if {@link OrderAvailabilityCheckListener} is not set while calling this method.
     */
    public void checkOrderAvailability(String storeId, Location location) throws IncentivioException {
        // The listener is required before starting, because both the success and error results of
        // this check are delivered to it.
        if (orderAvailabilityCheckListener == null) {
            throw new IncentivioException(1002, "OrderAvailabilityCheckListener not available", "OrderAvailabilityCheckListener is not set");
        }
        Intent intent = new Intent(getApplicationContext(), OrderAvailabilityIntentService.class);
        intent.putExtra("store_id", storeId);
        intent.putExtra("location", location);
        startService(intent);
    }

    /**
     * Check whether the given location is within delivery radius of a store.
     *
     * @param storeId  - id of the store to which order has to be placed
     * @param location - location of the order delivery
     * @throws IncentivioException - if {@link OrderAvailabilityCheckListener} is not set while calling this method.
     */
    public void checkOrderWithinDeliveryRadius(String storeId, Location location) throws IncentivioException {
        if (orderAvailabilityCheckListener == null) {
            throw new IncentivioException(1002, "OrderAvailabilityCheckListener not available", "OrderAvailabilityCheckListener is not set");
        }
        // This check shares the listener and its null check with checkOrderAvailability. Its
        // result arrives on the within-radius action as a boolean.
        Intent intent = new Intent(getApplicationContext(), WithinDeliveryRadiusIntentService.class);
        intent.putExtra("store_id", storeId);
        intent.putExtra("location", location);
        startService(intent);
    }


    /**
     * Sets a listener for success and failure events of order availability check operation.
     *
     * @param orderAvailabilityCheckListener - instance of {@link OrderAvailabilityCheckListener}.
     */
    public void setOrderAvailabilityCheckListener(OrderAvailabilityCheckListener orderAvailabilityCheckListener) {
        this.orderAvailabilityCheckListener = orderAvailabilityCheckListener;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

}
