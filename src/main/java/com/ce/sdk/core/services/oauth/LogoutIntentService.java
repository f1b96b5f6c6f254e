/*
 * Sends a logout GET to the SDK's OAuth logout endpoint on the IntentService worker thread and
 * broadcasts the outcome inside the app. The start intent's action and extras are never read, so
 * every start makes the same call. On success the HTTP status code, such as 200, is put as an int;
 * on failure, is_error is set along with a code and a message.
 */
package com.ce.sdk.core.services.oauth;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class LogoutIntentService extends IntentService {

    private static final String TAG = AuthenticationIntentService.class.getSimpleName();

    /**
     * Result action for both success and error broadcasts from this service.
     */
    public static final String BROADCAST_ACTION_OAUTH_LOG_OUT_REQ = "com.ce.sdk.core.app.oauth" +
            ".oauth_log_out_request";

    public static final String OAUTH_LOG_OUT_URL = "/oauth/logout";

    /**
     * Extra key for the int HTTP status code, present only when the GET returned without throwing.
     */
    public static final String OAUTH_LOG_OUT_RESPONSE_KEY = "oauth_log_out_response";

    public LogoutIntentService() {

        super(LogoutIntentService.class.getSimpleName());

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "OAuth log out Intent service started.");

        // The initial 0 is never broadcast, because the value is put only after a real status has
        // been read.
        int responseVal = 0;

        Intent broadcastIntent = new Intent().setAction(
                LogoutIntentService.BROADCAST_ACTION_OAUTH_LOG_OUT_REQ);

        final RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        String oauthLogOutUrl = SDKContext.getContextInstance().getBaseUrl()
                + SDKContext.getContextInstance().getBaseApiName()
                + LogoutIntentService.OAUTH_LOG_OUT_URL;

        try {

            // The body is requested as a String, so any content type is accepted; it is used only
            // in the log line.
            ResponseEntity<String> responseEntity = restTemplate.getForEntity(
                    oauthLogOutUrl, String.class);

            Log.d(TAG, "Authentication response entity : " + responseEntity);

            responseVal = responseEntity.getStatusCode().value();

            Log.d(TAG, "Authentication response : " + responseVal);

            broadcastIntent.putExtra(LogoutIntentService.OAUTH_LOG_OUT_RESPONSE_KEY,
                    responseVal);

        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : "
                    + e.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            // When the typed exception has no server code, the HTTP status constant name and its
            // reason phrase are sent instead, as the authentication service does.
            if (e.getIncentivioCode() != null) {
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } else {
                broadcastIntent.putExtra("incentivio_code", e.getHttpStatusCode().name());
                broadcastIntent.putExtra("incentivio_message", e.getHttpStatusCode()
                        .getReasonPhrase());
            }
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
            broadcastIntent.putExtra("incentivio_message", e.getMessage());
        }

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

}
