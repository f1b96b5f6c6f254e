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

import com.ce.sdk.core.services.order.UpdateOrderIntentService;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * <p>Responsible for providing access to update order items
 * using the incentivio SDK.</p>
 * <p>
 * The update itself is delegated to UpdateOrderIntentService and the
 * result is delivered back through a local broadcast.
 * <p>
 * Two ways can leverage from this service
 * 1. IntentServices flow
 * 2. Bounded Service for clients who don't want to use IntentServices
 */
public class UpdateOrderItemsService extends Service {

    /**
     * This binder is reference to self
     * It is responsible for providing this service onBind
     */
    private LocalBinder<UpdateOrderItemsService> binder = null;

    /**
     * Goal of the listener is to provide callback to the application
     * Once there is user action like updating the order items
     * This listener enables the callback to app on successful order items update
     * Or on error while updating the order items
     */
    private UpdateOrderItemsListener updateOrderItemsListener = null;

    /**
     * Binder and receiver are created before a client can bind or call updateOrderItems. Results
     * broadcast before registration are not delivered.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Create a binder for self reference
        binder = new LocalBinder<>(this);

        // Register broadcast for Update order service
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.update"));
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
        // onBind runs after onCreate, so the binder returned here is never null and is shared by
        // every binding client.
        return binder;
    }

    /**
     * The objective of the broadcast receiver class is to provide the runnable worker for
     * any incoming intent broadcasts matching the registered actions for the filters and to be
     * posted to the message queue
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Update order items response broadcast received. " + bundle);

            // A bundle holding 'response' wins over any error keys. A bundle with neither
            // 'response' nor a true 'is_error' triggers no callback.
            if (null != bundle) {
                if (bundle.containsKey("response")) {
                    // Only the presence of 'response' is checked. Its value is not read, and the
                    // listener receives no data. The listener is called without a null check, so
                    // it must stay set until the result arrives.
                    updateOrderItemsListener.onOrderItemsUpdateSuccess();

                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        // 1004 carries the server code and message. Without 'incentivio_code',
                        // 1003 uses 'exception_code' and 'exception', and either of these may be
                        // null.
                        updateOrderItemsListener.onOrderUpdateError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        updateOrderItemsListener.onOrderUpdateError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                // No extras to read the error details from
                updateOrderItemsListener.onOrderUpdateError(new IncentivioException(1003,
                        null,
                        null));
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getInstance resolves to the application context, so this unregisters from the same
        // manager used in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * This method is responsible for the entry point of this service,
     * Service will take the order items request object
     * and pass it to the UpdateOrderIntentService for making the call
     *
     * @param orderId: Order Id whose update will be performed
     * @param updateOrderItemsRequest: Request model object
     * @throws IncentivioException: Throw exception if the update order items listener is not set (because it is mandatory for callback)
     */
    public void updateOrderItems(String orderId, UpdateOrderItemsRequest updateOrderItemsRequest) throws IncentivioException {
        // Update order items listener is mandatory as we need to communicate response back to client using it
        // Throw exception due to listener null
        if (null == updateOrderItemsListener) {
            // Code 1002 marks a missing listener. It is thrown before anything is queued, so no
            // update runs without a callback target.
            throw new IncentivioException(1002,
                    "UpdateOrderItemsListener not available",
                    "UpdateOrderItemsListener is not set");
        }

        // Make an intent for going to last stage which is calling the update order API
        // Provide the required params i.e order id and order items request
        Intent updateOrderServiceIntent = new Intent(getApplicationContext(), UpdateOrderIntentService.class);
        // The parameter order is (orderId, request), which is the reverse of
        // OrderUpdateService.updateOrder. The extras go out as 'order_id' and 'order_items'.
        updateOrderServiceIntent.putExtra("order_id", orderId);
        updateOrderServiceIntent.putExtra("order_items", updateOrderItemsRequest);
        startService(updateOrderServiceIntent);
    }

    /**
     * @param updateOrderItemsListener: Update order items listener
     */
    public void setUpdateOrderItemsListener(UpdateOrderItemsListener updateOrderItemsListener) {
        this.updateOrderItemsListener = updateOrderItemsListener;
    }
}
