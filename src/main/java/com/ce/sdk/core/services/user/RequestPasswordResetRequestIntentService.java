/*
 * Asks the server to start a password reset for a user and reports the HTTP status through a local
 * broadcast. onHandleIntent reads a RequestPasswordResetRequest from the intent and uses its email
 * as the {userId} path variable. It POSTs with no body, sending the client id in a header. It then
 * broadcasts an UpdateUserDetailsResponse built from the status code, or error extras, under
 * BROADCAST_ACTION_REQ_PWD_RESET_REQ.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.RequestPasswordResetRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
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
 * This service sends a password reset request for the given user
 * to the user A/C management server.
 *
 * @see IntentService
 */
public class RequestPasswordResetRequestIntentService extends IntentService {

	/**
	 * The action receivers register for, and the extra key under which callers place the
	 * RequestPasswordResetRequest.
	 */
	public static final String BROADCAST_ACTION_REQ_PWD_RESET_REQ = "com.incentivio.sdk.core.user.req_pwd_reset_req",
			 EXTRA_REQ_PWD_RESET_REQ = "req_pwd_reset_req";

	/**
	 * {userId} is filled from the request's email, not from a numeric id.
	 */
	private static final String REQ_PWD_RESET_URL = "/useraccounts/{userId}/requestpwreset";
	private static final String TAG = RequestPasswordResetRequestIntentService.class.getSimpleName();

	public RequestPasswordResetRequestIntentService(){
		super(RequestPasswordResetRequestIntentService.class.getSimpleName());
	}
	
	/**
	 * Creates an IntentService.
	 * 
	 * @param name
	 *            Used to name the worker thread.
	 */
	public RequestPasswordResetRequestIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Must be present; this and the URL setup below run outside the try block, so a failure
		// here ends the call without any broadcast.
		RequestPasswordResetRequest requestPasswordResetRequest =
                intent.getParcelableExtra(EXTRA_REQ_PWD_RESET_REQ);
		Log.d(TAG, "Request password reset request object: " + requestPasswordResetRequest);

        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        String apiURL = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() +
                REQ_PWD_RESET_URL;
        Log.d(TAG, "Request password reset URL : " + apiURL);

        Map<String,Object> urlParams = new HashMap<String, Object>();
        // RestTemplate expands and encodes this value into the path segment.
        urlParams.put("userId", requestPasswordResetRequest.getUserEmail());


        Intent localIntent = new Intent()
            .setAction(BROADCAST_ACTION_REQ_PWD_RESET_REQ);

		try {
            HttpHeaders mHttpHeaders = new HttpHeaders();
            mHttpHeaders.setAccept(Arrays.asList(new MediaType[]{MediaType.APPLICATION_JSON}));
            mHttpHeaders.setContentType(MediaType.APPLICATION_JSON);

            // pass client id in header
            mHttpHeaders.add("CLIENTID", SDKContext.getContextInstance().getClientId());

            // Void entity: only the headers are sent.
            HttpEntity<Void>  httpEntity = new HttpEntity<Void>(null, mHttpHeaders);

            // Response is read as a String only so the status code can be taken from it.
            ResponseEntity<String> entity =
                    restTemplate.exchange(apiURL, HttpMethod.POST, httpEntity, String.class, urlParams);

            Log.d(TAG, "Request password reset response entity : " + entity);

            // The result holds only the numeric status, e.g. 200 for a plain OK.
            UpdateUserDetailsResponse response = new UpdateUserDetailsResponse(
                    (entity.getStatusCode().value()));

            Log.d(TAG, "Request password reset response : " + response);
            localIntent.putExtra("response", response);
		} catch(IncentivioRestClientException rce) {
			Log.d(TAG, "HttpStatus : " + rce.getHttpStatusCode() + " incentivio code : " + rce.getIncentivioCode());
			localIntent.putExtra("is_error", true);
			localIntent.putExtra("incentivio_code", rce.getIncentivioCode());
			localIntent.putExtra("incentivio_message", rce.getIncentivioMessage());
		} catch (Exception e) {
			Log.d(TAG, "Exception Occurred:" + e.getMessage());
			localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", "Exception Occurred.");
            localIntent.putExtra("incentivio_message", e.getMessage());
		}
		
		/*
		 * Broadcasts an Intent containing the results
		 */
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

}
