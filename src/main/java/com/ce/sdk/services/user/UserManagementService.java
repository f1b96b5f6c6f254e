/*
 * Bound Android service that reads and updates user account details asynchronously. Each public
 * request checks its input and the listener, registers one shared local broadcast receiver for
 * that request's action, and starts an intent service to do the work. The intent service's result
 * comes back as a local broadcast. The receiver picks the callback by action, reports success or
 * error to the listener, and then unregisters itself. The listener must be set with
 * setUserManagementListener before any request, or the call throws error 1002.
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

import com.ce.sdk.core.services.user.GetUserDetailsIntentService;
import com.ce.sdk.core.services.user.UpdateUserDetailsForImageIntentService;
import com.ce.sdk.core.services.user.UpdateUserDetailsIntentService;
import com.ce.sdk.domain.user.UpdateUserDetailsForImageUrlRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class UserManagementService extends Service {

    private static final String TAG = UserManagementService.class.getSimpleName();
    /**
     * Created in onCreate and returned by every onBind, so all bound clients get the same binder
     * built from this service and call the public methods through it.
     */
    private LocalBinder<? extends Service> binder;
    /**
     * One listener is shared by all three request kinds. It is read when the reply broadcast
     * arrives, not when the request is made, so replacing it in between sends the result to the
     * new listener.
     */
    private UserManagementListener userManagementListener = null;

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
        // Drops the receiver registration if a request is still pending when the service is
        // destroyed; after a reply the receiver has already unregistered itself.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userManagementServiceBroadcastReceiver);
        super.onDestroy();
    }

    public void getUserAccountDetails() throws IncentivioException {

        if (userManagementListener == null) {
            throw new IncentivioException(1002, "UserManagementListener is null", "UserManagementListener is no set");
        }

        // Registering only here, and only for this request's action, keeps the receiver active
        // just while a reply is outstanding.
        LocalBroadcastManager.getInstance(this).registerReceiver(userManagementServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.offers.broadcast_get_acc_details"));

        // No extras are sent. The intent service fetches the details itself and broadcasts the get
        // action with either a response extra or error extras.
        Intent intent = new Intent(this, GetUserDetailsIntentService.class);
        startService(intent);
    }

    public void updateUserAccountDetails(UpdateUserDetailsRequest updateUserDetailsRequest) throws IncentivioException {

        if (updateUserDetailsRequest == null) {
            throw new IncentivioException(1000, "UserManagementRequest is null", "UserManagementRequest parameter should be provided");
        }

        if (userManagementListener == null) {
            throw new IncentivioException(1002, "UserManagementListener is null", "UserManagementListener is no set");
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(userManagementServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.offers.broadcast_update_acc_details"));

        // putExtra with an object compiles only if it is Serializable or Parcelable, and the key
        // must match the one the intent service reads.
        Intent intent = new Intent(this, UpdateUserDetailsIntentService.class).putExtra("userManagementRequestObject", updateUserDetailsRequest);
        startService(intent);
    }

    public void updateUserAccountDetailsForImageUrl(String imageUrl) throws IncentivioException {

        if (imageUrl == null) {
            throw new IncentivioException(1000, "UserManagementRequest is null", "UserManagementRequest parameter should be provided");
        }

        if (userManagementListener == null) {
            throw new IncentivioException(1002, "UserManagementListener is null", "UserManagementListener is no set");
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(userManagementServiceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.offers.broadcast_update_acc_details_image"));

        // The URL becomes one attribute/value pair, for example attribute userProfileImageUrl with
        // the passed URL as its value.
        final UpdateUserDetailsForImageUrlRequest updateUserDetailsForImageUrlRequest = new UpdateUserDetailsForImageUrlRequest();
        updateUserDetailsForImageUrlRequest.setAttribute("userProfileImageUrl");
        updateUserDetailsForImageUrlRequest.setValue(imageUrl);

        Intent intent = new Intent(this, UpdateUserDetailsForImageIntentService.class).putExtra("userManagementRequestObject", updateUserDetailsForImageUrlRequest);
        startService(intent);
    }

    /**
     * Can be called before or after a request; only the value present when the broadcast arrives
     * is used.
     */
    public void setUserManagementListener(UserManagementListener userManagementListener) {
        this.userManagementListener = userManagementListener;
    }

    // Local broadcast receiver for getting and updating user account details
    private BroadcastReceiver userManagementServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // With no listener set there is nobody to report to, so the result is dropped.
            if (userManagementListener == null) {
                // Unregisters here as well, so a reply with no listener still ends this
                // registration.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                return;
            }

            // Dispatch is by action. The get and update branches require a non-null bundle, while
            // the image branch also handles a missing one.
            Bundle extras = intent.getExtras();

            if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_get_acc_details") && extras != null) {

                // Checks run in order: a response extra wins even if an error flag is also set.
                // Otherwise a true error flag gives 1004 with the broadcast's code and message
                // when a code extra exists, or 1003 without one. Anything else gives 1003.
                if (extras.containsKey("user_management_response")) {
                    UserDetailsResponse userDetailsResponse = (UserDetailsResponse) extras.get("user_management_response");

                    if (userDetailsResponse != null) {
                        // The try wraps the listener's own success callback, so an exception
                        // thrown inside onGetUserDetailsSuccess is turned into an
                        // onGetUserDetailsError call on the same listener.
                        try {
                            userManagementListener.onGetUserDetailsSuccess(userDetailsResponse);
                            // Every branch unregisters right after calling the listener, so each
                            // registration handles exactly one reply.
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                        } catch (Exception e) {
                            userManagementListener.onGetUserDetailsError(new IncentivioException("Error in user management response", e));
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                        }
                    } else {
                        userManagementListener.onGetUserDetailsError(new IncentivioException(1003, "Empty Response", "User management response is empty"));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                    }
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {

                    if (extras.containsKey("incentivio_code")) {
                        // 1004 marks an error reported by the intent service. The code extra
                        // becomes the exception's second argument and the message extra its third.
                        userManagementListener.onGetUserDetailsError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                    } else {
                        userManagementListener.onGetUserDetailsError(new IncentivioException(1003, "No UserManagementResponse", "UserManagementResponse is not available"));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                    }

                } else {
                    userManagementListener.onGetUserDetailsError(new IncentivioException(1003, "No UserManagementResponse", "UserManagementResponse is not available"));
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                }
            } else if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_update_acc_details") && extras != null) {

                // This branch uses the same decision order as the get branch, but casts to
                // UpdateUserDetailsResponse and uses the update callbacks.
                if (extras.containsKey("user_management_response")) {
                    UpdateUserDetailsResponse userDetailsResponse = (UpdateUserDetailsResponse) extras.get("user_management_response");

                    if (userDetailsResponse != null) {
                        try {
                            userManagementListener.onUpdateUserDetailsSuccess(userDetailsResponse);
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                        } catch (Exception e) {
                            userManagementListener.onUpdateUserDetailsError(new IncentivioException("Error in user management response", e));
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                        }
                    } else {
                        userManagementListener.onUpdateUserDetailsError(new IncentivioException(1003, "Empty Response", "User management response is empty"));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                    }
                } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {

                    if (extras.containsKey("incentivio_code")) {
                        userManagementListener.onUpdateUserDetailsError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                    } else {
                        userManagementListener.onUpdateUserDetailsError(new IncentivioException(1003, "No UserManagementResponse", "UserManagementResponse is not available"));
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                    }

                } else {
                    userManagementListener.onUpdateUserDetailsError(new IncentivioException(1003, "No UserManagementResponse", "UserManagementResponse is not available"));
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                }

            } else if (intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_update_acc_details_image")) {

                // Image updates carry no response object. Only a true error flag counts as
                // failure, and everything else, including a missing bundle, is reported as update
                // success with a null response, so onUpdateUserDetailsSuccess must accept null.
                if (extras != null && extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                    // There is no code-extra check here. If the code or message extra is absent,
                    // Bundle.getString returns null for it.
                    userManagementListener.onUpdateUserDetailsError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                } else {
                    userManagementListener.onUpdateUserDetailsSuccess(null);
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(userManagementServiceBroadcastReceiver);
                }
            }
        }
    };
}
