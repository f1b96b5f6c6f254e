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

import com.ce.sdk.core.services.order.ViewOrderIntentService;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * <p>Responsible for providing access to view order details</p>
 * <p>
 * The request itself is delegated to ViewOrderIntentService and the
 * result is delivered back through a local broadcast.
 * <p>
 * Two ways can leverage from this service
 * 1. IntentServices flow
 * 2. Bounded Service for clients who don't want to use IntentServices
 */
public class ViewOrderService extends Service {

    /**
     * This binder is reference to self
     * It is responsible for providing this service onBind
     */
    private LocalBinder<ViewOrderService> binder = null;

    /**
     * Goal of the listener is to provide callback to the application
     * Once there is user action like view the order
     * This listener enables the callback to app on successful order fetch
     * Or on error while getting the order
     */
    private OrderViewListener orderViewListener = null;

    /**
     * The objective of the broadcast receiver class is to provide the runnable worker for
     * any incoming intent broadcasts matching the registered actions for the filters and to be
     * posted to the message queue
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Field initializers run at construction, before onCreate, so this receiver already exists
        // when onCreate registers it.
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Create order response broadcast received. " + bundle);

            if (null != bundle) {
                // A bundle holding 'response' is treated as success even if error keys are also
                // present. A bundle with neither 'response' nor a true 'is_error' produces no
                // callback.
                if (bundle.containsKey("response")) {
                    // The 'response' extra must hold an Order, because the generic getParcelable
                    // casts on assignment. The listener is called without a null check, so it must
                    // stay set until the result arrives.
                    Order response = bundle.getParcelable("response");

                    // Pass this response data back to the user using the listener callback
                    orderViewListener.onOrderViewSuccess(response);

                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        // 1004 forwards the server code and message. Without 'incentivio_code',
                        // 1003 uses 'exception_code' and 'exception', and either of these may be
                        // null.
                        orderViewListener.onOrderViewError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        orderViewListener.onOrderViewError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                // No extras to read the error details from
                orderViewListener.onOrderViewError(new IncentivioException(1003,
                        null,
                        null));
            }

        }
    };

    @Override
    public void onCreate() {
        // Binder and receiver are set up before a client can bind or call viewOrder. A result
        // broadcast before registration is not delivered.
        super.onCreate();
        // Create a binder for self reference
        binder = new LocalBinder<>(this);

        // Register broadcast for Get order service
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.view"));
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
        // onBind runs after onCreate, so the binder is never null here and is shared by every
        // binding client.
        return binder;
    }

    /**
     * This method is responsible for the entry point of this service,
     * Service will take the order id
     * and pass it to the ViewOrderIntentService for making the call
     *
     * @param orderId: Order id for which order's details service will be requested
     * @throws IncentivioException: Throw exception if the order view listener is not set (because it is mandatory for callback)
     */
    public void viewOrder(String orderId) throws IncentivioException {
        // Order view listener is mandatory as we need to communicate response back to client using it
        // Throw exception due to listener null
        if (null == orderViewListener) {
            // Code 1002 marks a missing listener. It is thrown before ViewOrderIntentService is
            // started, so no request goes out without a callback target.
            throw new IncentivioException(1002,
                    "OrderViewListener not available",
                    "OrderViewListener is not set");
        }

        // Make an intent for going to last stage which is calling the view api
        // Provide the required params i.e order id
        Intent orderViewServiceIntent = new Intent(getApplicationContext(), ViewOrderIntentService.class);
        // The order id travels under the 'order_id' extra. The fetched order returns later through
        // broadcastReceiver, not from this method.
        orderViewServiceIntent.putExtra("order_id", orderId);
        startService(orderViewServiceIntent);

    }

    /**
     *
     * @param orderViewListener: Set the order view listener for callback
     */
    public void setOrderViewListener(OrderViewListener orderViewListener) {
        this.orderViewListener = orderViewListener;
    }

    /**
     * Clean up all broadcast references
     */
    @Override
    public void onDestroy() {
        // getInstance resolves to the application context, so this unregisters from the same
        // manager onCreate registered with, even though onCreate passed the service itself.
        super.onDestroy();

        // Un-register broadcast receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
