package com.ce.android.base.app;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.ServerUtilities;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * IntentService to register with GCM. Then after successful registration,
 * immediately send token to the server to register with the Server.
 */
public class GCMRegistrationIntentService extends IntentService {

	private static final String TAG = GCMRegistrationIntentService.class.getSimpleName();

	public GCMRegistrationIntentService() {
		// The name passed here becomes the name of the worker thread that runs onHandleIntent.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// getToken blocks on network I/O; this is safe here only because onHandleIntent runs on
		// the worker thread.
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(IncentivioAplication.getIncentivioAplicationInstance().getGcmSenderID(),GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.i(TAG, "GCM Registration Token: " + token);
			if( token != null ){
				// The token is stored before the server call, so it stays available locally for a
				// later registration even when the user is not yet signed in.
				CommonUtils.saveStringPreference(getApplicationContext(), "gcmDeviceId", token);
				
				// Send the token to the backend server.
				sendRegistrationToServer(token);
			} else {
				Log.v(TAG, "Token is null.");
			}
		} 
		catch (Exception e) {
			// Any failure, including a network error inside getToken, leaves sentTokenToServer
			// false so a later run can retry.
			Log.d(TAG, "Failed to complete token refresh", e);
			CommonUtils.saveBooleanPreference(getApplicationContext(), "sentTokenToServer", false);
		} 
		
	}

	/**
	 * Register the token with the backend server, or mark it as not sent when not yet authenticated.
	 */
	private void sendRegistrationToServer(String token) {

		// Server registration needs a signed-in session; without one the token is only kept
		// locally.
		if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
			ServerUtilities.register(this, token);
			// Remember that the token has been sent to the server.
			CommonUtils.saveBooleanPreference(getApplicationContext(), "sentTokenToServer", true);
		} else {

			// Not authenticated yet: mark the token as not sent and the device as not registered,
			// so that the registration with the server can be done once the user is authenticated.
			CommonUtils.saveBooleanPreference(getApplicationContext(), "sentTokenToServer", false);
			CommonUtils.saveBooleanPreference(getApplicationContext(), "gcmRegisteredWithServer", false);
			Log.d(TAG, "Not Authenticated. Waiting to send gcm id to the server.");
		}

	}
}
