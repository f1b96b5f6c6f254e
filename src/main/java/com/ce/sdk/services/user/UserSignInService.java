/*
 * Bound Android service that signs a user in asynchronously. signIn validates the request and
 * listener, registers a local broadcast receiver for the sign-in action, and passes the request to
 * an intent service as an extra. When that service broadcasts its result, the receiver turns it
 * into onSignInSuccess or onSignInError and unregisters itself, so each request gets one reply.
 * setUserSignInListener must be called before signIn.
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

import com.ce.sdk.core.services.user.UserSignInIntentService;
import com.ce.sdk.domain.user.SignInRequest;
import com.ce.sdk.domain.user.SignInResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class UserSignInService extends Service {

    private static final String TAG = UserSignInService.class.getSimpleName();
    /**
     * Created in onCreate and returned by every onBind, so every bound client shares one binder
     * built from this service.
     */
    private LocalBinder<? extends Service> binder;
    private UserSignInListener userSignInListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes a registration left over from a sign-in whose reply never arrived.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(singInServiceBroadcastReceiver);
        super.onDestroy();
    }

    public void signIn(SignInRequest signInRequest) throws IncentivioException {

        if (signInRequest == null) {
            throw new IncentivioException(1000, "SignInRequest is null", "SignInRequest parameter should be provided");
        }

        if (userSignInListener == null) {
            throw new IncentivioException(1002, "UserSignInListener is null", "UserSignInListener is no set");
        }

        // Registering here rather than in onCreate keeps the receiver active only while a sign-in
        // is pending.
        LocalBroadcastManager.getInstance(this).registerReceiver(singInServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.user.broadcast_sign_in"));

        Intent intent = new Intent(this, UserSignInIntentService.class).putExtra("signInRequestObject", signInRequest);
        startService(intent);
    }

    public void setUserSignInListener(UserSignInListener userSignInListener) {
        this.userSignInListener = userSignInListener;
    }

    // Local broadcast receiver for signIn
    private BroadcastReceiver singInServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            // A broadcast with no extras is ignored, and the receiver stays registered waiting for
            // another.
            if (extras != null) {

                // The response extra is checked first, so it wins over any error flag in the same
                // bundle.
                if (extras.containsKey("response")) {

                    // This try covers the cast as well as the callback, so a wrongly typed
                    // response extra or an exception from onSignInSuccess becomes onSignInError.
                    try {
                        SignInResponse signInResponse = (SignInResponse) extras.get("response");

                        if (signInResponse != null) {
                            userSignInListener.onSignInSuccess(signInResponse);
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                        } else {
                            userSignInListener.onSignInError(new IncentivioException(1003, "Empty Response", "Sign in response is empty"));
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                        }
                    } catch (Exception e) {
                        userSignInListener.onSignInError(new IncentivioException("Error in sign in response", e));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                    }
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {

                    if (extras.containsKey("incentivio_code")) {
                        // 1004 carries the intent service's own error: the code extra is the
                        // second argument and the message extra the third.
                        userSignInListener.onSignInError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                    } else {
                        userSignInListener.onSignInError(new IncentivioException(1003, "No SignInResponse", "SignInResponse is not available"));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                    }

                } else {
                    // Neither a response nor a true error flag is present, so the result is
                    // reported as the generic 1003.
                    userSignInListener.onSignInError(new IncentivioException(1003, "No SignInResponse", "SignInResponse is not available"));
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(singInServiceBroadcastReceiver);
                }
            }

        }
    };
}
