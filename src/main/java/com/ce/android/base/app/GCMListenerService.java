package com.ce.android.base.app;

import android.os.Bundle;
import android.util.Log;

import com.ce.android.base.app.util.CommonUtils;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Listener service to get notification when a message arrives.
 * 
 */
public class GCMListenerService extends GcmListenerService {

	private static final String TAG = GCMListenerService.class.getSimpleName();

	/**
	 * After a message has been received this method is called.
	 * 
	 * 
	 * @param from
	 *            : The sender id
	 * @param data
	 *            : The box containing the message
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {

		Log.i(TAG, "Received message");

		// Stays empty when the payload has no "message" key; the notification is still generated.
		String message = "";
		if (data != null) {

			Log.d(TAG, "Bundle data (GCM) : " + data);

			if (data.containsKey("message")) {
				message = data.getString("message");
				Log.d(TAG, "Message received : " + data.getString("message"));
			}

			if (data.containsKey("MessageID")) {
				Log.d(TAG, "MessageID received : " + data.getString("MessageID"));
				// The flag is added to the same bundle handed to generateNotification, marking it
				// as carrying a message or offer ID.
				data.putBoolean("is_push_notification_data", true);
			}

			if (data.containsKey("OfferID")) {
				Log.d(TAG, "OfferID received : " + data.getString("OfferID"));
				data.putBoolean("is_push_notification_data", true);
			}

			// A full-reset command sent from "google.com/iid" is a Play services control message,
			// so no notification is shown for it.
			if (data.containsKey("CMD")){
				if( data.getString("CMD").equalsIgnoreCase("RST_FULL") && data.containsKey("from") && data.getString("from").equalsIgnoreCase("google.com/iid") ){
					return;
				}
			}
		}
		// Reached with a null bundle too; generateNotification then receives null data and an
		// empty message.
		CommonUtils.generateNotification(this, message, data);
	}

}
