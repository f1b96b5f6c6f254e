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

import com.ce.sdk.core.services.order.CalculateOrderTotalIntentService;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * <p>Responsible for providing access to calculated cart data.</p>
 * <p>
 * The calculation itself is delegated to CalculateOrderTotalIntentService and the
 * result is delivered back through a local broadcast.
 * <p>
 * Two ways can leverage from this service
 * 1. IntentServices flow
 * 2. Bounded Service for clients who don't want to use IntentServices
 */
public class OrderTotalService extends Service {

    /**
     * Goal of the listener is to provide callback to the application
     * Once there is user action like view the order total
     * This listener enables the callback to app on successful order total fetch
     * Or on error while getting the order total
     */
    private OrderTotalListener orderTotalListener = null;

    /**
     * This binder is reference to self
     * It is responsible for providing this service onBind
     */
    private LocalBinder<OrderTotalService> binder = null;


    /**
     * Creates the binder and subscribes to the total result broadcast. Both must exist before a
     * client binds or calls getOrderTotal, because a local broadcast sent before registration is
     * not delivered.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        binder = new LocalBinder<>(this);

        // Create broadcast receiver for getting the response from Intent Service
        // This intent filter will listen to any broadcasts of this specific action
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.total"));
    }

    /**
     * Standard method for Bounded Services
     * We will be either using:
     * - IntentServices based flow which doesn't need onBind OR
     * - Bound Service based flow which is capable to communicating the response back to the client
     * <p>
     * For second flow we will only have one flow providing self reference to whoever request for it
     * <p>
     * NOTE: Client will be running on it's own Android component lifecycle so they will be responsible for
     * freeing up, if desired, any service in the system. Essentially, this means that every client needs to then
     * call back to close the service again as well in order to free the service. So, it can
     * be very easy for service implemented like this to leak a service connection
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // onBind runs after onCreate, so the binder returned here is never null, and every binding
        // client gets the same instance.
        return binder;
    }

    /**
     * This method takes the Order Id from client and get the calculated order total
     * The calculated order total is able to be retrieved in the below ways
     * <p>
     * 1. Intent Services: In the response broadcast receiver we will deliver back the calculated order total
     * to the client via it's listener callback
     * <p>
     * 2. Bounded Services: We can even get the instance of this service and callback directly to client
     * during any client lifecycle event client will listen to this service state and get the response object
     *
     * @param orderId: Order Id
     * @throws IncentivioException: Throw exception if the order total listener is not set
     */
    public void getOrderTotal(String orderId) throws IncentivioException {
        // Order total listener is mandatory as we need to communicate response back to client using it
        // Throw exception due to listener null
        if (null == orderTotalListener) {
            // Code 1002 marks a missing listener. The check runs before the intent service is
            // started, so a request is never sent without a callback target.
            throw new IncentivioException(1002,
                    "OrderTotalListener not available", "OrderTotalListener is not set");
        }

        // The calculation runs in CalculateOrderTotalIntentService. This method only queues it and
        // returns, and the answer arrives later through broadcastReceiver.
        Intent serviceCalculatedOrderTotal = new Intent(getApplicationContext(), CalculateOrderTotalIntentService.class);
        // The order id travels under the 'order_id' extra. A null id is stored as null and passed
        // on unchanged.
        serviceCalculatedOrderTotal.putExtra("order_id", orderId);
        startService(serviceCalculatedOrderTotal);
    }

    /**
     * The objective of the broadcast receiver class is to provide the runnable worker for
     * any incoming intent broadcasts matching the registered actions for the filters and to be
     * posted to the message queue
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Field initializers run at construction, before onCreate, so this receiver is already set
        // when onCreate registers it, even though it is declared further down.
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Order total response broadcast received. " + bundle);

            // A bundle holding 'response' is reported as success even if error keys are also
            // present. A bundle with neither 'response' nor a true 'is_error' produces no
            // callback.
            if (null != bundle) {
                if (bundle.containsKey("response")) {
                    // The 'response' extra must hold an OrderTotal, because the generic
                    // getParcelable casts on assignment. The listener is called without a null
                    // check, so it must stay set until the result arrives.
                    OrderTotal orderTotal = bundle.getParcelable("response");

                    // Pass this response data back to the user using the listener callback
                    orderTotalListener.onOrderTotalSuccess(orderTotal);

                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    // 1004 carries the server code and message. Without 'incentivio_code', 1003
                    // falls back to 'exception_code' and 'exception', and either of these may be
                    // null.
                    if (bundle.containsKey("incentivio_code")) {
                        orderTotalListener.onOrderTotalError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        orderTotalListener.onOrderTotalError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                // No extras to read the error details from
                orderTotalListener.onOrderTotalError(new IncentivioException(1003,
                        null,
                        null));
            }
        }
    };


    /**
     * This method is used to register an Order Total Listener that is able to
     * communicate the result back to calling component
     *
     * @param orderTotalListener: Order Total listener reference
     */
    public void setOrderTotalListener(OrderTotalListener orderTotalListener) {
        this.orderTotalListener = orderTotalListener;
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager.getInstance resolves to the application context, so this reaches
        // the same manager the receiver was registered with in onCreate.
        super.onDestroy();

        // Un-register broadcast receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
