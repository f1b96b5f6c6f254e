/*
 * Deletes one item from an order for a bound client and reports the outcome through a listener.
 * deleteOrderItem needs a listener, then starts DeleteOrderItemIntentService with the order id and
 * item id. The reply comes back as a local broadcast with action
 * "com.incentivio.sdk.services.order.delete_item". The receiver registered in onCreate turns it
 * into a success call carrying a DeleteOrderItemResponse, or an error call carrying an
 * IncentivioException, until onDestroy removes the receiver.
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

import com.ce.sdk.core.services.order.DeleteOrderItemIntentService;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class DeleteOrderItemService extends Service {

    private DeleteOrderItemListener deleteOrderItemListener = null;
    private LocalBinder<DeleteOrderItemService> binder = null;
    /**
     * A "response" key takes priority over "is_error". The error callback runs only when
     * "is_error" is true, so "is_error" false, or neither key, gives no callback.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Delete order item response broadcast received. " + bundle);
            if (bundle != null) {
                if (bundle.containsKey("response")) {
                    DeleteOrderItemResponse response = bundle.getParcelable("response");
                    deleteOrderItemListener.onOrderItemDeletionSuccess(response);
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        // if the received exception is a {@link IncentivioException}
                        if (bundle.containsKey("incentivio_code")) {
                            // Broadcasts that carry "incentivio_code" become code 1004 with that
                            // code and message; any other error becomes code 1003 built from
                            // "exception_code" and "exception".
                            deleteOrderItemListener.onOrderIntemDelettionError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                        } else {
                            deleteOrderItemListener.onOrderIntemDelettionError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                        }
                    }
                }
            } else {
                // A broadcast with no extras is still reported as an error, with code 1003 and
                // null texts.
                deleteOrderItemListener.onOrderIntemDelettionError(new IncentivioException(1003, null, null));
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<DeleteOrderItemService>(this);
        // Replies reach this instance only while the receiver stays registered, from here until
        // onDestroy.
        LocalBroadcastManager.getInstance(DeleteOrderItemService.this).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.delete_item"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Calls delete order item web-service
     *
     * @param orderId - id of the order
     * @param itemId  - id of the order item
     * @throws IncentivioException - if {@link DeleteOrderItemService#deleteOrderItemListener} is not set before calling this method.
     */
    public void deleteOrderItem(String orderId, String itemId) throws IncentivioException {
        // The listener is checked only when the request is made; the receiver calls whichever
        // listener is set when the reply arrives.
        if (deleteOrderItemListener == null) {
            throw new IncentivioException(1002, "DeleteOrderItemListener not available", "DeleteOrderItemListener is not set");
        }
        Intent i = new Intent(getApplicationContext(), DeleteOrderItemIntentService.class);
        i.putExtra("order_id", orderId);
        i.putExtra("item_id", itemId);
        // The result is not returned here; it comes back later as the broadcast handled above.
        startService(i);
    }

    /**
     * Sets a listener for success and failure events of item delete operation
     *
     * @param deleteOrderItemListener - instance of {@link DeleteOrderItemListener}.
     */
    public void setDeleteOrderItemListener(DeleteOrderItemListener deleteOrderItemListener) {
        // Any reply not yet received goes to this listener, because the receiver reads the field
        // when the reply is delivered.
        this.deleteOrderItemListener = deleteOrderItemListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getInstance gives the same process-wide manager for the service and the application
        // context, so this removes the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
