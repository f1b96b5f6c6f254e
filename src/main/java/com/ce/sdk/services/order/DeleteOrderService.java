/*
 * Deletes a whole order for a bound client and reports the outcome through a listener. deleteOrder
 * needs a listener, then starts DeleteOrderIntentService with the order id. The reply comes back
 * as a local broadcast with action "com.incentivio.sdk.services.order.delete". The receiver
 * registered in onCreate turns it into a success call with no data, or an error call carrying an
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

import com.ce.sdk.core.services.order.DeleteOrderIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class DeleteOrderService extends Service {

    private DeleteOrderListener deleteOrderListener = null;
    private LocalBinder<DeleteOrderService> binder = null;

    /**
     * Only the presence of "response" matters for success; its value is never read.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Delete order response broadcast received. " + bundle);
            if (bundle != null) {
                if (bundle.containsKey("response")) {
                    deleteOrderListener.onOrderDeletionSuccess();
                } else if (bundle.containsKey("is_error")) {
                    // "is_error" must be true; false, or a bundle with neither key, produces no
                    // callback.
                    if (bundle.getBoolean("is_error")) {
                        // if the received exception is a {@link IncentivioException}
                        if (bundle.containsKey("incentivio_code")) {
                            // Code 1004 marks broadcasts carrying "incentivio_code"; other errors
                            // use 1003 with "exception_code" and "exception".
                            deleteOrderListener.onOrderDeletionError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                        } else {
                            deleteOrderListener.onOrderDeletionError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                        }
                    }
                }
            } else {
                // A broadcast with no extras is still an error, with code 1003 and null texts.
                deleteOrderListener.onOrderDeletionError(new IncentivioException(1003, null, null));
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<DeleteOrderService>(this);
        LocalBroadcastManager.getInstance(DeleteOrderService.this).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.delete"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Calls delete order web-service.
     *
     * @param orderId - id of the order
     * @throws IncentivioException - if {@link DeleteOrderService#deleteOrderListener} is not set before calling this method.
     */
    public void deleteOrder(String orderId) throws IncentivioException {
        // Throws code 1002 before any request starts, so no reply is produced without a listener.
        if (deleteOrderListener == null) {
            throw new IncentivioException(1002, "DeleteOrderListener not available", "DeleteOrderListener is not set");
        }
        Intent i = new Intent(getApplicationContext(), DeleteOrderIntentService.class);
        i.putExtra("order_id", orderId);
        // Returns at once; the outcome arrives later through the receiver.
        startService(i);
    }

    /**
     * Sets a listener for success and failure events of order delete operation.
     *
     * @param deleteOrderListener - instance of {@link DeleteOrderListener}.
     */
    public void setDeleteOrderListener(DeleteOrderListener deleteOrderListener) {
        // The receiver reads this field when each reply is delivered, so replacing it redirects
        // pending replies.
        this.deleteOrderListener = deleteOrderListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate; later replies are not delivered.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
