/*
 * A bound Android service that starts CheckInIntentService for either a check-in or a
 * share-message request and passes the broadcast reply to a single CheckInListener. Both checkIn
 * overloads validate their argument and the listener, then re-attach the receiver to the one
 * check-in action by unregistering and registering it again. After that they start the intent
 * service. The receiver stays registered after a reply and is removed only by the next checkIn
 * call or by onDestroy. The listener must be set before either overload is called.
 */
package com.ce.sdk.services.checkin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.checkin.CheckInIntentService;
import com.ce.sdk.domain.checkIn.CheckInRequest;
import com.ce.sdk.domain.checkIn.CheckInResponse;
import com.ce.sdk.domain.checkIn.ShareMessageRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class CheckInService extends Service {

    private static final String TAG = CheckInService.class.getSimpleName();
    private LocalBinder<? extends Service> binder;

    /**
     * Called by the receiver without a null check, so it has to stay set while a request is
     * outstanding.
     */
    private CheckInListener checkInListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<CheckInService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkInServiceBroadcastReceiver);
        super.onDestroy();
    }


    /**
     * Throws code 1000 for a null request and 1002 when no listener is set, before touching the
     * receiver.
     */
    public void checkIn(CheckInRequest checkInRequest) throws IncentivioException {

        if (checkInRequest == null) {
            throw new IncentivioException(1000, "CheckInRequest is null", "CheckInRequest parameter should be provided");
        }

        if (checkInListener == null) {
            throw new IncentivioException(1002, "CheckInListener is null", "CheckInListener is no set");
        }

        // Unregistering first means repeated calls leave just one filter on the receiver rather
        // than adding another each time.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkInServiceBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(checkInServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.checkin.broadcast_check_in"));


        Intent intent = new Intent(this, CheckInIntentService.class).
                putExtra("checkInRequestObject", checkInRequest);
        startService(intent);

    }

    /**
     * The share-message overload uses the same checks and receiver. It sets the
     * shareMessageRequest flag to true and puts the request under the same checkInRequestObject
     * key used for a plain check-in.
     */
    public void checkIn(ShareMessageRequest shareMessageRequest) throws IncentivioException {

        if (shareMessageRequest == null) {
            throw new IncentivioException(1000, "CheckInRequest is null", "CheckInRequest parameter should be provided");
        }

        if (checkInListener == null) {
            throw new IncentivioException(1002, "CheckInListener is null", "CheckInListener is no set");
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkInServiceBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(checkInServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.checkin.broadcast_check_in"));


        // The boolean flag is what separates this request from a plain check-in, since both use
        // one extra key for the request object.
        Intent intent = new Intent(this, CheckInIntentService.class).
                putExtra("shareMessageRequest", true).
                putExtra("checkInRequestObject", shareMessageRequest);
        startService(intent);

    }


    public void setCheckInListener(CheckInListener checkInListener) {
        this.checkInListener = checkInListener;
    }


    private BroadcastReceiver checkInServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "################# Receive  check in response ");
            // A response key gives success even if its value is null. If is_error is true,
            // incentivio_code selects a 1004 error with the server's code and message, and
            // otherwise a 1003 error built from exception_code and exception. A bundle with
            // is_error false or with neither key produces no callback.
            if (bundle != null && bundle.containsKey("response")) {
                CheckInResponse checkInResponse = (CheckInResponse) bundle.get("response");
                checkInListener.onCheckInSuccess(checkInResponse);
                Log.d(TAG, "################# Receive  check in response: CALL SUCCESS ");
            } else if (bundle != null && bundle.containsKey("is_error")) {
                if (bundle.getBoolean("is_error")) {

                    if (bundle.containsKey("incentivio_code")) {
                        String code = bundle.getString("incentivio_code");
                        String message = bundle.getString("incentivio_message");
                        checkInListener.onCheckInError(new IncentivioException(1004, code, message));
                    } else {
                        String code = bundle.getString("exception_code");
                        String message = bundle.getString("exception");
                        checkInListener.onCheckInError(new IncentivioException(1003, code, message));
                    }

                }
            }
        }
    };

}
