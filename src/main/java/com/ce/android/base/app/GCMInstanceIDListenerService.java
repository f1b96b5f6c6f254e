package com.ce.android.base.app;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Invoked by Google Play services when the Instance ID token is rotated or invalidated.
 */
public class GCMInstanceIDListenerService extends InstanceIDListenerService {

	private static final String TAG = GCMInstanceIDListenerService.class.getSimpleName();
	
	 @Override
	 public void onTokenRefresh() {
		 // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
		Log.d(TAG, "[GCMInstanceIDListenerService:onTokenRefresh]");
		 // Re-running the registration service fetches the new token and resends it; the old token
		 // stops receiving messages.
		 Intent intent = new Intent(this, GCMRegistrationIntentService.class);
		 startService(intent);
	 }
	 
}
