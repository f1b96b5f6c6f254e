/*
 * A second sign-up path that POSTs to a client-scoped user-domain endpoint, with the client id in
 * the URL path. It catches only RestClientException and sets no error flag, so a failed request
 * shows up as a null response extra. It shares its broadcast action with UserSignUpIntentService
 * but uses a different extra key, so a receiver on that action must read the key that matches the
 * service that was started.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Signs a user up to Incentivio using the incentivio REST API.
 *
 */

public class UserSignUpService extends IntentService {

    private static final String TAG = UserSignUpService.class.getSimpleName() + " &&&&&&&&&&";

    public UserSignUpService() {
        super(UserSignInIntentService.class.getSimpleName());
    }

    public UserSignUpService(String name) {
        super(name);
    }

    /**
     * Posts the sign-up request with the client id in the URL path and broadcasts the body.
     * If the request fails, the error is logged and the broadcast is sent without a
     * response body.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        SignUpRequest signUpRequestData = intent.getParcelableExtra("signUpRequestObject");

        Log.d(TAG, "User sign up request object: " + signUpRequestData);

        HttpHeaders requestHeaders = new HttpHeaders();
        // JSON Content-Type only; no Accept or CLIENTID header is added on this path.
        requestHeaders.setContentType(new MediaType("application", "json"));
        HttpEntity<SignUpRequest> requestEntity = new HttpEntity<SignUpRequest>(
                signUpRequestData, requestHeaders);
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        // {clientId} is expanded from urlParams by RestTemplate when the request is sent.
        String url = SDKContext.getContextInstance().getBaseUrl()
                + "/incentivio-user-domain/clients/{clientId}/useraccounts";

        Log.d(TAG, "Sign up URL : " + url);
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("clientId", SDKContext.getContextInstance().getClientId());
        // Starts null so that a caught failure still broadcasts, with a null response.
        SignUpResponse response = null;
        try {
            ResponseEntity<SignUpResponse> responseEntity = restTemplate.postForEntity(
                    url, requestEntity, SignUpResponse.class, urlParams);
            Log.d(TAG, "Sign up response entity : " + responseEntity);

            response = responseEntity.getBody();
        } catch (RestClientException e) {
            // Only RestClientException and its subclasses are caught here; any other runtime
            // exception ends the method before the broadcast.
            Log.e(TAG, "Sign up request failed", e);
        }
        Log.d(TAG, "Sign up response : " + response);

        // The same action string that UserSignUpIntentService broadcasts on.
        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.user.broadcast_sign_up");
        // The key differs from the response key the other sign-up service uses.
        localIntent.putExtra("INCSignUpResponse", response);

        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
