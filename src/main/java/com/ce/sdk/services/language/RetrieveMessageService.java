/*
 * Lets a bound client ask RetrieveMessageIntentService for error messages and hear the outcome
 * through one listener. The client binds, sets the listener, then calls retrieveErrorMessages. The
 * reply comes back as a local broadcast, which the receiver registered in onCreate turns into a
 * success or error callback. The receiver stays registered for the whole service lifetime and is
 * removed in onDestroy.
 */
package com.ce.sdk.services.language;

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

import com.ce.sdk.core.services.language.RetrieveMessageIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class RetrieveMessageService extends Service {
    private final static String TAG = RetrieveMessageService.class.getSimpleName();

    /**
     * Created in onCreate and returned by onBind, so it is null until the service has been
     * created.
     */
    private LocalBinder<RetrieveMessageService> binder = null;

    /**
     * The receiver calls this without a null check, so it must be set before any reply broadcast
     * arrives.
     */
    private RetrieveMessageListener retrieveMessageListener = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        binder = new LocalBinder<RetrieveMessageService>(this);

        // Register the BroadcastReceiver for error message broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.ce.sdk.services.language.broadcast_error_messages"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Only starts the intent service. The result arrives later through broadcastReceiver, not as a
     * return value.
     */
    public void retrieveErrorMessages() {
        Intent intent = new Intent(getApplicationContext(), RetrieveMessageIntentService.class);
        startService(intent);
    }

    public void setRetrieveMessageListener(RetrieveMessageListener retrieveMessageListener) {
        this.retrieveMessageListener = retrieveMessageListener;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // Extras are checked in order. No extras gives a 1003 error, and a "response" key
            // gives success with no payload. is_error true gives 1004 when incentivio_code is
            // present, or otherwise 1003 built from exception_code and exception. Extras with
            // neither key, or with is_error false, produce no callback.
            if (b != null) {
                Log.d(TAG, "Error message response broadcast received. " + b.toString());
                if (b.containsKey("response")) {
                    retrieveMessageListener.onMessageRetrieveSuccess();
                } else if (b.containsKey("is_error") && b.getBoolean("is_error")) {
                    if (b.containsKey("incentivio_code")) {
                        retrieveMessageListener.onMessageRetrieveError(new IncentivioException(
                                1004,
                                b.getString("incentivio_code"),
                                b.getString("incentivio_message")
                        ));
                    } else {
                        retrieveMessageListener.onMessageRetrieveError(new IncentivioException(
                                1003,
                                b.getString("exception_code"),
                                b.getString("exception")
                        ));
                    }
                }
            } else {
                retrieveMessageListener.onMessageRetrieveError(new IncentivioException(
                        1003,
                        "Empty Response",
                        "Error message response is empty."
                ));
            }
        }
    };
}
