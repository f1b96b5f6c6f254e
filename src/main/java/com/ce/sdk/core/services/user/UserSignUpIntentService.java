/*
 * Registers a new user by POSTing the sign-up request to the user-accounts endpoint, with the
 * client id sent as a header, and broadcasts the parsed response. The RestTemplate and URL are
 * built before the try, so an exception there ends the method without a broadcast. The headers,
 * request and call are inside it. Success puts the SignUpResponse under the response key, and
 * caught failures set is_error with a code and message.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Signs a user up to Incentivio using the incentivio REST API.
 *
 */

public class UserSignUpIntentService extends IntentService {

    private static final String TAG = UserSignUpIntentService.class.getSimpleName() + " &&&&&&&&&&";

    /**
     * The same path the update services use; POST selects sign-up, while PUT and PATCH select the
     * updates.
     */
    private static final String USER_SIGN_UP_URL = "/useraccounts";

    public UserSignUpIntentService() {
        super(UserSignUpIntentService.class.getSimpleName());
    }

    public UserSignUpIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing extra gives null, which is then sent as the request body.
        SignUpRequest signUpRequestData = intent.getParcelableExtra("signUpRequestObject");

        Log.d(TAG, "User sign up request object: " + signUpRequestData);

        Log.d(TAG, "Creating Rest template");
        // Built outside the try, so a failure here or in building the URL is not caught.
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        String url = SDKContext.getContextInstance().getBaseUrl()
                + SDKContext.getContextInstance().getBaseApiName()
                + USER_SIGN_UP_URL;

        Log.d(TAG, "Sign up URL : " + url);

        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.user.broadcast_sign_up");
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            // Both Accept and Content-Type are JSON, so the request and the response are exchanged
            // as JSON.
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            requestHeaders.setContentType(MediaType.APPLICATION_JSON);
            // The client id travels in the CLIENTID header here, not in the URL path as
            // UserSignUpService sends it.
            requestHeaders.add("CLIENTID", SDKContext.getContextInstance().getClientId());
            HttpEntity<SignUpRequest> requestEntity = new HttpEntity<SignUpRequest>(
                    signUpRequestData, requestHeaders);
            // The body is converted to SignUpResponse by the template's message converters.
            ResponseEntity<SignUpResponse> responseEntity = restTemplate.postForEntity(
                    url, requestEntity, SignUpResponse.class);
            Log.d(TAG, "Sign up response entity : " + responseEntity);

            SignUpResponse response = responseEntity.getBody();
            Log.d(TAG, "Sign up response : " + response);

            localIntent.putExtra("response", response);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode()
                    + " incentivio code : " + e.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            // The server's own error code and message are forwarded unchanged.
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
            // Other failures get a fixed code text and the exception message, which may be null.
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", "Exception Occurred.");
            localIntent.putExtra("incentivio_message", e.getMessage());
        }

        // Sent on the same sign-up action that UserSignUpService uses.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
