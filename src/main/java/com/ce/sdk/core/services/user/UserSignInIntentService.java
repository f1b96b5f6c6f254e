/*
 * Logs a user in by POSTing the sign-in request to the login endpoint scoped by client id, keeps
 * the session cookie and broadcasts the result. The headers, body entity, RestTemplate and URL are
 * built before the try. A failure in those steps, such as an unset SDK context, leaves
 * onHandleIntent without sending any broadcast. Inside the try, the first Set-Cookie value is
 * saved through CommonUtils, and the parsed body is broadcast under the response key.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.SignInRequest;
import com.ce.sdk.domain.user.SignInResponse;
import com.ce.sdk.util.CommonUtils;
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
 * Signs a user into the Incentivio using the Incentivio REST API.
 *
 */

public class UserSignInIntentService extends IntentService {

    private static final String TAG = UserSignInIntentService.class.getSimpleName() + " &&&&&&&&&&";

    public UserSignInIntentService() {
        super(UserSignInIntentService.class.getSimpleName());
    }

    /**
     * Creates an IntentService. Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public UserSignInIntentService(String name) {
        super(name);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& User sign in service started");

        //Retrieve all the request information from the intent to be sent to
        //SDK REST service.
        SignInRequest signInRequestData = intent.getParcelableExtra(
                "signInRequestObject");

        Log.d(TAG, "User sign in request : " + signInRequestData);

        HttpHeaders requestHeaders = new HttpHeaders();
        // Content-Type is set to JSON for the body; unlike the sign-up services, no Accept header
        // is added.
        requestHeaders.setContentType(new MediaType("application", "json"));
        HttpEntity<SignInRequest> requestEntity = new HttpEntity<SignInRequest>(
                signInRequestData, requestHeaders);
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        // The {clientId} placeholder is not concatenated here. RestTemplate fills it from
        // urlParams at request time, so client id abc gives .../clients/abc/users/login.
        String url = SDKContext.getContextInstance().getBaseUrl() +
                "/incentivio-user-api/clients/{clientId}/users/login";
        Log.d(TAG, "Sign in url : " + url);
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("clientId", SDKContext.getContextInstance().getClientId());
        // The sign-in action that receivers listen on for both success and error.
        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.user.broadcast_sign_in");
        try {
            ResponseEntity<SignInResponse> responseEntity = restTemplate.
                    postForEntity(url, requestEntity, SignInResponse.class, urlParams);
            Log.d(TAG, "Sign in response entity : " + responseEntity);
            //save the first session cookie returned by the server
            List<String> setCookieValues = responseEntity.getHeaders().get("Set-Cookie");
            // An absent header returns null and nothing is saved. When several cookies arrive,
            // only the first is kept. An empty list would make get(0) throw, and the generic catch
            // would report that as an error.
            if (setCookieValues != null) {
                // Saved against the application context under the key cookie.
                CommonUtils.saveCookie(getApplicationContext(), "cookie", setCookieValues.get(0));
            }
            //store the response
            SignInResponse response = responseEntity.getBody();
            Log.d(TAG, "Sign in response : " + response);
            // The body may be null if the server sent none; it is still put under the response
            // key.
            localIntent.putExtra("response", response);
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode()
                    + " incentivio code : " + e.getIncentivioCode());
            // The server error's code and message are passed to the receiver as-is.
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            // e.getMessage() can be null; String.valueOf turns it into the text null, so Log.d
            // always gets a string.
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            // Only the is_error flag is set on this path, so receivers get no code or message for
            // non-server failures.
            localIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
