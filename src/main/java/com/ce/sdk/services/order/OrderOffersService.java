/*
 * Fetches the offers available for an order in the background. A bound client sets an
 * OrderOffersListener and then calls getOrderOffers with a request object. That call starts
 * OrderOffersIntentService with the request in an extra. The receiver registered in onCreate maps
 * the broadcast that comes back to one success or error callback on the listener. The listener is
 * shared between the request method and the receiver, so it must be in place before the request
 * and stay until the answer is delivered.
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

import com.ce.sdk.core.services.order.OrderOffersIntentService;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderOffersService extends Service {
    private static final String TAG = OrderOffersService.class.getSimpleName();
    private LocalBinder<OrderOffersService> binder = null;
    // Listeners
    private OrderOffersListener orderOffersListener = null;

    /**
     * Unlike the apply and remove services, this receiver never reads "is_error" when the
     * "order_offer_response" key is missing; that case goes straight to the generic 1003 error. A
     * server code therefore surfaces as 1004 only when the key is present but null.
     */
    private BroadcastReceiver orderOffersServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,  "Order Offers onReceive");

            Bundle extras = intent.getExtras();

            // Any other action yields a 1003 error. The filter in onCreate registers only this one
            // action.
            if (intent.getAction().equals("com.incentivio.sdk.core.order.broadcast_order_offers")) {
                if (extras != null && extras.containsKey("order_offer_response")) {
                    OrderOffersResponse getOrderOffersResponse = (OrderOffersResponse) extras.get("order_offer_response");
                    // A present key with a null value is treated as failure, and the "is_error"
                    // flag then decides between 1004 and 1003.
                    if (getOrderOffersResponse != null) {
                        orderOffersListener.onGetOrderOffersSuccess(getOrderOffersResponse);
                    } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                        if (extras.containsKey("incentivio_code")) {
                            orderOffersListener.onGetOrderOffersError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        } else {
                            orderOffersListener.onGetOrderOffersError(new IncentivioException(1003, "No OrderOffersResponse", "OrderOffersResponse is not available"));
                        }
                    } else {
                        orderOffersListener.onGetOrderOffersError(new IncentivioException(1003, "No OrderOffersResponse", "OrderOffersResponse is not available"));
                    }
                } else {
                    orderOffersListener.onGetOrderOffersError(new IncentivioException(1003, "No OrderOffersResponse", "OrderOffersResponse is not available"));
                }
            } else {
                orderOffersListener.onGetOrderOffersError(new IncentivioException(1003, "No OrderOffersResponse", "OrderOffersResponse is not available"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        binder = new LocalBinder<OrderOffersService>(this);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(orderOffersServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.order.broadcast_order_offers"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderOffersServiceBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Get order offer.
     *
     * @param orderOfferRequest Request object
     * @throws IncentivioException Error if callback is not set
     */
    public void getOrderOffers(OrderOfferRequest orderOfferRequest) throws IncentivioException {
        // Only the listener is checked. A null orderOfferRequest is still placed in the intent.
        if (orderOffersListener == null) {
            throw new IncentivioException(1002, "OrderOffersListener is null", "OrderOffersListener is no set");
        }

        Intent intent = new Intent(getApplicationContext(), OrderOffersIntentService.class);
        // The request travels under "get_order_offer_request_object". The answer comes back
        // through orderOffersServiceBroadcastReceiver rather than from this method.
        intent.putExtra("get_order_offer_request_object", orderOfferRequest);

        startService(intent);
    }

    public void setOrderOffersListener(OrderOffersListener orderOffersListener) {
        this.orderOffersListener = orderOffersListener;
    }
}
