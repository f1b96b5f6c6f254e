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

import com.ce.sdk.core.services.order.OrderUpdateIntentService;
import com.ce.sdk.domain.order.OrderUpdateRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Provides a method to updates an order's details. You have to provide the data to update
 */
public class OrderUpdateService extends Service {

    private static final String TAG = OrderUpdateService.class.getSimpleName();

    /**
     * Goal of the listener is to provide callback to the application
     * Once there is user action like update order
     * This listener enables the callback to app on successful order update
     * Or on error while updating the order
     */
    private OrderUpdateListener orderUpdateListener = null;

    /**
     * This binder is reference to self
     * It is responsible for providing this service onBind
     */
    private LocalBinder<OrderUpdateService> binder = null;


    /**
     * Binder and receiver are set up here so that both exist before onBind or updateOrder can run.
     * A result broadcast sent before registration is not delivered.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(orderUpdateServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.order.broadcast_order_update"));
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy. Results that arrive after this
        // point are dropped, and the listener is not called.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderUpdateServiceBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Standard method of Bounded Services, We will be either using:
     * - Intent Service based flow which doesn't need onBind
     * OR
     * - Bound Service based flow which is capable to communicating the response back to the client
     *
     * For second flow we will only have one flow providing self reference to whoever request for it
     *
     * NOTE: Client will be running on it's own Android component lifecycle so they will be responsible for
     * freeing up, if desired, any service in the system. Essentially, this means that every client needs to then
     * call back to close the service again as well in order to free the service. So, it can
     * be very easy for service implemented like this to leak a service connection
     *
     * @param intent: Intent used to bind this service
     * @return: Self reference in form of binder
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // onBind runs after onCreate, so the binder is never null here. Every binding client
        // receives the same service instance.
        return binder;
    }

    /**
     * This method provides a way of updating the order details via API on user's request
     * If any error occurs then the exception details will be communicated to the client via OrderUpdateListener callback
     * Else order update success will make a call to listener callback
     *
     * The order update is able to be performed in the below ways
     *
     * 1. Intent Services: In the response broadcast receiver we can observe callback to the client via it's listener
     *
     * 2. Bounded Services: We can even get the instance of this service and callback directly to client
     * during any client lifecycle event client will listen to this service state and get the response object
     *
     * @param orderUpdateRequest: Order Update request data
     * @param orderId: Order id for which customer will be updating the data
     * @throws IncentivioException: Throw exception if the order update listener is not set
     */
    public void updateOrder(OrderUpdateRequest orderUpdateRequest, String orderId) throws IncentivioException {
        // Code 1002 marks a missing listener. The check comes before the intent service is
        // started, so no update is sent without a callback target.
        if(null == orderUpdateListener) {
            throw new IncentivioException(1002,
                    "OrderUpdateListener is null",
                    "OrderUpdateListener is no set");
        }

        Intent orderUpdateServiceIntent = new Intent(getApplicationContext(), OrderUpdateIntentService.class);
        // The request and the order id travel under 'get_order_update_request_data' and
        // 'order_id'. The update runs in OrderUpdateIntentService, and its result comes back
        // through the receiver below.
        orderUpdateServiceIntent.putExtra("get_order_update_request_data", orderUpdateRequest);
        orderUpdateServiceIntent.putExtra("order_id", orderId);
        startService(orderUpdateServiceIntent);
    }

    /**
     * The objective of the broadcast receiver class is to provide the runnable worker for
     * any incoming intent broadcasts matching the registered actions for the filters and to be
     * posted to the message queue
     */
    private BroadcastReceiver orderUpdateServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "Order Update onReceive");

            Bundle bundle = intent.getExtras();

            // The filter from onCreate admits only this action, so the bundle check decides in
            // practice. A broadcast without extras produces no callback.
            if(intent.getAction().equals("com.incentivio.sdk.core.order.broadcast_order_update") && null != bundle) {
                // getBoolean returns false when 'is_error' is absent, so any bundle without that
                // flag counts as success. No response object is read or forwarded.
                if (bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        // 1004 forwards the server code and message. Otherwise 1003 is reported
                        // with fixed text, because no other error details are read from the
                        // bundle.
                        orderUpdateListener.onOrderUpdateError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        orderUpdateListener.onOrderUpdateError(new IncentivioException(1003, "No OrderUpdateResponse", "OrderUpdateResponse is not available"));
                    }
                } else {
                    orderUpdateListener.onOrderUpdateSuccess();
                }
            }
        }
    };

    /**
     * Order Update listener
     *
     * @param orderUpdateListener: Listener reference for getting order update success and
     * error callback
     */
    public void setOrderUpdateListener(OrderUpdateListener orderUpdateListener) {
        this.orderUpdateListener = orderUpdateListener;
    }
}
