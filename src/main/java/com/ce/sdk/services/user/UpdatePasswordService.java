/*
 * Updates the user's password by starting UpdatePasswordIntentService with an
 * UpdatePasswordRequest and forwarding the result to an UpdatePasswordListener. updatePassword
 * validates its input and registers the receiver before it starts the intent service, so the
 * receiver is in place before any result can be broadcast. After handling any broadcast, the
 * receiver unregisters itself, and onDestroy unregisters it as well. The listener must be set
 * before updatePassword is called, and the receiver checks it for null again before each callback.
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

import com.ce.sdk.core.services.user.UpdatePasswordIntentService;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class UpdatePasswordService extends Service {

    private static final String TAG = UpdatePasswordService.class.getSimpleName();
    private LocalBinder<? extends Service> binder;
    private UpdatePasswordListener updatePasswordListener = null;


    @Override
    public void onCreate() {
        super.onCreate();

        // Created once per instance; onBind returns this same binder to every client.
        binder = new LocalBinder<>(UpdatePasswordService.this);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatePasswordBroadcastReceiver);
        super.onDestroy();
    }

    public void updatePassword(UpdatePasswordRequest updatePasswordRequest) throws IncentivioException {


        // A null request yields code 1000 and a missing listener yields code 1002; both are thrown
        // before anything is registered or started.
        if (updatePasswordRequest == null) {

            throw new IncentivioException(1000, "UpdatePasswordRequest is null", "UpdatePasswordRequest parameter must be provided.");
        }

        if (updatePasswordListener == null) {

            throw new IncentivioException(1002, "UpdatePasswordListener is null", "UpdatePasswordListener is not set.");
        }

        // Registered on every call, just before the intent service starts, because the receiver
        // removes itself after each broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(updatePasswordBroadcastReceiver, new IntentFilter("com.ce.sdk.core.services.user.update_password"));

        Intent intent = new Intent(this, UpdatePasswordIntentService.class)
                .putExtra("update_password_request_object", updatePasswordRequest);

        startService(intent);
    }


    private BroadcastReceiver updatePasswordBroadcastReceiver= new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {


                // The action check applies only to the success test, and the error branch below is
                // reached by its keys alone. A present "update_password_response" key holding null
                // produces the 1003 "Empty Response" error.
                if ((intent.getAction().equals("com.ce.sdk.core.services.user.update_password")) && (bundle.containsKey("update_password_response"))) {

                    UpdateUserDetailsResponse updateUserDetailsResponse = (UpdateUserDetailsResponse)bundle.get("update_password_response");

                    if (updateUserDetailsResponse != null) {

                        if (updatePasswordListener != null) {

                            updatePasswordListener.onUpdatePasswordServiceSuccess (updateUserDetailsResponse);
                        }

                    } else {

                        if (updatePasswordListener != null) {

                            updatePasswordListener.onUpdatePasswordServiceError(new IncentivioException(1003,
                                    "Empty Response", "Password update response is empty."));
                        }
                    }


                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error") == true) {

                    // Always uses code 1004, even when the server fields are absent, in which case
                    // both strings are null. Extras with neither key fall through without any
                    // callback.
                    IncentivioException exception = new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message"));

                    if (updatePasswordListener != null) {

                        updatePasswordListener.onUpdatePasswordServiceError(exception);
                    }
                }

            }

            // Reached on every broadcast, including one with no extras or no recognised keys, so
            // any later result needs a new updatePassword call to register the receiver again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(updatePasswordBroadcastReceiver);
        }
    };

    public void setUpdatePasswordListener(UpdatePasswordListener updatePasswordListener) {
        this.updatePasswordListener = updatePasswordListener;
    }
}
