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

import com.ce.sdk.core.services.order.CreateOrderIntentService;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that starts order creation in an intent service and passes the broadcast result to
 * the OrderCreationListener.
 */
public class CreateOrderService extends Service {

    /**
     * Reference of listener to be triggered once order creation is completed.
     */
    private OrderCreationListener orderCreationListener = null;


    /**
     * Create a {@link BroadcastReceiver} instance to listen for a broadcast having action - "com.incentivio.sdk.services.order.create".
     * This will be used to send response to the registered {@link OrderCreationListener}
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Create order response broadcast received. " + bundle);
            // A "response" key takes precedence over "is_error", so a bundle that carries both is
            // reported as success. When "is_error" is false, or neither key is present, no
            // callback is made.
            if (bundle != null) {
                // If response is contained in the intent then broadcast received was successful response.
                if (bundle.containsKey("response")) {
                    CreateOrderResponse response = bundle.getParcelable("response");
                    orderCreationListener.onOrderCreationSuccess(response);
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        // if the received exception is a {@link IncentivioException}
                        if (bundle.containsKey("incentivio_code")) {

                            // Errors that carry "incentivio_code" become 1004 with that code, read
                            // as a string. All other errors become 1003 with "exception_code" and
                            // "exception".
                            orderCreationListener.onOrderCreationError(new IncentivioException(1004,
                                    bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                        } else {
                            orderCreationListener.onOrderCreationError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                        }
                    }
                }
            } else {
                orderCreationListener.onOrderCreationError(new IncentivioException(1003, null, null));
            }
        }
    };
    /**
     * Created in onCreate, which the system runs before onBind, so onBind returns this binder.
     */
    private LocalBinder<CreateOrderService> binder = null;


    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<CreateOrderService>(this);
        // The receiver is registered through the service context but unregistered through the
        // application context. LocalBroadcastManager.getInstance resolves both to the same
        // application-wide manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.create"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Creates order.
     *
     * @param order - details of the order
     * @throws IncentivioException - if {@link CreateOrderService#orderCreationListener} is not set before calling this method.
     */
    public void createOrder(Order order) throws IncentivioException {
        // The listener is checked before startService, so no creation request is sent without a
        // listener to receive its result.
        if (orderCreationListener == null) {
            throw new IncentivioException(1002, "OrderCreationListener not available", "orderCreationListener is not set");
        }
        Intent i = new Intent(getApplicationContext(), CreateOrderIntentService.class);
        i.putExtra("order", order);
        startService(i);
    }


    /**
     * Sets the instance {@link OrderCreationListener} to be used for round trip of create order operation.
     *
     * @param orderCreationListener - order creation listener
     */
    public void setOrderCreationListener(OrderCreationListener orderCreationListener) {
        this.orderCreationListener = orderCreationListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
