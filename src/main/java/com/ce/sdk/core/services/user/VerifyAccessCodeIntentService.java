/*
 * Checks a sign-up access code with a GET to the access-code endpoint. The code and the device's
 * local date go as query parameters, and the client id goes in a header. The plain-text body is
 * parsed as a boolean and, together with the HTTP status, placed in a VerifyAccessCodeResponse
 * that is broadcast under the response key. Building the request sits inside the try, so caught
 * failures still broadcast with is_error, a code and a message. Callers pass the code under the
 * public extras key and listen on the public action constant.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Verify a user access code using the incentivio REST API.
 *
 */

public class VerifyAccessCodeIntentService extends IntentService {

    /**
     * Public so that callers register their receivers on this exact action.
     */
    public static final String BROADCAST_ACTION_VERIFY_ACCESS_CODE = "com.incentivio.sdk.core.user.broadcast_action_verify_access_code";

    /**
     * Public so that callers put the access code under the key this service reads.
     */
    public static final String EXTRAS_KEY_ACCESS_CODE = "extras_key_access_code";

    private static final String TAG = VerifyAccessCodeIntentService.class.getSimpleName();

    /**
     * Both query values are named placeholders, filled from urlParams by name, so the order in
     * which they are put does not matter.
     */
    private static final String VERIFY_ACCESS_CODE_URL = "/useraccounts/accesscode?code={access_code}&date={local_date}";

    public VerifyAccessCodeIntentService() {
        super(VerifyAccessCodeIntentService.class.getSimpleName());
    }

    public VerifyAccessCodeIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing extra gives null, and that null is still passed on as the access_code value.
        String accessCode = intent.getStringExtra(EXTRAS_KEY_ACCESS_CODE);
        Log.d(TAG, "User sign up access code: " + accessCode);

        Intent localIntent = new Intent().setAction(BROADCAST_ACTION_VERIFY_ACCESS_CODE);
        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            String url = SDKContext.getContextInstance().getBaseUrl()
                    + SDKContext.getContextInstance().getBaseApiName()
                    + VERIFY_ACCESS_CODE_URL;

            Log.d(TAG, "Verify access code URL : " + url);
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            requestHeaders.setContentType(MediaType.APPLICATION_JSON);
            // The client id goes in a header, the same way UserSignUpIntentService sends it.
            requestHeaders.add("CLIENTID", SDKContext.getContextInstance().getClientId());
            // A GET carries no body, so the entity carries only the headers.
            HttpEntity<Void> requestEntity = new HttpEntity<Void>(null, requestHeaders);

            Map<String, String> urlParams = new HashMap<String, String>();
            // The local date comes from CommonUtils.generateLocalDate.
            urlParams.put("local_date", CommonUtils.generateLocalDate());
            urlParams.put("access_code", accessCode);
            ResponseEntity<String> responseEntity = restTemplate.exchange(
                    url, HttpMethod.GET, requestEntity, String.class, urlParams);
            Log.d(TAG, "SVerify access code response entity : " + responseEntity);

            VerifyAccessCodeResponse response = new VerifyAccessCodeResponse();
            // Unlike the PUT update, this status is the one the server actually returned.
            response.setStatusCode(responseEntity.getStatusCode().value());
            // parseBoolean returns true only for the text true, ignoring case. A body of TRUE
            // gives true, while yes, 1 or a null body all give false.
            response.setVerified(Boolean.parseBoolean(responseEntity.getBody()));

            Log.d(TAG, "Verify access code response : " + response);
            localIntent.putExtra("response", response);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode()
                    + " incentivio code : " + e.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            // The server's error code and message are forwarded unchanged.
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
            localIntent.putExtra("is_error", true);
            // Other failures get a fixed code text and the exception message, which may be null.
            localIntent.putExtra("incentivio_code", "Exception Occurred.");
            localIntent.putExtra("incentivio_message", e.getMessage());
        }

        // One broadcast on the verify action once the try/catch completes, with either the
        // response extra or the error extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
