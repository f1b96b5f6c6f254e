/*
 * Sends the user's account-detail update as a PUT to the user-accounts endpoint and reports the
 * result by local broadcast. The request parcel comes from the intent, the URL from the shared SDK
 * context, and the authenticated RestTemplate from the factory. On success the broadcast carries a
 * response object holding status 200. Caught failures carry the is_error flag with a code and
 * message.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

/**
 * Updates the user's account details with a PUT request to the Incentivio REST API.
 *
 */

public class UpdateUserDetailsIntentService extends IntentService {

    private static final String TAG = UpdateUserDetailsIntentService.class.getSimpleName() + " &&&&&&&&&&";

    /**
     * The same path as the PATCH image update; here the whole request object goes out with PUT.
     */
    private static final String USER_SIGN_UP_URL = "/useraccounts";

    public UpdateUserDetailsIntentService() {
        super(UpdateUserDetailsIntentService.class.getSimpleName());
    }

    /**
     * Creates an IntentService. Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public UpdateUserDetailsIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& Update user management status update service started");

        //Retrieve all the request information from the intent to be sent to
        //SDK REST service.
        UpdateUserDetailsRequest userDetailsRequest =
                intent.getParcelableExtra("userManagementRequestObject");

        // A missing extra leaves the request null, and that null is passed on as the PUT body.
        Log.d(TAG, " Update user management status update request : " + userDetailsRequest);

        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_update_acc_details");
        try {
            Log.d(TAG, "Creating Rest template");
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            String url = SDKContext.getContextInstance().getBaseUrl()
                    + SDKContext.getContextInstance().getBaseApiName()
                    + USER_SIGN_UP_URL;

            Log.d(TAG, "Update user management status update url : " + url);
            // put returns nothing, so success is inferred only from the call returning without an
            // exception.
            restTemplate.put(url, userDetailsRequest);

            // The status is filled in locally, not read from the server. Any response that does
            // not throw is recorded as 200, even if the server sent 201 or 204.
            UpdateUserDetailsResponse response = new UpdateUserDetailsResponse(HttpStatus.OK.value());

            localIntent.putExtra("user_management_response",
                    response);

        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode()
                    + " incentivio code : " + e.getIncentivioCode());
            // These extras use the same keys as the other user services, so one receiver pattern
            // can read errors from all of them.
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", "Exception Occurred.");
            localIntent.putExtra("incentivio_message", e.getMessage());
        }
        // Sent once the try/catch completes, on the account-details action, with either the
        // response extra or the error extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
