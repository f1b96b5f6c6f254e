/*
 * Fetches activity based content, offers or messages in the background and reports each kind to
 * its own listener. A bound client sets the listeners it needs and calls one of the three getters.
 * Each getter checks its argument and listener, registers one shared broadcast receiver through
 * registerReceiverForRequest, and starts ActivityBasedContentIntentService with the request and an
 * action naming the kind. The receiver picks the listener from the broadcast action. One
 * pending-request count, shared by all three kinds, controls when that receiver is registered and
 * unregistered.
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

import com.ce.sdk.core.services.appcontent.ActivityBasedContentIntentService;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedMessagesResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.LocalBinder;

/**
 * Activity Based Content Service to handle API Calls that related to Activity Based Content,
 * Offers, and messages.
 * {@code ActivityBasedContentService} allow to get the content, {@code Offers} or {@code Messages} separately,
 * each reported to its own listener.
 */
public class ActivityBasedContentService extends Service {

    /**
     * TAG Global parameter.
     */
    private static final String TAG = ActivityBasedContentService.class.getSimpleName();

    /**
     * LocalBinder Service binder.
     */
    private LocalBinder<? extends Service> binder;
    /**
     * The number of pending requests the broadcast receiver is registered for.
     */
    private int numberOfActionsRegistered = 0;
    /**
     * The ActivityBasedContentListener instance that use in notify client application when
     * ActivityBasedContentResponse is available.
     */
    private ActivityBasedContentListener activityBasedContentListener = null;
    /**
     * The ActivityBasedOffersListener instance that use in notify client application when
     * ActivityBasedOffersResponse is available.
     */
    private ActivityBasedOffersListener activityBasedOffersListener = null;
    /**
     * The ActivityBasedMessagesListener instance that use in notify client when ActivityBasedMessagesResponse is available.
     */
    private ActivityBasedMessagesListener activityBasedMessagesListener = null;

    /**
     * Broadcast Receiver Implementation to retrieve the data from the service.
     */
    private BroadcastReceiver activityBasedContentServiceBroadcastReceiver = new BroadcastReceiver() {

        // Dispatches on the broadcast action to the content, offers or messages branch. Each
        // branch applies the same checks to its own bundle keys and listener, then counts one
        // request as finished.
        @Override
        public void onReceive (Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The content branch runs only for its action with non-null extras; the other branches
            // repeat this test for their own actions.
            if (intent.getAction().equals("com.ce.sdk.core.app.content.activity_based_content_retrieve")
                    && bundle != null) {
                // Keys are tested in a fixed order: the response object first, then the error
                // flag, and otherwise the result counts as missing.
                if (bundle.containsKey("activity_based_content_response")) {
                    ActivityBasedContentResponse activityBasedContentResponse = (ActivityBasedContentResponse)
                            bundle.get("activity_based_content_response");
                    // A response key holding null is reported as an empty response, not as a
                    // success.
                    if (activityBasedContentResponse != null) {
                        if (activityBasedContentListener != null) {
                            activityBasedContentListener.onActivityBasedContentServiceSuccess(activityBasedContentResponse);
                        }
                    } else {
                        if (activityBasedContentListener != null) {
                            activityBasedContentListener
                                    .onActivityBasedContentServiceError(new IncentivioException(
                                            IncentivioException.RESULT_IS_EMPTY,
                                            "Empty Response",
                                            "App content response is empty."));
                        }
                    }
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        // A server error code becomes the REST client status with that code and
                        // message. An error flag without the code is reported as RESULT_IS_EMPTY.
                        if (bundle.containsKey("incentivio_code")) {
                            if (activityBasedContentListener != null) {
                                activityBasedContentListener.onActivityBasedContentServiceError(new IncentivioException(
                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                        bundle.getString("incentivio_code"),
                                        bundle.getString("incentivio_message")
                                ));
                            }
                        } else {
                            if (activityBasedContentListener != null) {
                                activityBasedContentListener
                                        .onActivityBasedContentServiceError(new IncentivioException(
                                                IncentivioException.RESULT_IS_EMPTY,
                                                "No App Content Response",
                                                "App content Response is not available."));
                            }
                        }
                    } else {
                        // An error flag that is present but false is still treated as a missing
                        // result.
                        if (activityBasedContentListener != null) {
                            activityBasedContentListener.onActivityBasedContentServiceError(new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "No App Content Response",
                                    "App content Response is not available."));
                        }
                    }
                } else {
                    // Extras that have neither the response key nor the error flag also end as
                    // RESULT_IS_EMPTY.
                    if (activityBasedContentListener != null) {
                        activityBasedContentListener.onActivityBasedContentServiceError(new IncentivioException(
                                IncentivioException.RESULT_IS_EMPTY,
                                "No App Content Response",
                                "App content Response is not available."));
                    }
                }
                // The content reply is counted as finished whatever the listener was told.
                numberOfActionsRegistered--;
            } else if (intent.getAction().equals("com.ce.sdk.core.app.content.activity_based_offers_retrieve")
                    && bundle != null) {
                // The offers branch mirrors the content checks but reads the offers response key
                // and reports only to the offers listener.
                if (bundle.containsKey("activity_based_offers_response")) {
                    ActivityBasedOffersResponse activityBasedOffersResponse = (ActivityBasedOffersResponse)
                            bundle.get("activity_based_offers_response");
                    // A null offers response becomes an empty-result error for the offers
                    // listener.
                    if (activityBasedOffersResponse != null) {
                        if (activityBasedOffersListener != null) {
                            activityBasedOffersListener.onActivityBasedOffersServiceSuccess(activityBasedOffersResponse);
                        }
                    } else {
                        if (activityBasedOffersListener != null) {
                            activityBasedOffersListener.onActivityBasedOffersServiceError(new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "Empty Response",
                                    "App offer response is empty."));
                        }
                    }
                } else if (bundle.containsKey("is_error")) {
                    if (bundle.getBoolean("is_error")) {
                        // Only the presence of the code key is tested, so its message string may
                        // be null in the resulting exception.
                        if (bundle.containsKey("incentivio_code")) {
                            if (activityBasedOffersListener != null) {
                                activityBasedOffersListener.onActivityBasedOffersServiceError(new IncentivioException(
                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                        bundle.getString("incentivio_code"),
                                        bundle.getString("incentivio_message")
                                ));
                            }
                        } else {
                            if (activityBasedOffersListener != null) {
                                activityBasedOffersListener.onActivityBasedOffersServiceError(new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        "No App offer Response",
                                        "App offer Response is not available."));
                            }
                        }
                    } else {
                        // An error flag set to false is reported to the offers listener as a
                        // missing offer response.
                        if (activityBasedOffersListener != null) {
                            activityBasedOffersListener.onActivityBasedOffersServiceError(new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "No App offer Response",
                                    "App offer Response is not available."));
                        }
                    }
                } else {
                    // Offers extras with neither key also count as a missing response.
                    if (activityBasedOffersListener != null) {
                        activityBasedOffersListener.onActivityBasedOffersServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                "No App offer Response",
                                "App offer Response is not available."));
                    }
                }
                // Each offers broadcast that reaches this branch lowers the shared count by one,
                // the same as content and messages replies.
                numberOfActionsRegistered--;
            } else if (intent.getAction().equals("com.ce.sdk.core.app.content.activity_based_messages_retrieve")
                    && bundle != null) {
                // The messages branch repeats the same checks with the messages response key and
                // listener.
                if (bundle.containsKey("activity_based_messages_response")) {
                    ActivityBasedMessagesResponse activityBasedMessagesResponse = (ActivityBasedMessagesResponse)
                            bundle.get("activity_based_messages_response");
                    // A null messages response is reported as an empty messages result.
                    if (activityBasedMessagesResponse != null) {
                        if (activityBasedMessagesListener != null) {
                            activityBasedMessagesListener.onActivityBasedMessagesServiceSuccess(activityBasedMessagesResponse);
                        }
                    } else {
                        if (activityBasedMessagesListener != null) {
                            activityBasedMessagesListener.onActivityBasedMessagesServiceError(new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "Empty Response",
                                    "App messages response is empty."));
                        }
                    }
                } else if (bundle.containsKey("is_error")) {
                    // A true error flag yields the REST client status when a code is present,
                    // otherwise RESULT_IS_EMPTY.
                    if (bundle.getBoolean("is_error")) {
                        if (bundle.containsKey("incentivio_code")) {
                            if (activityBasedMessagesListener != null) {
                                activityBasedMessagesListener.onActivityBasedMessagesServiceError(new IncentivioException(
                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                        bundle.getString("incentivio_code"),
                                        bundle.getString("incentivio_message")
                                ));
                            }
                        } else {
                            if (activityBasedMessagesListener != null) {
                                activityBasedMessagesListener.onActivityBasedMessagesServiceError(new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        "No App messages Response",
                                        "App messages Response is not available."));
                            }
                        }
                    } else {
                        // An error flag set to false is reported as a missing messages response.
                        if (activityBasedMessagesListener != null) {
                            activityBasedMessagesListener.onActivityBasedMessagesServiceError(new IncentivioException(
                                    IncentivioException.RESULT_IS_EMPTY,
                                    "No App messages Response",
                                    "App messages Response is not available."));
                        }
                    }
                } else {
                    // Messages extras with neither key end as RESULT_IS_EMPTY for the messages
                    // listener.
                    if (activityBasedMessagesListener != null) {
                        activityBasedMessagesListener.onActivityBasedMessagesServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                "No App messages Response",
                                "App messages Response is not available."));
                    }
                }
                // This decrement pairs with the increment made in getActivityBasedMessages.
                numberOfActionsRegistered--;
            } else {
                // An unmatched action or null extras goes to the content listener, whichever kind
                // was requested. It does not change the pending count.
                if (activityBasedContentListener != null) {
                    activityBasedContentListener.onActivityBasedContentServiceError(new IncentivioException(
                            IncentivioException.RESULT_IS_EMPTY,
                            "No App Content Response",
                            "App content Response is not available."));
                }
            }
            // Example: one content, one offers and one messages request make the count 3. The
            // replies drop it to 2, 1 and 0 in any order, and only the last unregisters the shared
            // receiver.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(activityBasedContentServiceBroadcastReceiver);
            }
        }
    };

    /**
     * Set a listener that notify the client application when Messages only are received.
     * @param activityBasedMessagesListener the Service Listener
     */
    public void setActivityBasedMessagesListener (ActivityBasedMessagesListener activityBasedMessagesListener) {
        // Replaces any earlier messages listener. Pending messages replies are delivered to the
        // listener set when they arrive.
        this.activityBasedMessagesListener = activityBasedMessagesListener;
    }

    /**
     * Set a listener that notify the client application when Offers only are received.
     * @param activityBasedOffersListener the Service Listener
     */
    public void setActivityBasedOffersListener (ActivityBasedOffersListener activityBasedOffersListener) {
        // Replaces any earlier offers listener. Only offers broadcasts reach it; a null listener
        // makes offers replies silently dropped.
        this.activityBasedOffersListener = activityBasedOffersListener;
    }

    /**
     * ActivityBasedContent Check Process Starter.
     * @param activityBasedContentRequest ActivityBasedContent Request Object
     */
    public void getActivityBasedContents (ActivityBasedContentRequest activityBasedContentRequest) throws IncentivioException {
        // The argument and listener checks come before registration, so a rejected call leaves the
        // count and the receiver untouched.
        if (activityBasedContentRequest == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "ActivityBasedContentRequest is null",
                    "ActivityBasedContentRequest parameter should be provided.");
        }
        if (activityBasedContentListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "ActivityBasedContentListener is null",
                    "ActivityBasedContentListener is not set.");
        }
        // Registration and the count increment happen before the service starts, so the receiver
        // is in place before the reply is sent.
        registerReceiverForRequest();
        Intent intent = new Intent(this, ActivityBasedContentIntentService.class);
        intent.putExtra("activity_based_content_request_object", activityBasedContentRequest);
        // The action set on this intent tells the intent service which kind of request this is. It
        // carries an extra segment compared with the broadcast actions the receiver filters.
        intent.setAction("com.ce.sdk.core.app.content.action.activity_based_content_retrieve");
        // Starting the service is left to CommonUtils.startService, which all three getters use.
        CommonUtils.startService(this, intent);
    }

    /**
     * Get only the ActivityBasedOffers from the SDK.
     * @param activityBasedContentRequest Activity Based Content Request
     */
    public void getActivityBasedOffers (ActivityBasedContentRequest activityBasedContentRequest) throws IncentivioException {
        // The same request type serves offers, so the checks match those for content.
        if (activityBasedContentRequest == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "ActivityBasedContentRequest is null",
                    "ActivityBasedContentRequest parameter should be provided.");
        }
        // Only the offers listener is checked; content and messages listeners may stay unset.
        if (activityBasedOffersListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "ActivityBasedOfferListener is null",
                    "ActivityBasedOfferListener is not set.");
        }
        // Same receiver instance as for content and messages, registered once for all three actions.
        registerReceiverForRequest();
        Intent intent = new Intent(this, ActivityBasedContentIntentService.class);
        intent.putExtra("activity_based_content_request_object", activityBasedContentRequest);
        // This action marks the request as offers only.
        intent.setAction("com.ce.sdk.core.app.content.action.activity_based_offers_retrieve");
        CommonUtils.startService(this, intent);
    }

    /**
     * Get only the ActivityBasedMessages from the SDK.
     * @param activityBasedContentRequest Activity Based Content Request
     */
    public void getActivityBasedMessages (ActivityBasedContentRequest activityBasedContentRequest) throws IncentivioException {
        // A null request is rejected before any state changes.
        if (activityBasedContentRequest == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "ActivityBasedContentRequest is null",
                    "ActivityBasedContentRequest parameter should be provided.");
        }
        // Only the messages listener is checked here.
        if (activityBasedMessagesListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "ActivityBasedMessagesListener is null",
                    "ActivityBasedMessagesListener is not set.");
        }
        // Same receiver instance as for content and offers, registered once for all three actions.
        registerReceiverForRequest();
        Intent intent = new Intent(this, ActivityBasedContentIntentService.class);
        intent.putExtra("activity_based_content_request_object", activityBasedContentRequest);
        // This action marks the request as messages only; the intent extra key is the same for all
        // three kinds.
        intent.setAction("com.ce.sdk.core.app.content.action.activity_based_messages_retrieve");
        CommonUtils.startService(this, intent);
    }

    /**
     * Set a listener that notify the client application when Activity Based Content is received.
     * @param activityBasedContentListener the Service Listener
     */
    public void setActivityBasedContentListener (final ActivityBasedContentListener activityBasedContentListener) {
        // Content replies, and broadcasts that match no branch, go to this listener.
        this.activityBasedContentListener = activityBasedContentListener;
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // The binder is built around this instance, so bound clients can call the setters and
        // getters directly.
        binder = new LocalBinder<ActivityBasedContentService>(this);
    }

    @Override
    public IBinder onBind (Intent intent) {
        // Every bind returns the same binder created in onCreate.
        return binder;
    }

    @Override
    public void onDestroy () {
        // If requests are still pending, the shared receiver is unregistered and the count reset
        // before the service goes away. Their replies are then no longer received.
        if (numberOfActionsRegistered > 0) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(activityBasedContentServiceBroadcastReceiver);
            numberOfActionsRegistered = 0;
        }
        super.onDestroy();
    }

    /**
     * Keeps one registration for all pending requests of every kind, and counts each call as one
     * expected reply.
     */
    private void registerReceiverForRequest () {
        if (numberOfActionsRegistered <= 0) {
            // A count driven below zero by decrements is clamped back to zero, so it again starts
            // counting pending requests from this call.
            numberOfActionsRegistered = 0;
            // A single filter covers the three reply actions, so one receiver instance serves
            // content, offers and messages.
            IntentFilter filter = new IntentFilter("com.ce.sdk.core.app.content.activity_based_content_retrieve");
            filter.addAction("com.ce.sdk.core.app.content.activity_based_offers_retrieve");
            filter.addAction("com.ce.sdk.core.app.content.activity_based_messages_retrieve");
            LocalBroadcastManager.getInstance(this).registerReceiver(activityBasedContentServiceBroadcastReceiver, filter);
        }
        // The count rises on every call, including when the receiver was already registered.
        numberOfActionsRegistered++;
    }
}
