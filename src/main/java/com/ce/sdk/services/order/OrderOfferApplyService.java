/*
 * Applies offers to an order in the background. A bound client sets an OrderOfferApplyListener and
 * then calls applyOrderOffers with a request object and an order id. That call starts
 * OrderOffersApplyIntentService with both values in extras. The receiver registered in onCreate
 * turns the matching local broadcast into one success or error callback. The listener is the state
 * shared between the request method and the receiver, so it has to be set before the request and
 * kept until the answer arrives.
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

import com.ce.sdk.core.services.order.OrderOffersApplyIntentService;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderOfferApplyService extends Service {
    private static final String TAG = OrderOfferApplyService.class.getSimpleName();
    private LocalBinder<OrderOfferApplyService> binder = null;
    // Listeners
    private OrderOfferApplyListener orderOfferApplyListener = null;

    /**
     * Every path through this receiver ends in one listener call. Success needs a matching action,
     * the "order_offer_apply_response" key, and a non-null value for it. A true "is_error" flag
     * together with "incentivio_code" yields 1004 with the server's code and message. Every other
     * case yields a generic 1003.
     */
    private BroadcastReceiver orderOffersApplyServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,  "Order Offers apply BroadcastReceiver onReceive");

            Bundle extras = intent.getExtras();

            // When the response key is missing, control falls to the outer else-if, which applies
            // the same "is_error" rules to the bundle directly.
            if (intent.getAction().equals("com.incentivio.sdk.core.order.broadcast_order_offers_apply")
                    && extras != null && extras.containsKey("order_offer_apply_response")) {
                OrderOfferApplyResponse orderOffersApplyResponse = (OrderOfferApplyResponse) extras.get("order_offer_apply_response");
                // A key mapped to null counts as no response, so the bundle's "is_error" flag
                // decides which error is reported.
                if (orderOffersApplyResponse != null) {
                    orderOfferApplyListener.onGetOrderOfferApplySuccess(orderOffersApplyResponse);
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1003, "No OrderOfferApplyResponse", "OrderOfferApplyResponse is not available"));
                    }
                } else {
                    orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1003, "No OrderOfferApplyResponse", "OrderOfferApplyResponse is not available"));
                }
            } else if (extras != null && extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                if (extras.containsKey("incentivio_code")) {
                    orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                } else {
                    orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1003, "No OrderOfferApplyResponse", "OrderOfferApplyResponse is not available"));
                }
            } else {
                orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1003, "No OrderOfferApplyResponse", "OrderOfferApplyResponse is not available"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        binder = new LocalBinder<OrderOfferApplyService>(this);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(orderOffersApplyServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.order.broadcast_order_offers_apply"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderOffersApplyServiceBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Apply order offers.
     *
     * @param orderOfferApplyRequest Request object
     * @throws IncentivioException Error
     */
    public void applyOrderOffers(OrderOfferApplyRequest orderOfferApplyRequest, String orderId) throws IncentivioException {
        // Only the listener is validated. A null request or null orderId is still put into the
        // intent.
        if (orderOfferApplyListener == null) {
            throw new IncentivioException(1002, "OrderOffersApplyListener is null", "OrderOffersApplyListener is no set");
        }

        Intent intent = new Intent(getApplicationContext(), OrderOffersApplyIntentService.class);
        // orderId is not covered by the Javadoc above; it goes into the intent under "order_id"
        // alongside the request object.
        intent.putExtra("order_id", orderId);
        intent.putExtra("get_order_offer_apply_request_object", orderOfferApplyRequest);

        startService(intent);
    }

    public void setOrderOfferApplyListener(OrderOfferApplyListener orderOfferApplyListener) {
        this.orderOfferApplyListener = orderOfferApplyListener;
    }
}
