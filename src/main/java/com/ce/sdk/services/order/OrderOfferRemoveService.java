/*
 * Removes offers from an order in the background, mirroring the apply flow. A bound client sets an
 * OrderOfferRemoveListener and then calls removeOrderOffers with a request object and an order id.
 * That call starts OrderOffersRemoveIntentService with both values in extras. The receiver
 * registered in onCreate for the remove action converts the broadcast that comes back into one
 * success or error callback. The listener must be set before the call and remain set until the
 * broadcast arrives, because the receiver calls it without a null check.
 */
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.order.OrderOffersRemoveIntentService;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderOfferRemoveService extends Service {
    private static final String TAG = OrderOfferRemoveService.class.getSimpleName();
    private LocalBinder<OrderOfferRemoveService> binder = null;
    // Listeners
    private OrderOfferRemoveListener orderOfferRemoveListener = null;

    /**
     * Each branch ends in one listener call. Success requires a matching action, the
     * "order_offer_remove_response" key, and a non-null value for it. When "is_error" is true and
     * "incentivio_code" is present, the error carries 1004 with the server's code and message.
     * Every other combination, including a bundle without extras, yields the generic 1003 error.
     */
    private BroadcastReceiver orderOffersRemoveServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Order Offers remove BroadcastReceiver onReceive");

            Bundle extras = intent.getExtras();

            // A missing response key does not mean failure by itself; the outer else-if still
            // checks "is_error" so a server code can surface as 1004.
            if (intent.getAction().equals("com.incentivio.sdk.core.order.broadcast_order_offers_remove")
                    && extras != null && extras.containsKey("order_offer_remove_response")) {
                OrderOfferRemoveResponse orderOffersRemoveResponse = (OrderOfferRemoveResponse) extras.get("order_offer_remove_response");
                // The key may be present but mapped to null, in which case the flag check below
                // picks the error.
                if (orderOffersRemoveResponse != null) {
                    orderOfferRemoveListener.onOrderOfferRemoveSuccess(orderOffersRemoveResponse);
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        orderOfferRemoveListener.onOrderOfferRemoveError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        orderOfferRemoveListener.onOrderOfferRemoveError(new IncentivioException(1003, "No OrderOfferRemoveResponse", "OrderOfferRemoveResponse is not available"));
                    }
                } else {
                    orderOfferRemoveListener.onOrderOfferRemoveError(new IncentivioException(1003, "No OrderOfferRemoveResponse", "OrderOfferRemoveResponse is not available"));
                }
            } else if (extras != null && extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                if (extras.containsKey("incentivio_code")) {
                    orderOfferRemoveListener.onOrderOfferRemoveError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                } else {
                    orderOfferRemoveListener.onOrderOfferRemoveError(new IncentivioException(1003, "No OrderOfferRemoveResponse", "OrderOfferRemoveResponse is not available"));
                }
            } else {
                orderOfferRemoveListener.onOrderOfferRemoveError(new IncentivioException(1003, "No OrderOfferRemoveResponse", "OrderOfferRemoveResponse is not available"));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(orderOffersRemoveServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.order.broadcast_order_offers_remove"));
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops LocalBroadcastManager from delivering further
        // remove results to the listener once the service is shutting down.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderOffersRemoveServiceBroadcastReceiver);

        super.onDestroy();
    }

    /**
     * Remove order offers
     *
     * @param orderOfferRemoveRequest Request object
     * @throws IncentivioException Error
     */
    public void removeOrderOffers(final OrderOfferRemoveRequest orderOfferRemoveRequest, String orderId) throws IncentivioException {
        // Only the listener is checked. A null request or null orderId still goes into the intent
        // unchanged.
        if (orderOfferRemoveListener == null) {
            throw new IncentivioException(1002, "OrderOffersRemoveListener is null", "OrderOffersRemoveListener is no set");
        }

        Intent intent = new Intent(getApplicationContext(), OrderOffersRemoveIntentService.class);
        // orderId is not listed in the Javadoc; it is sent as "order_id" next to the request under
        // "get_order_offer_remove_request_object".
        intent.putExtra("order_id", orderId);
        intent.putExtra("get_order_offer_remove_request_object", orderOfferRemoveRequest);

        startService(intent);
    }

    public void setOrderOfferRemoveListener(OrderOfferRemoveListener orderOfferRemoveListener) {
        this.orderOfferRemoveListener = orderOfferRemoveListener;
    }
}
