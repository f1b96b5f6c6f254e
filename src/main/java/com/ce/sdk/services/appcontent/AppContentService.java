/*
 * A bound Android service that sends app content, offer and message requests to
 * AppContentIntentService and hands the local-broadcast replies to the matching listener. Each
 * request method checks its request and listener, registers the one shared receiver for its action
 * the first time, raises a pending counter, and starts the intent service with a request type of
 * 1, 2 or 3. The receiver turns each reply bundle into a success or IncentivioException callback
 * and lowers the counter. When the counter reaches zero it unregisters itself and empties the
 * action set. Listeners must be set before the request methods are called, and clients reach the
 * instance through the LocalBinder made in onCreate.
 */
package com.ce.sdk.services.appcontent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.appcontent.AppContentIntentService;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppMessagesResponse;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.HashSet;
import java.util.Set;

public class AppContentService extends Service {
    private static final String TAG = AppContentService.class.getSimpleName();
    /**
     * Built in onCreate, so it is null until the service has been created.
     */
    private LocalBinder<? extends Service> binder;
    /**
     * Requests started whose reply has not yet been handled: each request method adds one and each
     * matched reply takes one away. For example, two getAppOffers calls register the offers action
     * once but bring the counter to 2, so the receiver stays after the first reply (1) and is
     * removed after the second (0).
     */
    private int numberOfActionsRegistered = 0;
    /**
     * Actions whose filter is currently on the receiver; Set.add returns false for a duplicate,
     * which is what limits registration to once per action, and the set is emptied whenever the
     * receiver is unregistered so the next request registers again.
     */
    private final Set<String> registeredActions = new HashSet<String>();

    /**
     * Each request method throws code 1002 if its own listener is null, while the receiver checks
     * for null before every callback, so a listener cleared after a request only loses its reply.
     */
    private AppContentListener appContentListener = null;
    private AppOffersListener appOffersListener = null;
    private AppMessagesListener appMessagesListener = null;

    public void setAppMessagesListener(AppMessagesListener appMessagesListener) {
        this.appMessagesListener = appMessagesListener;
    }

    public void setAppOffersListener(AppOffersListener appOffersListener) {
        this.appOffersListener = appOffersListener;
    }


    /**
     * Throws code 1000 for a null request and 1002 when no content listener is set, both before
     * anything is registered or counted; shouldOnlyLoadLoyalty is passed through unchanged to the
     * intent service.
     */
    public void getAppContents(AppContentRequest appContentRequest, boolean shouldOnlyLoadLoyalty) throws IncentivioException {
        if (appContentRequest == null) {
            throw new IncentivioException(1000, "AppContentRequest is null", "AppContentRequest parameter should be provided.");
        }

        if (appContentListener == null) {
            throw new IncentivioException(1002, "AppContentListener is null", "AppContentListener is not set.");
        }

        // Registered before startService so the reply broadcast cannot arrive while nothing is
        // listening. Each action's filter is added to the same receiver object only once.
        if (registeredActions.add("com.ce.sdk.core.app.content.app_content_retrieve")) {
            LocalBroadcastManager.getInstance(this).registerReceiver(appContentServiceBroadcastReceiver,
                    new IntentFilter("com.ce.sdk.core.app.content.app_content_retrieve"));
        }

        // Raised on every call even when the action was already registered, so the receiver stays
        // until every outstanding reply has arrived.
        numberOfActionsRegistered = numberOfActionsRegistered + 1;

        Intent intent = new Intent(this, AppContentIntentService.class);
        intent.putExtra("app_content_request_object", appContentRequest);
        intent.putExtra("app_content_loyalty_offer_key", shouldOnlyLoadLoyalty);
        // Type 1 selects the content request; the receiver expects the reply under the content
        // action registered above.
        intent.putExtra("app_request_type", 1);
        startService(intent);
    }

    /**
     * Same checks and counting as getAppContents, but needs the offers listener and sends request
     * type 2.
     */
    public void getAppOffers(AppContentRequest appContentRequest, boolean shouldOnlyLoadLoyalty) throws IncentivioException {
        if (appContentRequest == null) {
            throw new IncentivioException(1000, "AppContentRequest is null", "AppContentRequest parameter should be provided.");
        }

        if (appOffersListener == null) {
            throw new IncentivioException(1002, "AppOffersListener is null", "AppOffersListener is not set.");
        }

        if (registeredActions.add("com.ce.sdk.core.app.content.app_offers_retrieve")) {
            LocalBroadcastManager.getInstance(this).registerReceiver(appContentServiceBroadcastReceiver,
                    new IntentFilter("com.ce.sdk.core.app.content.app_offers_retrieve"));
        }

        numberOfActionsRegistered = numberOfActionsRegistered + 1;

        Intent intent = new Intent(this, AppContentIntentService.class);
        intent.putExtra("app_content_request_object", appContentRequest);
        intent.putExtra("app_content_loyalty_offer_key", shouldOnlyLoadLoyalty);
        intent.putExtra("app_request_type", 2);
        startService(intent);
    }

    /**
     * Same checks and counting as the other request methods with the messages listener; no loyalty
     * flag is sent and the request type is 3.
     */
    public void getAppMessages(AppContentRequest appContentRequest) throws IncentivioException {
        if (appContentRequest == null) {
            throw new IncentivioException(1000, "AppContentRequest is null", "AppContentRequest parameter should be provided.");
        }

        if (appMessagesListener == null) {
            throw new IncentivioException(1002, "AppMessagesListener is null", "AppMessagesListener is not set.");
        }

        if (registeredActions.add("com.ce.sdk.core.app.content.app_messages_retrieve")) {
            LocalBroadcastManager.getInstance(this).registerReceiver(appContentServiceBroadcastReceiver,
                    new IntentFilter("com.ce.sdk.core.app.content.app_messages_retrieve"));
        }

        numberOfActionsRegistered = numberOfActionsRegistered + 1;

        Intent intent = new Intent(this, AppContentIntentService.class);
        intent.putExtra("app_content_request_object", appContentRequest);
        intent.putExtra("app_request_type", 3);
        startService(intent);
    }

    public void setAppContentListener(AppContentListener appContentListener) {
        this.appContentListener = appContentListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Made here so onBind, which returns this field directly, has a binder to give clients.
        binder = new LocalBinder<AppContentService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes every filter on the shared receiver at once, and the set is emptied to match
        // that state.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appContentServiceBroadcastReceiver);
        registeredActions.clear();
        super.onDestroy();
    }

    /**
     * One receiver serves all three actions and picks the listener by the intent's action. A reply
     * with a matching action but no extras falls through to the final else.
     */
    private BroadcastReceiver appContentServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Each action follows the same order: a response key with a non-null value gives
            // success, and a null value gives 1003 "Empty Response". If is_error is true and
            // incentivio_code is present, the listener gets 1004 with the server's code and
            // message. Any other bundle gives 1003 "not available". For example, a bundle holding
            // only is_error=false reaches the 1003 branch.
            if (intent.getAction().equals("com.ce.sdk.core.app.content.app_content_retrieve") && bundle != null) {
                if (bundle.containsKey("app_content_response")) {
                    AppContentResponse appContentResponse = (AppContentResponse) bundle.get("app_content_response");
                    if (appContentResponse != null) {
                        if (appContentListener != null)
                            appContentListener.onAppContentServiceSuccess(appContentResponse);
                    } else {
                        if (appContentListener != null)
                            appContentListener.onAppContentServiceError(new IncentivioException(1003, "Empty Response", "App content response is empty."));
                    }
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        if (bundle.containsKey("incentivio_code")) {
                            String code = bundle.getString("incentivio_code");
                            String message = bundle.getString("incentivio_message");
                            if (appContentListener != null)
                                appContentListener.onAppContentServiceError(new IncentivioException(1004, code, message));
                        } else {
                            if (appContentListener != null)
                                appContentListener.onAppContentServiceError(new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                        }
                    } else {
                        if (appContentListener != null)
                            appContentListener.onAppContentServiceError(new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                    }
                } else {
                    if (appContentListener != null)
                        appContentListener.onAppContentServiceError(new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                }
                // Taken away only in the three matched branches, so an unmatched broadcast leaves
                // the count unchanged.
                numberOfActionsRegistered = numberOfActionsRegistered - 1;
            } else if (intent.getAction().equals("com.ce.sdk.core.app.content.app_offers_retrieve") && bundle != null) {
                if (bundle.containsKey("app_offers_response")) {
                    AppOffersResponse appOffersResponse = (AppOffersResponse) bundle.get("app_offers_response");
                    if (appOffersResponse != null) {
                        if (appOffersListener != null)
                            appOffersListener.onAppOffersServiceSuccess(appOffersResponse);
                    } else {
                        if (appOffersListener != null)
                            appOffersListener.onAppOffersServiceError(new IncentivioException(1003, "Empty Response", "App offer response is empty."));
                    }
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        if (bundle.containsKey("incentivio_code")) {
                            String code = bundle.getString("incentivio_code");
                            String message = bundle.getString("incentivio_message");
                            if (appOffersListener != null)
                                appOffersListener.onAppOffersServiceError(new IncentivioException(1004, code, message));
                        } else {
                            if (appOffersListener != null)
                                appOffersListener.onAppOffersServiceError(new IncentivioException(1003, "No App offer Response", "App offer Response is not available."));
                        }
                    } else {
                        if (appOffersListener != null)
                            appOffersListener.onAppOffersServiceError(new IncentivioException(1003, "No App offer Response", "App offer Response is not available."));
                    }
                } else {
                    if (appOffersListener != null)
                        appOffersListener.onAppOffersServiceError(new IncentivioException(1003, "No App offer Response", "App offer Response is not available."));
                }
                numberOfActionsRegistered = numberOfActionsRegistered - 1;
            } else if (intent.getAction().equals("com.ce.sdk.core.app.content.app_messages_retrieve") && bundle != null) {
                if (bundle.containsKey("app_messages_response")) {
                    AppMessagesResponse appMessagesResponse = (AppMessagesResponse) bundle.get("app_messages_response");
                    if (appMessagesResponse != null) {
                        if (appMessagesListener != null)
                            appMessagesListener.onAppMessagesServiceSuccess(appMessagesResponse);
                    } else {
                        if (appMessagesListener != null)
                            appMessagesListener.onAppMessagesServiceError(new IncentivioException(1003, "Empty Response", "App messages response is empty."));
                    }
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        if (bundle.containsKey("incentivio_code")) {
                            String code = bundle.getString("incentivio_code");
                            String message = bundle.getString("incentivio_message");
                            if (appMessagesListener != null)
                                appMessagesListener.onAppMessagesServiceError(new IncentivioException(1004, code, message));
                        } else {
                            if (appMessagesListener != null)
                                appMessagesListener.onAppMessagesServiceError(new IncentivioException(1003, "No App messages Response", "App messages Response is not available."));
                        }
                    } else {
                        if (appMessagesListener != null)
                            appMessagesListener.onAppMessagesServiceError(new IncentivioException(1003, "No App messages Response", "App messages Response is not available."));
                    }
                } else {
                    if (appMessagesListener != null)
                        appMessagesListener.onAppMessagesServiceError(new IncentivioException(1003, "No App messages Response", "App messages Response is not available."));
                }
                numberOfActionsRegistered = numberOfActionsRegistered - 1;
            } else {
                // Reached for an unknown action or for a known action without extras; every
                // listener that is set gets a 1003 error, because the reply cannot be tied to one
                // request.
                if (appContentListener != null)
                    appContentListener.onAppContentServiceError(new IncentivioException(1003, "No App Content Response", "App content Response is not available."));
                if (appOffersListener != null)
                    appOffersListener.onAppOffersServiceError(new IncentivioException(1003, "No App offer Response", "App offer Response is not available."));
                if (appMessagesListener != null)
                    appMessagesListener.onAppMessagesServiceError(new IncentivioException(1003, "No App messages Response", "App messages Response is not available."));
            }

            // At zero or below, the receiver is removed and the set emptied. The next request
            // method call then registers its action again.
            if (numberOfActionsRegistered <= 0) {
                //unregister receiver
                LocalBroadcastManager.getInstance(context).unregisterReceiver(appContentServiceBroadcastReceiver);
                registeredActions.clear();
            }
        }
    };
}
