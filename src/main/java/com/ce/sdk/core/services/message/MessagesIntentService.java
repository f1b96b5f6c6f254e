/*
 * Runs a user's in-app message calls: it lists unread and read messages page by page, loads one
 * message's details, and changes a message's status. onHandleIntent maps each action string,
 * ignoring case, to a handler and reads that handler's inputs from intent extras. A null intent or
 * an unknown action does nothing. Each handler fills a client-scoped URL template from the SDK
 * context, calls the authenticated REST template, and puts either the result or error extras on a
 * local broadcast. The status handler broadcasts only for deletions, while the others broadcast on
 * every call.
 */
package com.ce.sdk.core.services.message;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.domain.message.MessageRequest;
import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.domain.message.MessageStatusRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass for handling message requests in
 * a service on a separate handler thread.
 */
public class MessagesIntentService extends IntentService {

    private static final String ACTION_BAZ = "com.incentivio.sdk.core.services.message.action.BAZ";
    private static final String ACTION_NEW = "com.incentivio.sdk.core.services.message.new";
    private static final String EXTRA_PARAM1 = "com.incentivio.sdk.core.services.message.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.incentivio.sdk.core.services.message.extra.PARAM2";

    private static final String TAG = MessagesIntentService.class.getSimpleName();

    public MessagesIntentService() {
        super("MessagesIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action.equalsIgnoreCase("messages.new")) {
                final MessageRequest messageReq = intent.getParcelableExtra("messages");

                handleNewMessages(messageReq, "messages.new");

            } else if(action.equalsIgnoreCase("messages.mark.read") ||action.equalsIgnoreCase("messages.mark.delete")) {
                // The read and delete actions share one handler, and the status to apply comes
                // from this request object rather than from the action. The object is read from
                // the extra named message.id, while the details action below reads a plain String
                // under that same name.
                MessageStatusRequest messageStatusRequest = intent.getParcelableExtra("message.id");
                final String merchantId = intent.getStringExtra("message.merchant.id");
                final String userId = intent.getStringExtra("user.id");

                handleStatusUpdate(userId, merchantId,messageStatusRequest);
            } else if(action.equalsIgnoreCase("messages.details")) {
                final String msgId = intent.getStringExtra("message.id");

                handleMessageDetails(msgId);
            } else if(action.equalsIgnoreCase("messages.read")) {
               final MessageRequest messageReq = intent.getParcelableExtra("messages");

                handleReadMessage(messageReq, "messages.read");
            }
        }
    }



    /**
     * Requests one page of messages whose status is UNDELIVERED or DELIVERED, most recently
     * updated first, and broadcasts the MessageResponse. messageRequest and its page must be
     * non-null, because both are dereferenced before the try block.
     */
    private void handleNewMessages(MessageRequest messageRequest, String status) {
        RestTemplate restTemplate;
        String url;
        Log.d(TAG, "New Msg request :page "+messageRequest.getPage().getCurrentPage());
        Log.d(TAG, "New Msg request :count "+ messageRequest.getPage().getCount());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));

        Log.d(TAG, "Creating Rest template");
        restTemplate = RestTemplateFactory.getAuthRestTemplate();

        // The status parameter appears twice, so the server receives both values. Only count and
        // page vary: for example, count 20 and page 2 give count=20&page=2, and the other
        // parameters stay fixed.
        url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=UNDELIVERED&status=DELIVERED";

        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.messages.new");
        // These keys must match the URL placeholders, and the numbers are converted with
        // String.valueOf because the map holds Strings.
        final Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("clientId", SDKContext.getContextInstance().getClientId());
        urlParams.put("userId", messageRequest.getUserId());
        urlParams.put("count", String.valueOf( messageRequest.getPage().getCount()));
        urlParams.put("page", String.valueOf( messageRequest.getPage().getCurrentPage()));

        try {

            ResponseEntity<MessageResponse> messageResponseEntity = restTemplate.getForEntity(url, MessageResponse.class, urlParams);
            Log.d(TAG, "New Msg response entity : " + messageResponseEntity);

            HttpHeaders headers = messageResponseEntity.getHeaders();
            List<String> cookie = headers.get("Set-Cookie");
            MessageResponse response = messageResponseEntity.getBody();

            Log.d(TAG, "MSG response : " + response);

            // On success the body is sent under response. On failure only error extras are set, so
            // receivers must check is_error first.
            localIntent.putExtra("response", response);

        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            // Unlike the REST exception case, other failures set only is_error, with no code or
            // message.
            localIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }

    /**
     * Sends the status request as the body of a PUT to a URL scoped by client, merchant and user.
     * PUT returns no body, so success is reported as a locally built MessageStatusUpdateResponse
     * with code 200.
     */
    private void handleStatusUpdate(String userId, String mrchantId, MessageStatusRequest messageStatusRequest) {
        RestTemplate restTemplate;
        String url;
        Log.d(TAG, "Marking as "+messageStatusRequest.getStatus()+"  : message id="+mrchantId+ " merchantId ="+mrchantId);
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));

        restTemplate = RestTemplateFactory.getAuthRestTemplate();
        url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-connect-api/clients/{clientId}/merchants/{merchantId}/users/{userId}/updatemessagestatus";


        final Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("clientId", SDKContext.getContextInstance().getClientId());
        urlParams.put("userId",userId);
        urlParams.put("merchantId",mrchantId);

        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.messages.status");
        try {
            HttpEntity<MessageRequest> requestEntity = new HttpEntity<MessageRequest>(requestHeaders);
            restTemplate.put(url, messageStatusRequest, urlParams);
            MessageStatusUpdateResponse response = new MessageStatusUpdateResponse(200);

            localIntent.putExtra("response",response);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            localIntent.putExtra("is_error",true);
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            localIntent.putExtra("is_error",true);
        }
        // Only deletions are broadcast, whether they succeed or fail, so a read mark gives callers
        // no outcome. getStatus is dereferenced here and in the log line above, so it must be
        // non-null.
        if(messageStatusRequest.getStatus().equalsIgnoreCase("DELETED")) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
    }

    /**
     * Fetches one message by ID and broadcasts its MessageDetailResponse under response, or error
     * extras, on the details action.
     */
    private void handleMessageDetails(String msgId) {
        RestTemplate restTemplate;
        String url;
        Log.d(TAG, "New Msg Detail request :ID "+msgId );
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));

        Log.d(TAG, "Creating Rest template");
        restTemplate = RestTemplateFactory.getAuthRestTemplate();

        url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-connect-api/clients/{clientId}/messages/{messageId}";

        final Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("clientId", SDKContext.getContextInstance().getClientId());
        urlParams.put("messageId", msgId);

        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.messages.details");

        try {

            ResponseEntity<MessageDetailResponse> messageResponseEntity = restTemplate.getForEntity(url, MessageDetailResponse.class, urlParams);
            Log.d(TAG, "New Msg response entity : " + messageResponseEntity);

            HttpHeaders headers = messageResponseEntity.getHeaders();
            List<String> cookie = headers.get("Set-Cookie");
            MessageDetailResponse response = messageResponseEntity.getBody();

            Log.d(TAG, "MSG response : " + response);

            localIntent.putExtra("response", response);

        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            localIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);


    }

    /**
     * Follows the same flow as handleNewMessages, but requests only READ messages and replies on
     * the read broadcast action.
     */
    private void handleReadMessage(MessageRequest messageRequest, String status) {
        RestTemplate restTemplate;
        String url;
        Log.d(TAG, "read Msg request :page "+messageRequest.getPage().getCurrentPage());
        Log.d(TAG, "read Msg request :count "+ messageRequest.getPage().getCount());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));

        Log.d(TAG, "Creating Rest template");
        restTemplate = RestTemplateFactory.getAuthRestTemplate();

        // Same paging and sort order as the new-messages URL; only the status filter differs.
        url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=READ";

        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.messages.read");
        final Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("clientId", SDKContext.getContextInstance().getClientId());
        urlParams.put("userId", messageRequest.getUserId());
        urlParams.put("count", String.valueOf( messageRequest.getPage().getCount()));
        urlParams.put("page", String.valueOf( messageRequest.getPage().getCurrentPage()));

        try {

            ResponseEntity<MessageResponse> messageResponseEntity = restTemplate.getForEntity(url, MessageResponse.class, urlParams);
            Log.d(TAG, "Read Msg response entity : " + messageResponseEntity);

            HttpHeaders headers = messageResponseEntity.getHeaders();
            List<String> cookie = headers.get("Set-Cookie");
            MessageResponse response = messageResponseEntity.getBody();

            Log.d(TAG, "MSG response : " + response);

            localIntent.putExtra("response", response);

        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            localIntent.putExtra("is_error", true);
        }
        // Sent on both success and failure.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }
}
