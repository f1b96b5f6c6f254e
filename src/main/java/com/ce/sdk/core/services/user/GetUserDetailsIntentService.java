/*
 * Loads the signed-in user's account details with an authenticated GET on the useraccounts path
 * and broadcasts the result locally. The caller supplies no extras. The user is identified only by
 * the credentials the RestTemplate from RestTemplateFactory carries. The reply goes out under the
 * "broadcast_get_acc_details" action, with the body under "user_management_response" or the shared
 * is_error, incentivio_code and incentivio_message extras.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GetUserDetailsIntentService extends IntentService {

	private static final String TAG = GetUserDetailsIntentService.class.getSimpleName()+" &&&&&&&&&&";

    public static final String USER_ACCOUNT_MANAGEMENT_URL = "/useraccounts";

    /**
     * Android instantiates a manifest-declared IntentService through this no-argument constructor;
     * the name only labels the worker thread.
     */
    public GetUserDetailsIntentService(){
        super(GetUserDetailsIntentService.class.getSimpleName());
    }
	
	/**
	 * Creates an IntentService.
	 * 
	 * @param name
	 *            Used to name the worker thread.
	 */
	public GetUserDetailsIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Log.d(TAG, "&&&&&&&&&& Offers service started");

		Intent localIntent = new Intent()
            .setAction("com.incentivio.sdk.core.offers.broadcast_get_acc_details");

		try {
			Log.d(TAG, "Creating Rest template");
			RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

	        // No path variables: the path is fixed and the account comes from the authenticated
	        // template.
	        String apiURL = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + USER_ACCOUNT_MANAGEMENT_URL;
            Log.d(TAG, "user management url : " + apiURL);
			// GET whose JSON body is converted into UserDetailsResponse.
			ResponseEntity<UserDetailsResponse> userDetailsResponseEntity =
                    restTemplate.getForEntity(apiURL, UserDetailsResponse.class);
			Log.d(TAG, "User management response entity : " + userDetailsResponseEntity);
			UserDetailsResponse userManagementResponse = userDetailsResponseEntity.getBody();
			
			Log.d(TAG, "User Management response : " + userManagementResponse);
			// Success key differs from the "response" key used by the survey services, so
			// receivers must read "user_management_response".
			localIntent.putExtra("user_management_response", userManagementResponse);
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
