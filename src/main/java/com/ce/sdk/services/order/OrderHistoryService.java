/*
 * Lets a bound client request order history in the background and receive the outcome through a
 * listener. The client binds to get the LocalBinder made in onCreate, sets an
 * OrderHistoryListener, and then calls getOrderHistory, which starts OrderHistoryIntentService
 * with an optional paging extra. The receiver registered in onCreate turns each local broadcast on
 * the order history action into a success or error callback. The listener is shared between the
 * request method and the receiver, so it must be set before the first request and stay set until
 * the broadcast arrives.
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

import com.ce.sdk.core.services.order.OrderHistoryIntentService;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * <p>
 * Order History Service
 * </p>
 */

public class OrderHistoryService extends Service {
    /**
     * Created in onCreate and returned from every onBind call, so it is null only before the
     * service has been created.
     */
    private LocalBinder<OrderHistoryService> binder = null;
    //Listener
    private OrderHistoryListener orderHistoryListener = null;

    /**
     * Maps a result bundle to a callback. A "response" parcel means success. A true "is_error"
     * flag means an error with code 1004 when "incentivio_code" is present, or 1003 with the
     * exception fields otherwise. A bundle with neither key gets no callback at all.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            Log.d(OrderHistoryService.class.getSimpleName(), "Order history response broadcast received."+ extras);

            if (extras != null) {
                if (extras.containsKey("response")) {
                    OrderHistoryResponse orderHistoryResponse = extras.getParcelable("response");
                    orderHistoryListener.onGetOrderHistorySuccess(orderHistoryResponse);
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    if (extras.containsKey("incentivio_code")) {
                        orderHistoryListener.onGetOrderHistoryError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        orderHistoryListener.onGetOrderHistoryError(new IncentivioException(1003, extras.getString("exception_code"), extras.getString("exception")));
                    }
                }
            } else {
                orderHistoryListener.onGetOrderHistoryError(new IncentivioException(1003, "Empty Response", "Order history response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        binder = new LocalBinder<>(this);
        // Registering here ties delivery to the service's lifetime, and onDestroy removes the
        // receiver. LocalBroadcastManager.getInstance resolves to the same process-wide manager
        // whether it is given this service or the application context.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.history"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Fetch order history
     *
     * @param paging Pagination
     * @throws IncentivioException Error if callback is not set
     */
    public void getOrderHistory(Paging paging) throws IncentivioException {
        if (orderHistoryListener == null) {
            throw new IncentivioException(1002, "OrderHistoryListener not available", "OrderHistoryListener is not set");
        }

        Intent intent = new Intent(getApplicationContext(), OrderHistoryIntentService.class);
        // Paging is optional. When it is null, no "paging" extra is added to the intent.
        if (paging != null) {
            intent.putExtra("paging", paging);
        }
        startService(intent);
    }

    public void setOrderHistoryListener(OrderHistoryListener orderHistoryListener) {
        this.orderHistoryListener = orderHistoryListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Unregister receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
