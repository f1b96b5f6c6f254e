package com.ce.sdk.services.oauth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.oauth.AuthenticationIntentService;
import com.ce.sdk.core.services.oauth.LogoutIntentService;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;

/**
 * A Service class for authentication activities. It is responsible for managing the authentication and logout requests.
 *
 * To request an authentication, please go through the {@link com.ce.sdk.AuthenticationRequestFactory} API, and the created Authentication request is passed to this service.
 *
 * For example
 * <pre>
 *     <code>
 *         public class AuthenticationServices extends AuthenticationServiceListener{
 *             private AuthenticationRequest authenticationRequest;
 *             private AuthenticationService authenticationService;
 *             public void authenticateTheApp(){
 *                 //Create the service object and bind
 *                 authenticationService = new AuthenticationService();
 *
 *                 //create the authentication request
 *                 authenticationRequest = AuthenticationRequestFactory.createAuthenticationRequest("username", "pwd", "appId");
 *
 *                 //set the AuthenticationServiceListener before requesting the authentication
 *                 authenticationService.setAuthenticationServiceListener(this);
 *
 *                 //ask the positive engine to retrieve the authentication token.
 *                 authenticationService.requestAuthenticationToken(authenticationRequest);
 *             }
 *
 *             &#64;Override
 *             public void onSuccess(AuthenticationResponse response) {
 *                 //the OAuth response is send to the caller (Optional)
 *                 // Note: This method can be ignored. In order to use other SDK API's, this is not mandate.
 *
 *                 //Eg: The below code extracts the Auth Token.
 *                 response.getAccessToken();
 *                 // ......
 *
 *                 //logout from the application
 *                 authenticationService.requestLogout();
 *
 *             }
 *
 *             &#64;Override
 *             public void onError(IncentivioException exception) {
 *                 //Handle exceptions when authentication fails here.
 *             }
 *
 *         }
 *     </code>
 * </pre>
 */
public class AuthenticationService extends Service {
    private static final String TAG = AuthenticationService.class.getSimpleName();

    private LocalBinder<? extends Service> binder;
    /**
     * Counts registerReceiver calls made by the request methods. Each handled auth or logout
     * result decrements it, and the receiver unregisters itself once it reaches 0 or less.
     */
    private int numberOfActionsRegistered = 0;
    /**
     * Makes authentication single-flight. While true, further auth or refresh requests only
     * register and count, then wait for the same result broadcast. Every result branch for the
     * auth action resets it.
     */
    private boolean isAuthenticationRequested = false;
    /**
     * Listeners are only ever added, never removed. Every listener in the list gets each auth
     * result, and one added twice is called twice.
     */
    private ArrayList<AuthenticationServiceListener> authenticationServiceListeners = new ArrayList<>();
    /**
     * A single logout listener: setting a new one replaces the old.
     */
    private LogoutServiceListener logoutServiceListener = null;

    private BroadcastReceiver authenticationServiceBroadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A null bundle on either action falls through to the final else and is reported as an
            // authentication error.
            if (intent.getAction().equals("com.ce.sdk.core.app.oauth.oauth_authentication_request") && bundle != null) {
                // Cleared before the listeners are called, so a request made from a listener callback
                // below starts a new authentication.
                isAuthenticationRequested = false;
                if (bundle.containsKey("oauth_authentication_response")) {
                    // A "oauth_authentication_response" key holding null is still reported to
                    // every listener as a 1003 "Empty Response".
                    AuthenticationResponse AuthenticationResponse = (AuthenticationResponse) bundle.get("oauth_authentication_response");
                    for (AuthenticationServiceListener authenticationServiceListener : authenticationServiceListeners) {
                        if (AuthenticationResponse != null) {
                            if (authenticationServiceListener != null) {
                                authenticationServiceListener.onAuthenticationServiceSuccess(AuthenticationResponse);
                            }
                        } else {
                            if (authenticationServiceListener != null) {
                                authenticationServiceListener.onAuthenticationServiceError(new IncentivioException(1003, "Empty Response", "Authentication response is empty."));
                            }
                        }

                    }
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    for (AuthenticationServiceListener authenticationServiceListener : authenticationServiceListeners) {
                        if (bundle.containsKey("incentivio_code")) {
                            if (authenticationServiceListener != null) {
                                authenticationServiceListener.onAuthenticationServiceError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                            }
                        } else {
                            if (authenticationServiceListener != null) {
                                authenticationServiceListener.onAuthenticationServiceError(new IncentivioException(1003, "No Authentication Response", "Authentication Response is not available."));
                            }
                        }
                    }
                } else {
                    for (AuthenticationServiceListener authenticationServiceListener : authenticationServiceListeners) {
                        if (authenticationServiceListener != null) {
                            authenticationServiceListener.onAuthenticationServiceError(new IncentivioException(1003, "No Authentication Response", "Authentication Response is not available."));
                        }
                    }
                }
                numberOfActionsRegistered--;
            } else if (intent.getAction().equals("com.ce.sdk.core.app.oauth.oauth_log_out_request") && bundle != null) {
                if (bundle.containsKey("oauth_log_out_response")) {
                    // -1 is the default for a missing or non-int value, and it is reported as an
                    // empty logout response.
                    int statusCode=bundle.getInt("oauth_log_out_response",-1);
                    if(statusCode!=-1)
                    {
                        if(logoutServiceListener!=null)
                        {
                            logoutServiceListener.onLogoutServiceSuccess(statusCode);
                        }
                    }
                    else{
                        if(logoutServiceListener!=null)
                        {
                            logoutServiceListener.onLogoutServiceError(new IncentivioException(1003,"Empty Response", "Log out response is empty."));

                        }
                    }
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        if(logoutServiceListener!=null) {
                            logoutServiceListener.onLogoutServiceError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                        }
                    } else {
                        if(logoutServiceListener!=null) {
                            logoutServiceListener.onLogoutServiceError(new IncentivioException(1003,"No Log out Response", "Log out Response is not available."));
                        }
                    }
                } else {
                    if(logoutServiceListener!=null) {
                        logoutServiceListener.onLogoutServiceError(new IncentivioException(1003,"No Log out Response", "Log out Response is not available."));
                    }
                }
                numberOfActionsRegistered--;

            } else {
                // Reached for an unknown action or a null bundle. The flag is reset here but the
                // counter is not decremented.
                for (AuthenticationServiceListener authenticationServiceListener : authenticationServiceListeners) {
                    if (authenticationServiceListener != null) {
                        authenticationServiceListener.onAuthenticationServiceError(new IncentivioException(1003, "No Authentication Response", "Authentication Response is not available."));
                    }
                }
                isAuthenticationRequested = false;
            }

            // Unregistering removes every filter added for this receiver, including the auth and
            // logout actions of other pending requests.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(authenticationServiceBroadcastReceiver);
            }
        }
    };


    /**
     * Sets the callback listener for the AuthenticationService. This should be set before sending an Authentication request else an exception will be thrown.
     * @param authenticationServiceListener
     */
    public void setAuthenticationServiceListener(AuthenticationServiceListener authenticationServiceListener) {
        // Adds rather than replaces, so each call grows the list that requestAuthenticationToken
        // requires to be non-empty.
        this.authenticationServiceListeners.add(authenticationServiceListener);
    }

    /**
     * Sets the callback listener for the LogoutService. This should be set before sending a logout request else an exception will be thrown.
     * @param logoutServiceListener
     */
    public void setLogoutServiceListener(LogoutServiceListener logoutServiceListener) {
        this.logoutServiceListener = logoutServiceListener;
    }

    /**
     * Request method for authentication APIs. It requires a valid authenticationRequest object to be passed, otherwise an exception is thrown.
     * Only one authentication request is made by the sdk service. Multiple request on the same service block is not allowed.
     * Multiple request on a service can be made, if Authentication is completed, either is success or a failure scenario.
     * @param authenticationRequest
     * @throws IncentivioException
     */
    public void requestAuthenticationToken(AuthenticationRequest authenticationRequest) throws IncentivioException {
        if (authenticationRequest == null) {
            throw new IncentivioException(1000, "AuthenticationRequest is null", "AuthenticationRequest parameter should be provided.");
        }

        if (authenticationServiceListeners.size() <= 0) {
            throw new IncentivioException(1002, "AuthenticationServiceListener is null",
                    "AuthenticationServiceListener is not set.");
        }

        // Registered per request, not in onCreate, so the receiver only listens while a request is
        // outstanding.
        LocalBroadcastManager.getInstance(this).registerReceiver(authenticationServiceBroadcastReceiver, new IntentFilter("com.ce.sdk.core.app.oauth.oauth_authentication_request"));
        numberOfActionsRegistered++;

        // Only the first request while none is pending starts the intent service. Later callers
        // receive that request's result.
        if (!isAuthenticationRequested) {
            isAuthenticationRequested = true;
            Intent intent = new Intent(this, AuthenticationIntentService.class);
            intent.putExtra("oauth_request_object", authenticationRequest);
            intent.setAction("com.ce.sdk.core.app.content.action.request_oauth_authentication");
            CommonUtils.startService(this, intent);

        }
    }
    /**
     * Request method for refresh token APIs. It requires a valid refreshAuthenticationRequest object to be passed, otherwise an exception is thrown.
     * Only one authentication request is made by the sdk service. Multiple request on the same service block is not allowed.
     * Multiple request on a service can be made, if Authentication is completed, either is success or a failure scenario.
     * @param refreshAuthenticationRequest
     * @throws IncentivioException
     */
    public void refreshAuthenticationToken(RefreshAuthenticationRequest refreshAuthenticationRequest) throws IncentivioException {
        if (refreshAuthenticationRequest == null) {
            throw new IncentivioException(1000, "RefreshAuthenticationRequest is null", "RefreshAuthenticationRequest parameter should be provided.");
        }

        if (authenticationServiceListeners.size() <= 0) {
            throw new IncentivioException(1002, "AuthenticationServiceListener is null",
                    "AuthenticationServiceListener is not set.");
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(authenticationServiceBroadcastReceiver, new IntentFilter("com.ce.sdk.core.app.oauth.oauth_authentication_request"));
        numberOfActionsRegistered++;

        // Shares the flag, the action and the receiver with authentication, so a refresh result
        // reaches the authentication listeners.
        if (!isAuthenticationRequested) {
            isAuthenticationRequested = true;
            Intent intent = new Intent(this, AuthenticationIntentService.class);
            intent.putExtra("oauth_refresh_request_object", refreshAuthenticationRequest);
            intent.setAction("com.ce.sdk.core.app.content.action.request_refresh_oauth_authentication");
            CommonUtils.startService(this, intent);
        }
    }


    /**
     * Request method for logout APIs.
     * @throws IncentivioException
     */
    public void requestLogout() throws IncentivioException {
        if(logoutServiceListener==null)
        {
            throw new IncentivioException(1002, "LogoutServiceListener is null",
                    "LogoutServiceListener is not set.");
        }

        // Logout has no single-flight flag: every call registers, counts and starts
        // LogoutIntentService.
        LocalBroadcastManager.getInstance(this).registerReceiver(authenticationServiceBroadcastReceiver, new IntentFilter("com.ce.sdk.core.app.oauth.oauth_log_out_request"));
        numberOfActionsRegistered++;

            Intent intent = new Intent(this, LogoutIntentService.class);
            startService(intent);

    }

    public void onCreate() {
        super.onCreate();
        // Created once per service instance and returned from every onBind.
        this.binder = new LocalBinder<Service>(this);
    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authenticationServiceBroadcastReceiver);
        numberOfActionsRegistered = 0;
        super.onDestroy();
    }
}
