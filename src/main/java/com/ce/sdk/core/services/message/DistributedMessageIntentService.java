/*
 * Fetches one distributed message, or posts a status change for one, through the authenticated
 * REST template and reports the outcome with a local broadcast. onHandleIntent compares the intent
 * action, ignoring case, with the two action constants and reads the matching parcelable request
 * from its extra. Each operation builds its URL from the SDK context's base URL and API name plus
 * a path constant. It then sends one broadcast holding either a response object or error extras.
 * An intent whose action matches neither constant produces no broadcast.
 */
package com.ce.sdk.core.services.message;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DistributedMessageIntentService extends IntentService {
    private static final String TAG = DistributedMessageIntentService.class.getSimpleName();

    public static final String DISTRIBUTED_MESSAGE_STATUS_UPDATE_URL = "/changedistributedmessagestatus";
    /**
     * The placeholders are filled from the map built in getDistributedMessage. For ID 17 and
     * language code en, the path becomes /distributedmessages/17?languagecode=en.
     */
    public static final String DISTRIBUTED_MESSAGE_URL = "/distributedmessages/{distributedMessageId}?languagecode={languageCode}";

    public static final String ACTION_GET_DISTRIBUTED_MESSAGE = "com.ce.sdk.core.services.messages.action.get_distributed_message";
    public static final String ACTION_UPDATE_DISTRIBUTED_MESSAGE_STATUS = "com.ce.sdk.core.services.messages.action.update_distributed_message_status";

    /**
     * Receivers register for these actions. The result arrives under the matching response key
     * below, or as is_error with a code and message on failure.
     */
    public static final String BROADCAST_ACTION_DISTRIBUTED_MESSAGE_STATUS_UPDATE = "com.ce.sdk.core.services.messages.distributed_message_status_update_retrieve";
    public static final String BROADCAST_ACTION_DISTRIBUTED_MESSAGE = "com.ce.sdk.core.services.messages.distributed_message_retrieve";

    /**
     * Intent extra names under which callers place the parcelable request objects that
     * onHandleIntent reads.
     */
    public static final String EXTRA_DISTRIBUTED_MESSAGE_STATUS_UPDATE_REQUEST = "distributed_message_status_update_request_object";
    public static final String EXTRA_DISTRIBUTED_MESSAGE_REQUEST = "distributed_message_request_object";

    public static final String DISTRIBUTED_MESSAGE_STATUS_UPDATE_RESPONSE_KEY = "distributed_message_status_update_response";
    public static final String DISTRIBUTED_MESSAGE_RESPONSE_KEY = "distributed_message_response";

    public DistributedMessageIntentService() {
        super(DistributedMessageIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Distributed offer Intent service started.");
        if (intent.getAction().equalsIgnoreCase(ACTION_GET_DISTRIBUTED_MESSAGE)) {
            DistributedMessageRequest distributedMessageRequest = intent.getParcelableExtra(DistributedMessageIntentService.EXTRA_DISTRIBUTED_MESSAGE_REQUEST);
            getDistributedMessage(distributedMessageRequest);
        } else if (intent.getAction().equalsIgnoreCase(ACTION_UPDATE_DISTRIBUTED_MESSAGE_STATUS)) {
            DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = intent.getParcelableExtra(DistributedMessageIntentService.EXTRA_DISTRIBUTED_MESSAGE_STATUS_UPDATE_REQUEST);
            updateDistributionMessageStatus(distributedMessageStatusUpdateRequest);
        }
    }

    /**
     * POSTs the request as the body and reports only the HTTP status code, wrapped in a
     * MessageStatusUpdateResponse. The response text is logged but not parsed. A null request
     * skips the network call and broadcasts an error.
     */
    private void updateDistributionMessageStatus(DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest) {
        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_DISTRIBUTED_MESSAGE_STATUS_UPDATE);
        if (distributedMessageStatusUpdateRequest != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            try {
                String url = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName() + DISTRIBUTED_MESSAGE_STATUS_UPDATE_URL;

                ResponseEntity<String> responseEntity = restTemplate.postForEntity(url, distributedMessageStatusUpdateRequest, String.class);
                Log.d(TAG, "Distributed Message response entity : " + responseEntity);

                // Only the numeric status, such as 200, reaches the receiver.
                MessageStatusUpdateResponse response = new MessageStatusUpdateResponse(responseEntity.getStatusCode().value());
                Log.d(TAG, "Distributed Message response : " + response);

                broadcastIntent.putExtra(DISTRIBUTED_MESSAGE_STATUS_UPDATE_RESPONSE_KEY, response);

            } catch (IncentivioRestClientException e) {
                // The SDK's REST exception supplies a server code and message that are forwarded
                // as they are. Any other exception gets the fixed code "Exception Occurred." and
                // its own message, which may be null.
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }

        } else {
            // Uses the same error extras as a failed call, so receivers can handle a missing
            // request the same way as a server error.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * GETs one distributed message, passing its ID and language code as URL variables, and
     * broadcasts the deserialized body. Null requests and errors are handled exactly as in
     * updateDistributionMessageStatus.
     */
    private void getDistributedMessage(DistributedMessageRequest distributedMessageRequest) {
        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_DISTRIBUTED_MESSAGE);
        if (distributedMessageRequest != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            // These keys must equal the placeholder names in DISTRIBUTED_MESSAGE_URL. Values are
            // typed as Object, so the template expands whatever types the request getters return.
            final Map<String, Object> urlParams = new HashMap<String, Object>();
            urlParams.put("distributedMessageId", distributedMessageRequest.getDistributedMessageID());
            urlParams.put("languageCode", distributedMessageRequest.getLanguageCode());
            try {
                String url = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName() + DISTRIBUTED_MESSAGE_URL;

                ResponseEntity<DistributedMessageResponse> responseEntity = restTemplate.getForEntity(url, DistributedMessageResponse.class, urlParams);
                Log.d(TAG, "Distributed Message response entity : " + responseEntity);

                // The template's message converters build this object from the response body, and
                // it travels to the receiver as an intent extra.
                DistributedMessageResponse response = responseEntity.getBody();
                Log.d(TAG, "Distributed Message response : " + response);

                broadcastIntent.putExtra(DISTRIBUTED_MESSAGE_RESPONSE_KEY, response);

            } catch (IncentivioRestClientException e) {
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }

        } else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }
        // Always reached, so each handled request yields one broadcast whatever the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
