/*
 * Handles three actions: activity-based content, offers and messages. Each POSTs the same
 * ActivityBasedContentRequest to its own endpoint and relays the parsed response in a matching
 * local broadcast. On Android O and later, onCreate promotes the service to the foreground with a
 * notification when CommonUtils reports the app is in the background. onHandleIntent maps the
 * incoming action to a broadcast action. It then branches on the action a second time to pick the
 * endpoint, the response type and the extra key. Errors and a missing request use the is_error,
 * incentivio_code and incentivio_message extras. An action outside the three sends a broadcast
 * with no action set and no response extra.
 */
package com.ce.sdk.core.services.appcontent;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedMessagesResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedOffersResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class ActivityBasedContentIntentService extends IntentService {

    private static final String TAG = AppContentIntentService.class.getSimpleName();
    public static final String EXTRA_ACTIVITY_BASED_CONTENT_REQUEST =
            "activity_based_content_request_object";

    /**
     * These paths have no braced placeholders; all request data travels in the POST body.
     */
    public static final String ACTIVITY_BASED_CONTENT_URL = "/getactivitybasedcontent";
    public static final String ACTIVITY_BASED_OFFERS_URL = "/getactivitybasedoffers";
    public static final String ACTIVITY_BASED_MESSAGES_URL = "/getactivitybasedmessages";

    /**
     * Incoming actions that callers set on the start intent; they are matched case-insensitively
     * in onHandleIntent.
     */
    public static final String ACTION_GET_ACTIVITY_BASED_CONTENT =
            "com.ce.sdk.core.app.content.action.activity_based_content_retrieve";
    public static final String ACTION_GET_ACTIVITY_BASED_OFFERS =
            "com.ce.sdk.core.app.content.action.activity_based_offers_retrieve";
    public static final String ACTION_GET_ACTIVITY_BASED_MESSAGES =
            "com.ce.sdk.core.app.content.action.activity_based_messages_retrieve";

    /**
     * Outgoing broadcast actions, one for each incoming action, so a receiver can listen for just
     * one kind of result.
     */
    public static final String BROADCAST_ACTION_ACTIVITY_BASED_CONTENT =
            "com.ce.sdk.core.app.content.activity_based_content_retrieve";
    public static final String BROADCAST_ACTION_ACTIVITY_BASED_OFFERS =
            "com.ce.sdk.core.app.content.activity_based_offers_retrieve";
    public static final String BROADCAST_ACTION_ACTIVITY_BASED_MESSAGES =
            "com.ce.sdk.core.app.content.activity_based_messages_retrieve";

    /**
     * Extra keys under which each kind of response is placed; each is used only with its matching
     * broadcast action.
     */
    public static final String ACTIVITY_BASED_CONTENT_RESPONSE_KEY = "activity_based_content_response";
    public static final String ACTIVITY_BASED_OFFERS_RESPONSE_KEY = "activity_based_offers_response";
    public static final String ACTIVITY_BASED_MESSAGES_RESPONSE_KEY = "activity_based_messages_response";

    /**
     * From Android O, an app in the background cannot keep an ordinary started service running.
     * The service is therefore made a foreground service here, before any intent reaches
     * onHandleIntent.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Below O neither NotificationChannel nor the channel-aware Notification.Builder
        // constructor exists, so the whole block is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            boolean isInBackground = CommonUtils.isAppIsInBackground(this);

            if(isInBackground) {
                // Creating a channel whose id already exists does not add a second one, so
                // repeating this on every onCreate is harmless.
                String CHANNEL_ID = "channel_01";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "Checkin service for Beacon Detection",
                        NotificationManager.IMPORTANCE_DEFAULT);

                ((NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

                // The two-argument Builder constructor needs API 26, which the version check above
                // guarantees.
                Notification notification = new Notification.Builder(this, CHANNEL_ID)
                        .setContentTitle("Beacon Detection")
                        .setContentText("").build();

                // The notification id passed to startForeground must be non-zero; 1 satisfies
                // that.
                startForeground(1, notification);
            }
        }
    }

    public ActivityBasedContentIntentService() {
        // The name given to super names the worker thread that processes queued intents one at a
        // time.
        super(ActivityBasedContentIntentService.class.getSimpleName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "Activity based Content Intent service started.");

        // The action is chosen first, so an error broadcast still reaches the receiver for the
        // requested kind.
        Intent broadcastIntent = new Intent();

        // equalsIgnoreCase makes the match case-insensitive, so an action differing only in letter
        // case still selects this branch.
        if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_CONTENT)) {
            broadcastIntent.setAction(BROADCAST_ACTION_ACTIVITY_BASED_CONTENT);
        }
        else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_OFFERS)) {
            broadcastIntent.setAction(BROADCAST_ACTION_ACTIVITY_BASED_OFFERS);
        }
        else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_MESSAGES)) {
            broadcastIntent.setAction(BROADCAST_ACTION_ACTIVITY_BASED_MESSAGES);
        }

        // Null when the caller attached no request or used another key; that leads to the "Empty
        // Request." broadcast.
        final ActivityBasedContentRequest activityBasedContentRequest =
                intent.getParcelableExtra(EXTRA_ACTIVITY_BASED_CONTENT_REQUEST);

        if (activityBasedContentRequest != null) {
            /** get an instance of RestTemplates **/
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // Builds request header & url parameters
            final Map<String, Object> uriVariables = new HashMap<>();
            // Passed to postForEntity as URI variables, but none of the three endpoint paths
            // contains a {clientId} placeholder to fill.
            uriVariables.put("clientId", SDKContext.getContextInstance().getClientId());

            try {
                // This chain must mirror the one above, so that the extra key written here matches
                // the broadcast action already set. With content, for example, the body is stored
                // under ACTIVITY_BASED_CONTENT_RESPONSE_KEY and sent as
                // BROADCAST_ACTION_ACTIVITY_BASED_CONTENT.
                if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_CONTENT)) {
                    String url = SDKContext.getContextInstance().getBaseUrl()
                            + SDKContext.getContextInstance().getBaseApiName()
                            + ACTIVITY_BASED_CONTENT_URL;
                    // postForEntity serializes the request object as the body and deserializes the
                    // reply into the given response class.
                    ResponseEntity<ActivityBasedContentResponse> response = restTemplate.
                            postForEntity(url, activityBasedContentRequest,
                                    ActivityBasedContentResponse.class, uriVariables);

                    Log.d(TAG, "Activity Based Content response entity : " + response);

                    ActivityBasedContentResponse activityBasedContentResponse = response.getBody();
                    Log.d(TAG, "Activity Based Content response : " + activityBasedContentResponse);
                    broadcastIntent.putExtra(ACTIVITY_BASED_CONTENT_RESPONSE_KEY,
                            activityBasedContentResponse);
                }
                else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_OFFERS)) {
                    // Same flow as the content branch, with the offers path and response type.
                    String url = SDKContext.getContextInstance().getBaseUrl()
                            + SDKContext.getContextInstance().getBaseApiName()
                            + ACTIVITY_BASED_OFFERS_URL;
                    ResponseEntity<ActivityBasedOffersResponse> response = restTemplate.
                            postForEntity(url, activityBasedContentRequest,
                                    ActivityBasedOffersResponse.class, uriVariables);

                    Log.d(TAG, "Activity Based offers response entity : " + response);

                    ActivityBasedOffersResponse activityBasedOffersResponse = response.getBody();
                    Log.d(TAG, "Activity Based offers response : " + activityBasedOffersResponse);
                    broadcastIntent.putExtra(ACTIVITY_BASED_OFFERS_RESPONSE_KEY,
                            activityBasedOffersResponse);
                }
                else if (intent.getAction().equalsIgnoreCase(ACTION_GET_ACTIVITY_BASED_MESSAGES)) {
                    // Same flow again, for the messages path and response type.
                    String url = SDKContext.getContextInstance().getBaseUrl()
                            + SDKContext.getContextInstance().getBaseApiName()
                            + ACTIVITY_BASED_MESSAGES_URL;
                    ResponseEntity<ActivityBasedMessagesResponse> response = restTemplate.
                            postForEntity(url, activityBasedContentRequest,
                                    ActivityBasedMessagesResponse.class, uriVariables);

                    Log.d(TAG, "Activity Based Message response entity : " + response);

                    ActivityBasedMessagesResponse activityBasedMessagesResponse = response.getBody();
                    Log.d(TAG, "Activity Based Message response : "
                            + activityBasedMessagesResponse);
                    broadcastIntent.putExtra(ACTIVITY_BASED_MESSAGES_RESPONSE_KEY,
                            activityBasedMessagesResponse);
                }

            } catch (IncentivioRestClientException eRest) {
                // Carries the server-side code and message to the receiver instead of the raw
                // exception.
                Log.d(TAG, "HttpStatus : " + eRest.getHttpStatusCode() +
                        " incentivio code : " + eRest.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", eRest.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", eRest.getIncentivioMessage());
            } catch (Exception e){
                // String.valueOf turns a null message into the text "null", since Android's Log
                // rejects a null message string.
                Log.d(TAG, String.valueOf(e.getMessage()));

                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());

            }

        }
        else{
            // The message text says App Content, but it is also sent for a missing activity-based
            // request.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }
        // Sent on every path, once for each handled intent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

}
