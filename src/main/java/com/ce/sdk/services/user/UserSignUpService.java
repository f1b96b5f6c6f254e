/*
 * Bound Android service for sign-up and access-code verification. Its two local broadcast
 * receivers are registered once in onCreate and removed only in onDestroy. They never unregister
 * after a reply, so they handle every matching broadcast while the service exists. signUp and
 * verifyAccessCode each check their argument and listener, then start an intent service with the
 * input as an extra. Each result broadcast is mapped onto the success or error callback of that
 * operation's own listener.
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

import com.ce.sdk.core.services.user.UserSignUpIntentService;
import com.ce.sdk.core.services.user.VerifyAccessCodeIntentService;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class UserSignUpService extends Service {

    private static final String TAG = UserSignUpService.class.getSimpleName();
    private LocalBinder<? extends Service> binder;
    /**
     * Called directly by the sign-up receiver without a null check, so it must stay set until the
     * sign-up reply has arrived.
     */
    private UserSignUpListener userSignUpListener = null;
    /**
     * Called directly by the verification receiver in the same way, so it must also stay set until
     * the reply has arrived.
     */
    private VerifyAccessCodeListener verifyAccessCodeListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder<>(this);

        // Registered at creation, so no per-request registration is needed, and any sign-up
        // broadcast arriving while the service exists reaches the listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(singUpServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.user.broadcast_sign_up"));

        LocalBroadcastManager.getInstance(this).registerReceiver(verifyAccessCodeBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.user.broadcast_action_verify_access_code"));
    }

    @Override
    public void onDestroy() {
        // Both receivers must be removed here, since neither one unregisters itself after handling
        // a reply.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(singUpServiceBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(verifyAccessCodeBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void signUp(SignUpRequest signUpRequest) throws IncentivioException {

        if (signUpRequest == null) {
            throw new IncentivioException(1000, "SignUpRequest is null", "SignUpRequest parameter should be provided");
        }

        if (userSignUpListener == null) {
            throw new IncentivioException(1002, "UserSignUpListener is null", "UserSignUpListener is no set");
        }

        // There is no registration step, because the receiver has been listening since onCreate.
        final Intent intent = new Intent(this, UserSignUpIntentService.class).putExtra("signUpRequestObject", signUpRequest);
        startService(intent);
    }

    public void setUserSignUpListener(UserSignUpListener userSignUpListener) {
        this.userSignUpListener = userSignUpListener;
    }

    public void setVerifyAccessCodeListener(VerifyAccessCodeListener verifyAccessCodeListener) {
        this.verifyAccessCodeListener = verifyAccessCodeListener;
    }

    public void verifyAccessCode(String accessCode) throws IncentivioException {

        if (accessCode == null) {
            throw new IncentivioException(1000, "AccessCode is null", "AccessCode parameter should be provided");
        }

        if (this.verifyAccessCodeListener == null) {
            throw new IncentivioException(1002, "VerifyAccessCodeListener is null", "VerifyAccessCodeListener is no set");
        }

        // The code travels as a string extra under the key the verification intent service reads.
        final Intent intent = new Intent(this, VerifyAccessCodeIntentService.class).putExtra("extras_key_access_code", accessCode);
        startService(intent);
    }

    // Local broadcast receiver for verifyAccessCode
    private BroadcastReceiver verifyAccessCodeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Bundle extras = intent.getExtras();

            // Broadcasts without extras are dropped with no callback.
            if (extras != null) {

                // Checks run in order: a response extra, then a true error flag with or without a
                // code extra, then the generic 1003 error.
                if (extras.containsKey("response")) {

                    // The try covers both the cast and onVerifyAccessCodeSuccess, so an exception
                    // from either becomes onVerifyAccessCodeError.
                    try {
                        final VerifyAccessCodeResponse response = (VerifyAccessCodeResponse) extras.get("response");

                        if (response != null) {
                            verifyAccessCodeListener.onVerifyAccessCodeSuccess(response);
                        } else {
                            verifyAccessCodeListener.onVerifyAccessCodeError(new IncentivioException(1003, "Empty Response", "Verify Access code response is empty"));
                        }
                    } catch (Exception e) {
                        verifyAccessCodeListener.onVerifyAccessCodeError(new IncentivioException("Error in Verify Access code response", e));
                    }

                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {

                    if (extras.containsKey("incentivio_code")) {
                        // 1004 passes the intent service's code and message extras through as the
                        // exception's second and third arguments.
                        verifyAccessCodeListener.onVerifyAccessCodeError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        verifyAccessCodeListener.onVerifyAccessCodeError(new IncentivioException(1003, "No VerifyAccessCodeResponse", "VerifyAccessCodeResponse is not available"));
                    }
                } else {
                    verifyAccessCodeListener.onVerifyAccessCodeError(new IncentivioException(1003, "No VerifyAccessCodeResponse", "VerifyAccessCodeResponse is not available"));
                }
            }
        }
    };

    // Local broadcast receiver for signUp
    private BroadcastReceiver singUpServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            // Sign-up uses the same decision order as verification. The only differences are that
            // it casts to SignUpResponse and reports to the sign-up listener.
            if (extras != null) {

                if (extras.containsKey("response")) {

                    try {
                        final SignUpResponse response = (SignUpResponse) extras.get("response");

                        if (response != null) {
                            // Nothing is unregistered after the callback, because this receiver
                            // lives as long as the service and will also handle later sign-up
                            // replies.
                            userSignUpListener.onSignUpSuccess(response);
                        } else {
                            userSignUpListener.onSignUpError(new IncentivioException(1003, "Empty Response", "Sign up response is empty"));
                        }
                    } catch (Exception e) {
                        userSignUpListener.onSignUpError(new IncentivioException("Error in sign up response", e));
                    }

                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {

                    if (extras.containsKey("incentivio_code")) {
                        // An error flag with a code extra gives 1004, carrying the intent
                        // service's code and message.
                        userSignUpListener.onSignUpError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    } else {
                        userSignUpListener.onSignUpError(new IncentivioException(1003, "No SignUpResponse", "SignUpResponse is not available"));
                    }

                } else {
                    userSignUpListener.onSignUpError(new IncentivioException(1003, "No SignUpResponse", "SignUpResponse is not available"));
                }
            }
        }
    };
}
