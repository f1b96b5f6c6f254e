/*
 * Sends one image-URL update for the user account as a PATCH to the user-accounts endpoint and
 * reports the outcome by local broadcast. onHandleIntent reads the request parcel from the intent
 * and wraps it in a one-element list as the body. It builds the URL from the shared SDK context's
 * base URL and API name and calls the authenticated RestTemplate from the factory. The broadcast
 * is sent after the try block whichever path was taken. A failure sets the is_error flag plus a
 * code and message, and a 200 response adds no extras.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UpdateUserDetailsForImageUrlRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Updates the user's account details (image url) with a PATCH request to the Incentivio REST API.
 *
 */

public class UpdateUserDetailsForImageIntentService extends IntentService {

    private static final String TAG = UpdateUserDetailsIntentService.class.getSimpleName() + " &&&&&&&&&&";

    /**
     * Appended after the base URL and API name; the PUT update and the sign-up service use the
     * same path, and only the HTTP method and body differ.
     */
    private static final String USER_SIGN_UP_URL = "/useraccounts";

    public UpdateUserDetailsForImageIntentService() {
        super(UpdateUserDetailsIntentService.class.getSimpleName());
    }

    /**
     * Creates an IntentService. Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public UpdateUserDetailsForImageIntentService(String name) {
        super(name);
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time, so the blocking network
     * call below does not stall the UI.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& Update user management status update service started");

        //Retrieve all the request information from the intent to be sent to
        //SDK REST service.
        ArrayList<UpdateUserDetailsForImageUrlRequest>  arrayList = new ArrayList<UpdateUserDetailsForImageUrlRequest>();

        // A missing extra yields null, and that null is still added to the list and sent.
        UpdateUserDetailsForImageUrlRequest userDetailsRequest =
                intent.getParcelableExtra("userManagementRequestObject");
        // The body is a list even for a single update, so the request is wrapped rather than sent
        // alone.
        arrayList.add(userDetailsRequest);
        Log.d(TAG, " Update user management status update request : " + userDetailsRequest);

        // Created before the try so that success and every caught failure report on the same
        // action.
        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_update_acc_details_image");
        try {
            Log.d(TAG, "Creating Rest template");
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            String url = SDKContext.getContextInstance().getBaseUrl()
                    + SDKContext.getContextInstance().getBaseApiName()
                    + USER_SIGN_UP_URL;

            Log.d(TAG, "Update user management status update url : " + url);

            HttpHeaders requestHeaders = new HttpHeaders();
            // Only Accept is set here; Content-Type is left to the message converter chosen for
            // the list body.
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

            HttpEntity<ArrayList<UpdateUserDetailsForImageUrlRequest>> requestEntity = new HttpEntity<ArrayList<UpdateUserDetailsForImageUrlRequest>>(arrayList, requestHeaders);

            // The body is read as a raw String so it can be forwarded unchanged into the
            // broadcast.
            ResponseEntity<String> responseEntity = restTemplate.exchange(url,HttpMethod.PATCH, requestEntity,String.class);

            // Any status other than exactly 200 is reported as an error. For example, a 204 with
            // no body sets is_error and puts a null body into both the code and message extras.
            if (responseEntity.getStatusCode() != HttpStatus.OK) {
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", responseEntity.getBody());
                localIntent.putExtra("incentivio_message", responseEntity.getBody());
            }

        } catch (IncentivioRestClientException e) {
            // The client exception carries the server's own error code and message, which are
            // passed through unchanged.
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode()
                    + " incentivio code : " + e.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            // Any other failure gets a fixed text as its code and the exception message, which may
            // be null, as its message.
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", "Exception Occurred.");
            localIntent.putExtra("incentivio_message", e.getMessage());
        }
        // LocalBroadcastManager delivers only to receivers registered inside this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
