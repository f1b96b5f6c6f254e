/*
 * Posts a check-in or share-message request as JSON to the server's activity-based content
 * endpoint for the configured client and reports the outcome through a local broadcast. The
 * request object arrives as a parcelable extra. The result goes out on one intent that carries
 * either the parsed response or error fields, so a receiver must check is_error before reading
 * response. The work runs on the IntentService worker thread, so the blocking network call stays
 * off the main thread.
 */
package com.ce.sdk.core.services.checkin;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.checkIn.CheckInRequest;
import com.ce.sdk.domain.checkIn.CheckInResponse;
import com.ce.sdk.domain.checkIn.Request;
import com.ce.sdk.domain.checkIn.ShareMessageRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CheckInIntentService extends IntentService {


    private static final String TAG = CheckInIntentService.class.getSimpleName() + " &&&&&&&&&&";

    public CheckInIntentService() {
        super(CheckInIntentService.class.getSimpleName());
    }

    public CheckInIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& User check in service started");

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));

        Request checkInRequest;

        // The shareMessageRequest extra only chooses which type the parcelable is cast to. In both
        // branches the object is read from checkInRequestObject, so a sender must put it under
        // that key.
        if (intent.hasExtra("shareMessageRequest")) {
            checkInRequest = (ShareMessageRequest) intent.getParcelableExtra("checkInRequestObject");
            Log.d(TAG, "User check in request : " + checkInRequest);
        } else {
            checkInRequest = (CheckInRequest) intent.getParcelableExtra("checkInRequestObject");
            Log.d(TAG, "User check in request : " + checkInRequest);
        }

        HttpEntity<Request> requestEntity = new HttpEntity<>(checkInRequest, requestHeaders);

        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        // A Jackson converter is appended so the JSON reply can be mapped onto CheckInResponse. It
        // is added to whatever converter list the factory's template already holds.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

        String url = SDKContext.getContextInstance().getBaseUrl()
                + "/incentivio-offers-api"
                + "/clients/{clientId}/distributeactivitybasedcontent";
        Log.d(TAG, "check in url : " + url);

        Map<String, String> urlParams = new HashMap<>();
        // Fills the {clientId} placeholder in the URL template; postForEntity expands it from this
        // map.
        urlParams.put("clientId", SDKContext.getContextInstance().getClientId());

        Intent localIntent = new Intent()
                .setAction("com.incentivio.sdk.services.checkin.broadcast_check_in");

        try {
            ResponseEntity<CheckInResponse> responseEntity = restTemplate.postForEntity(url, requestEntity, CheckInResponse.class, urlParams);
            Log.d(TAG, "check in response entity : " + responseEntity);

            CheckInResponse response = responseEntity.getBody();
            Log.d(TAG, "check in response : " + response);
            localIntent.putExtra("response", response);
        } catch (IncentivioRestClientException e) {
            // Server errors raised as the SDK's REST exception carry the service's own code and
            // message, and those are forwarded instead of the raw exception text.
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            // Any other failure, such as a network or parsing error, reports the exception's
            // message and localized message.
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("exception", e.getMessage());
            localIntent.putExtra("exception_code", e.getLocalizedMessage());
        }

        // Sent once, after either the success branch or an error branch has filled the intent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
