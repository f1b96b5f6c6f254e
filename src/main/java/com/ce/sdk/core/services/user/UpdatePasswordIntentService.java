/*
 * Changes the signed-in user's password on the server and broadcasts whether the request
 * succeeded. onHandleIntent needs an UpdatePasswordRequest under EXTRA_UPDATE_PASSWORD and sends
 * only its inner UpdatePassword as the JSON body of a POST. The reply is an
 * UpdateUserDetailsResponse holding just the HTTP status, put under KEY_UPDATE_PASSWORD. A missing
 * or null request produces the same "Empty Request." error extras.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UpdatePassword;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UpdatePasswordIntentService extends IntentService {

    /**
     * KEY_UPDATE_PASSWORD is the result extra, BROADCAST_ACTION_UPDATE_PASSWORD the action
     * receivers register for, and EXTRA_UPDATE_PASSWORD the key under which callers pass the
     * request.
     */
    public static final String KEY_UPDATE_PASSWORD = "update_password_response",
            BROADCAST_ACTION_UPDATE_PASSWORD = "com.ce.sdk.core.services.user.update_password",
            EXTRA_UPDATE_PASSWORD = "update_password_request_object";

    public static final String UPDATE_PASSWORD_URL = "/useraccounts/updatepassword";
    private static final String TAG = UpdatePasswordIntentService.class.getSimpleName();

    public UpdatePasswordIntentService() {
        super(UpdatePasswordIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.v(TAG, "Starting Update Password Service.");
        Intent localIntent = new Intent();
        // Created before the checks, so it is built even when the request turns out to be missing.
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        if (intent.hasExtra(EXTRA_UPDATE_PASSWORD)) {
            // Only this branch sets the action; the outer else broadcasts an intent that carries
            // no action.
            localIntent.setAction(BROADCAST_ACTION_UPDATE_PASSWORD);

            UpdatePasswordRequest updatePasswordRequest = intent.getParcelableExtra(EXTRA_UPDATE_PASSWORD);

            // The extra can exist yet hold null, e.g. when null was put explicitly, so both cases
            // are checked.
            if (updatePasswordRequest != null) {
                try {
                    HttpHeaders headers = new HttpHeaders();
                    // Equivalent to application/json, selecting the JSON converter for the body.
                    headers.setContentType(new MediaType("application", "json"));
                    // Only the wrapped UpdatePassword is serialized; the outer request object
                    // stays local.
                    HttpEntity<UpdatePassword> entity = new HttpEntity<UpdatePassword>(updatePasswordRequest.getUpdatePassword(), headers);
                    String apiURL = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + UPDATE_PASSWORD_URL;
                    ResponseEntity<UpdateUserDetailsResponse> updatePasswordResponseEntity =
                            restTemplate.postForEntity(apiURL, entity, UpdateUserDetailsResponse.class);
                    Log.d(TAG, "Update Password response entity : " + updatePasswordResponseEntity);

                    // A 200 status yields an UpdateUserDetailsResponse holding 200.
                    UpdateUserDetailsResponse updatePasswordResponse = new UpdateUserDetailsResponse(
                            (updatePasswordResponseEntity.getStatusCode().value()));

                    Log.d(TAG, "Update password response : " + updatePasswordResponse);
                    localIntent.putExtra(KEY_UPDATE_PASSWORD, updatePasswordResponse);
                } catch (IncentivioRestClientException rce) {
                    Log.d(TAG, "HttpStatus : " + rce.getHttpStatusCode() + " incentivio code : " + rce.getIncentivioCode());
                    localIntent.putExtra("is_error", true);
                    localIntent.putExtra("incentivio_code", rce.getIncentivioCode());
                    localIntent.putExtra("incentivio_message", rce.getIncentivioMessage());
                } catch (Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    localIntent.putExtra("is_error", true);
                    localIntent.putExtra("incentivio_code", "Exception Occurred.");
                    localIntent.putExtra("incentivio_message", e.getMessage());
                }
            } else {
                // Same code and message as the missing-extra case below, so receivers cannot tell
                // the two apart.
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", "Empty Request.");
                localIntent.putExtra("incentivio_message", "update password request is Empty.");
            }
        } else {
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", "Empty Request.");
            localIntent.putExtra("incentivio_message", "update password request is Empty.");
        }
        /*
         * Broadcasts an Intent containing the results
         */
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
