/*
 * Runs app compatibility checks in the background and passes each result to one client listener. A
 * client binds through the LocalBinder, sets the listener, then calls checkAppCompatibility. That
 * call registers a local broadcast receiver and starts AppCompatibilityIntentService with the
 * request. The receiver turns each matching broadcast into either a success or an
 * IncentivioException for the listener. A shared count of pending requests decides when the
 * receiver is registered and unregistered, so overlapping checks share one registration.
 */
package com.ce.sdk.services.appcompatibility;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.appcompatibility.AppCompatibilityIntentService;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityRequest;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * App Compatibility Service to handle API Calls that Related to App Compatibility.
 */
public class AppCompatibilityService extends Service {

    /**
     * TAG Global parameter.
     */
    private static final String TAG = AppCompatibilityService.class.getSimpleName();

    /**
     * LocalBinder Service binder.
     */
    private LocalBinder<? extends Service> binder;
    /**
     * The number of pending requests the broadcast receiver is registered for.
     */
    private int numberOfActionsRegistered = 0;
    /**
     * The AppCompatibilityServiceListener instance that use in notify client application when
     * Response is available.
     */
    private AppCompatibilityServiceListener appCompatibilityServiceListener = null;

    /**
     * Broadcast Receiver Implementation to retrieve the data from the service.
     */
    private BroadcastReceiver appCompatibilityServiceBroadcastReceiver = new BroadcastReceiver() {

        // The broadcast is sorted in this order: wrong action or no extras, a response object, an
        // error flag with or without a server code, or none of these. Each outcome makes at most
        // one listener call, and nothing is reported when no listener is set.
        @Override
        public void onReceive (Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A wrong action or missing extras is reported as RESULT_IS_EMPTY and leaves the
            // pending count unchanged. The receiver is then unregistered only if the count is
            // already zero or below.
            if (!intent.getAction().equals("com.ce.sdk.core.app.compatibility.app_compatibility_retrieve")
                    || bundle == null) {
                if (appCompatibilityServiceListener != null) {
                    appCompatibilityServiceListener.onAppCompatibilityServiceError(new IncentivioException(
                            IncentivioException.RESULT_IS_EMPTY,
                            "No App Content Response",
                            "App content Response is not available."));
                }
            } else {
                if (bundle.containsKey("app_compatibility_response")) {
                    AppCompatibilityResponse appCompatibilityResponse =
                            (AppCompatibilityResponse) bundle.get("app_compatibility_response");
                    // A response key that is present but holds null is reported as an empty
                    // response, not as a success.
                    if (appCompatibilityResponse != null) {
                        if (appCompatibilityServiceListener != null) {
                            appCompatibilityServiceListener
                                    .onAppCompatibilityServiceSuccess(appCompatibilityResponse);
                        }
                    } else {
                        if (appCompatibilityServiceListener != null) {
                            appCompatibilityServiceListener
                                    .onAppCompatibilityServiceError(new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "Empty Response",
                                            "App content response is empty."));
                        }
                    }
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        // A server error code in the bundle becomes the REST client status,
                        // carrying that code and its message. Without the code, the error is
                        // reported as RESULT_IS_EMPTY.
                        if (bundle.containsKey("incentivio_code")) {
                            if (appCompatibilityServiceListener != null) {
                                appCompatibilityServiceListener
                                        .onAppCompatibilityServiceError(new IncentivioException(
                                                IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                bundle.getString("incentivio_code"),
                                                bundle.getString("incentivio_message")));
                            }
                        } else {
                            if (appCompatibilityServiceListener != null) {
                                appCompatibilityServiceListener
                                        .onAppCompatibilityServiceError(new IncentivioException(
                                                IncentivioException.RESULT_IS_EMPTY,
                                                "No App Content Response",
                                                "App content Response is not available."));
                            }
                        }
                    } else {
                        // An error flag that is present but false still counts as a missing
                        // result.
                        if (appCompatibilityServiceListener != null) {
                            appCompatibilityServiceListener.onAppCompatibilityServiceError(new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "No App Content Response",
                                    "App content Response is not available."));
                        }
                    }
                } else {
                    if (appCompatibilityServiceListener != null) {
                        appCompatibilityServiceListener.onAppCompatibilityServiceError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "No App Content Response",
                                "App content Response is not available."));
                    }
                }
                // Every broadcast that reaches this branch counts as one finished request,
                // whatever the listener was told.
                numberOfActionsRegistered--;
            }
            // Example: two overlapping checks raise the count to 2. The first reply drops it to 1
            // and keeps the receiver; the second drops it to 0 and unregisters it, so the next
            // check registers again.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context)
                        .unregisterReceiver(appCompatibilityServiceBroadcastReceiver);
            }
        }
    };

    /**
     * Set a listener that notify the client application when App Compatibility Response is received.
     * @param appCompatibilityServiceListener the Service Listener
     */
    public void setAppCompatibilityServiceListener (final AppCompatibilityServiceListener appCompatibilityServiceListener) {
        // Replaces any earlier listener. Replies still pending go to whichever listener is set
        // when they arrive.
        this.appCompatibilityServiceListener = appCompatibilityServiceListener;
    }

    /**
     * App Compatibility Check Process Starter.
     * @param appCompatibilityRequest App Compatibility Request Object
     */
    public void checkAppCompatibility (final AppCompatibilityRequest appCompatibilityRequest)
            throws IncentivioException {
        // Both argument checks run before any registration, so a rejected call leaves the count
        // and the receiver untouched.
        if (appCompatibilityRequest == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "AppCompatibilityRequest is null",
                    "AppCompatibilityRequest parameter should be provided.");
        }
        if (appCompatibilityServiceListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "AppCompatibilityListener is null",
                    "AppCompatibilityListener is not set.");
        }
        // Registering only when nothing is pending keeps one registration for all overlapping
        // checks.
        if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(appCompatibilityServiceBroadcastReceiver,
                    new IntentFilter("com.ce.sdk.core.app.compatibility.app_compatibility_retrieve"));
        }
        // Incremented on every call, including when the receiver was already registered, so each
        // started request expects one reply.
        numberOfActionsRegistered++;
        Intent intent = new Intent(this, AppCompatibilityIntentService.class);
        intent.putExtra("app_compatibility_request_object", appCompatibilityRequest);
        // The request travels to the intent service only as an intent extra; the result comes back
        // through the broadcast receiver.
        startService(intent);
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // The binder is built around this instance, so bound clients can reach the listener setter
        // and checkAppCompatibility.
        binder = new LocalBinder<AppCompatibilityService>(this);
    }

    @Override
    public IBinder onBind (Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy () {
        // If requests are still pending when the service is destroyed, the receiver is
        // unregistered and the count reset. Their replies are no longer received, and a later
        // instance starts from zero.
        if (numberOfActionsRegistered > 0) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(appCompatibilityServiceBroadcastReceiver);
            numberOfActionsRegistered = 0;
        }
        super.onDestroy();
    }
}
