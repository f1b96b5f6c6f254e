/*
 * Sends a password reset request and reports each result to a RequestPasswordResetRequestListener.
 * requestResetPassword validates its argument and the listener, counts the request in
 * pendingRequests and then starts the intent service. The receiver answers each result broadcast,
 * unregisters itself, and registers again while pendingRequests is still above zero. The counter
 * is the state that the request path and the receiver share, and onDestroy clears it together with
 * the registration.
 */
package com.ce.sdk.services.user;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.user.RequestPasswordResetRequestIntentService;
import com.ce.sdk.domain.user.RequestPasswordResetRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that starts RequestPasswordResetRequestIntentService. It registers its receiver
 * while requests are pending and unregisters it once all results have been handled.
 */
public class RequestPasswordResetRequestService extends Service {

    private static final String TAG = UserSignInService.class.getSimpleName();
    private LocalBinder<? extends Service> binder;
    private RequestPasswordResetRequestListener requestPasswordResetRequestListener = null;
    /**
     * Number of started requests whose result has not yet been handled; at zero the receiver is
     * not registered. Example: two calls raise it to 2, the first result lowers it to 1 and
     * re-registers the receiver, and the second result lowers it to 0 and leaves the receiver off.
     */
    private int pendingRequests = 0;

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // Unlike the survey services, no receiver is registered here; registration waits for the
        // first request.
        binder = new LocalBinder<>(RequestPasswordResetRequestService.this);

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(singInServiceBroadcastReceiver);
        // Cleared together with the unregistration so that the counter and the registration stay
        // in step.
        pendingRequests = 0;
        super.onDestroy();
    }

    public void setRequestPasswordResetRequestListener(RequestPasswordResetRequestListener requestPasswordResetRequestListener)
    {
        this.requestPasswordResetRequestListener = requestPasswordResetRequestListener;
    }

    public void requestResetPassword(RequestPasswordResetRequest requestPasswordResetRequest) throws IncentivioException {


        // Both checks run before the counter changes, so a rejected call leaves pendingRequests
        // and the registration untouched.
        if (requestPasswordResetRequest == null) {

            throw new IncentivioException(1000, "RequestPasswordResetRequest is null", "RequestPasswordResetRequest parameter should be provided");
        }

        if (requestPasswordResetRequestListener == null) {

            throw new IncentivioException(1002, "RequestPasswordResetRequestListener is null", "RequestPasswordResetRequestListener is no set");
        }

        // The receiver is registered once while requests are pending; onReceive registers it
        // again after a result if further results are still outstanding.
        if (pendingRequests++ == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(singInServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.user.req_pwd_reset_req"));
        }

        Intent intent = new Intent(this, RequestPasswordResetRequestIntentService.class)
                .putExtra("req_pwd_reset_req", requestPasswordResetRequest);

        startService(intent);
    }

    private BroadcastReceiver singInServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            if (bundle != null)
            {
                // Each branch below reports to the listener and then unregisters the receiver, and
                // the block after the branches decides whether to register it again.
                if (bundle.containsKey("response")) {

                    try {

                        // This is an unchecked cast of bundle.get; a value of another type throws
                        // ClassCastException, which the catch below turns into an error callback,
                        // and a null value gets the 1003 "Empty Response" error.
                        UpdateUserDetailsResponse requestPasswordResetResponse = (UpdateUserDetailsResponse) bundle.get("response");

                        if (requestPasswordResetResponse == null)
                        {
                            requestPasswordResetRequestListener.onRequestPasswordResetRequestError(new IncentivioException(1003, "Empty Response", "Sign in response is empty"));
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                        }
                        else
                             {
                                 requestPasswordResetRequestListener.onRequestPasswordResetRequestSuccess(requestPasswordResetResponse);
                                 LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                             }
                    }
                    catch (Exception ex)
                    {
                        requestPasswordResetRequestListener.onRequestPasswordResetRequestError(new IncentivioException("Error in sign in response", ex));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                    }
                }
                else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")==true)
                {
                    // With is_error true but no server code, this reports the same generic 1003
                    // error as the final else, rather than exception fields as the survey services
                    // do.
                    if (bundle.containsKey("incentivio_code")) {
                        requestPasswordResetRequestListener.onRequestPasswordResetRequestError(new IncentivioException(1004,
                                (String) bundle.getString("incentivio_code"), (String) bundle.getString("incentivio_message")));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                    }
                    else
                    {
                        requestPasswordResetRequestListener.onRequestPasswordResetRequestError(new IncentivioException(1003,
                                "No RequestPasswordResetResponse", "RequestPasswordResetResponse is not available"));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                    }
                }
                else
                {
                    // Extras that hold neither a response nor a true is_error still count as a
                    // handled result and produce an error.
                    requestPasswordResetRequestListener.onRequestPasswordResetRequestError(new IncentivioException(1003,
                            "No RequestPasswordResetResponse", "RequestPasswordResetResponse is not available"));
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                }
            }
            // This runs after the branch above has unregistered the receiver. A broadcast with no
            // extras skips both the callback and the decrement, so it does not count as a handled
            // result. Example: with 3 pending, a result leaves 2 and the receiver is registered
            // again; the last result leaves 0 and it stays unregistered.
            if (bundle != null && --pendingRequests > 0) {
                LocalBroadcastManager.getInstance(context).registerReceiver(singInServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.user.req_pwd_reset_req"));
            }
        }
    };

}
