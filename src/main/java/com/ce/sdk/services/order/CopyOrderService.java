/*
 * Lets a bound client copy an order and receive the result through a listener. copyOrder starts
 * CopyOrderIntentService with the order id, and the reply comes back as a local broadcast with
 * action "com.incentivio.sdk.services.order.copy". The receiver registered in onCreate turns that
 * broadcast into a success or error call on the listener given to setCopyOrderListener. The
 * listener is read only when a reply arrives, so it must be set by then; the receiver is removed
 * in onDestroy.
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

import com.ce.sdk.core.services.order.CopyOrderIntentService;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class CopyOrderService extends Service {
    private static final String TAG = CopyOrderService.class.getSimpleName();
    private CopyOrderListener copyOrderListener = null;
    /**
     * Created in onCreate and returned by onBind, so it is null before onCreate runs.
     */
    private LocalBinder<? extends Service> binder;

    /**
     * Makes at most one listener call per broadcast: a "response" key means success, otherwise
     * "is_error" set to true means error, and "is_error" false or neither key gives no call.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply that arrives while no listener is set is logged and dropped, not kept for
            // later.
            if (copyOrderListener == null) {
                Log.d(TAG, "copy order response broadcast received with no listener set.");
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.d(TAG, "copy order response broadcast received. " + bundle.toString());
                // If response is contained in the intent then broadcast received was successful response.
                if (bundle.containsKey("response")) {
                    // Reads the same extras the bundle was taken from.
                    Order responseBundle = intent.getParcelableExtra("response");
                    copyOrderListener.onCopyOrderRequestServiceSuccess(responseBundle);
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        // if the received exception is a {@link IncentivioException}
                        if (bundle.containsKey("incentivio_code")) {
                            // This branch takes the numeric code from "incentivio_code" as an int
                            // and uses the message for both text arguments.
                            copyOrderListener.onCopyOrderRequestServiceError(new IncentivioException(bundle.getInt("incentivio_code"),
                                    bundle.getString("incentivio_message"), bundle.getString("incentivio_message")));
                        } else {
                            copyOrderListener.onCopyOrderRequestServiceError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                        }
                    }
                }
            } else {
                // A broadcast with no extras is still reported as an error, with code 1003.
                copyOrderListener.onCopyOrderRequestServiceError(new IncentivioException(1003, "Empty Response", "Error survey response is empty."));
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<CopyOrderService>(this);
        // Replies reach this instance only between onCreate and onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.copy"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }


    /**
     * Sets a listener for success and error events of copy order operation
     *
     * @param copyOrderListener - instance of {@link CopyOrderListener}
     */
    public void setCopyOrderListener(CopyOrderListener copyOrderListener) {
        this.copyOrderListener = copyOrderListener;
    }


    /**
     * Performs copy order operation and calls back the registered instance of
     * {@link CopyOrderListener} with response.
     */
    public void copyOrder(String orderId) {
        // No listener check is made here; if none is set when the reply arrives, the receiver
        // drops it.
        Intent intent = new Intent(this.getApplicationContext(), CopyOrderIntentService.class);
        intent.putExtra("order_id", orderId);
        startService(intent);
    }

}
