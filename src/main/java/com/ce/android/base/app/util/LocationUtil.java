/*
 * Keeps one shared location tracker for the app, built on the platform LocationManager. Callers
 * get it through getInstance, then either check providers with isLocationServicesEnabled or call
 * initializeLocationServices, which reads GPS and network status and then either registers for
 * updates or, if asked, shows a dialog pointing to the system location settings. Fixes arriving
 * through the listener are cached in lastSavedLocation. The two read methods fall back on that
 * cache, and then on the application's default location, whenever the platform gives no fix. Both
 * dialog buttons announce their outcome with a local broadcast, and resetInstance stops updates
 * before dropping the shared instance.
 */
package com.ce.android.base.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * LocationUtil listens for location updates of the device and provides the
 * current or last known location
 */
public class LocationUtil {

	// The minimum distance to change Updates in meters
	private static final int MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1000; // 1 km

	// The minimum time between updates in milliseconds
	private static final int MINIMUM_TIME_BETWEEN_UPDATES = 60000; // 1 minute

	private static final String TAG = LocationUtil.class.getSimpleName();

	/**
	 * Most recent fix delivered to the listener; read only as a fallback when the manager has no
	 * last known location to give.
	 */
	private Location lastSavedLocation = null;

	/**
	 * Action of the local broadcast sent after either dialog button is pressed; receivers register
	 * for this exact string.
	 */
	public static final String BROADCAST_ACTION_LOCATION_UTIL = "com.ce.android.base.app.util.location_util_broadcast";

	private static LocationUtil locationUtilInstance = null;

	/**
	 * Stays null until isLocationServicesEnabled (with a context) or initializeLocationServices
	 * fetches it; the read methods and stopLocationUpdates skip the platform while it is null.
	 */
	private LocationManager locationManager = null;

	/**
	 * Provider flags cached from the last check; startLocationUpdates registers only for providers
	 * flagged here, so a check must run first or nothing is registered.
	 */
	private boolean isGPSEnabled = false;

	private boolean isNetworkEnabled = false;

	/**
	 * Keeps startLocationUpdates from registering the listener twice; stopLocationUpdates clears
	 * it.
	 */
	private boolean isLocationUpdateStarted = false;

	private Context context = null;

	/**
	 * The same listener instance is registered for both providers, so the single removeUpdates
	 * call in stopLocationUpdates detaches both.
	 */
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			Log.v(LocationUtil.class.getSimpleName(), "Location Changed: " + "Long:[" + location.getLongitude() + "] " + "Lat:[" + location.getLatitude()
					+ "]");
			// Whichever provider reported last wins; no accuracy or age comparison is made here.
			lastSavedLocation = location;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.v(LocationUtil.class.getSimpleName(), "Status Changed: " + "Provider:[" + provider + "] " + "Status:[" + status + "]");
		}

		public void onProviderEnabled(String provider) {
			Log.v(LocationUtil.class.getSimpleName(), "Provider Enabled: " + "Provider:[" + provider + "]");
		}

		public void onProviderDisabled(String provider) {
			Log.v(LocationUtil.class.getSimpleName(), "Provider Disabled: " + "Provider:[" + provider + "]");
		}

	};

	private LocationUtil() {
		// The context comes from the application class; if it is null here, getInstance tries
		// again on every later call.
		context = IncentivioAplication.getContext();
	}

	public static LocationUtil getInstance() {
		if (locationUtilInstance == null) {
			locationUtilInstance = new LocationUtil();
		}

		// Fills in a context that was null when the instance was created, so a later call can
		// still reach the platform.
		if (locationUtilInstance.context == null) {
			locationUtilInstance.context = IncentivioAplication.getContext();
		}

		return locationUtilInstance;
	}

	public static void resetInstance() {
		if (locationUtilInstance != null) {
			// Unregistering first matters: otherwise the platform would keep delivering updates to
			// the dropped instance's listener.
			locationUtilInstance.stopLocationUpdates();
		}
		locationUtilInstance = null;
	}

	/**
	 * Checks Location Services is enabled or not
	 * 
	 * @return true if Location Services Enabled
	 */
	public boolean isLocationServicesEnabled() {
		Log.d(TAG, "Trigger isLocationServicesEnabled method. context : " + context);

		// Without a context the flags keep their previous values, so the result reflects the last
		// successful check, false if none ran.
		if (context != null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// getting GPS status
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// getting network status
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		// Both providers must be on; GPS alone or network alone returns false.
		return (isGPSEnabled && isNetworkEnabled);
	}

	/**
	 * Returns the current device location
	 * 
	 * @return location stored location
	 */
	public Location getCurrentLocation() {
		Log.d(TAG, "Trigger getCurrentLocation method. context : " + context);

		Location currentLocation = null;

		// Both fine and coarse permissions are required; if either is missing, the platform is not
		// queried and only the fallbacks below apply.
		if (locationManager != null && context != null
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// A missing fix counts as time 0, so any real fix from the other provider is treated
			// as newer.
			long GPSLocationTime = 0;
			if (null != locationGPS) {
				GPSLocationTime = locationGPS.getTime();
			}

			long NetLocationTime = 0;
			if (null != locationNet) {
				NetLocationTime = locationNet.getTime();
			}
			// Picks the newer cached fix. For example, GPS at 1000 ms and network at 400 ms gives
			// 600 > 0, so GPS is chosen; equal times or a newer network fix choose network.
			if (0 < GPSLocationTime - NetLocationTime) {
				if (locationGPS != null) {
					currentLocation = locationGPS;
				} else {
					if (locationNet != null) {
						currentLocation = locationNet;
					}
				}
			} else {
				if (locationNet != null) {
					currentLocation = locationNet;
				}
			}
		}
		// Fallback order is the listener's cached fix, then the application's default location.
		if (currentLocation == null) {
			if (lastSavedLocation != null) {
				currentLocation = lastSavedLocation;
			} else {
				currentLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
			}
		}
		return currentLocation;
	}

	/**
	 * Provides the last known location of the device
	 * 
	 * @return location last known location
	 */
	public Location getLastKnownLocation() {
		Log.d(TAG, "Trigger getLastKnownLocation method. context : " + context);

		Location lastKnownLocation = null;

		if (locationManager != null && context != null
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Unlike getCurrentLocation, GPS is preferred whatever its age; network is used only
			// when GPS has no fix.
			lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastKnownLocation != null) {
				return lastKnownLocation;
			}
			lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (lastKnownLocation != null) {
				return lastKnownLocation;
			}
		}

		// Same fallback chain as getCurrentLocation.
		if (lastSavedLocation != null) {
			lastKnownLocation = lastSavedLocation;
		} else {
			lastKnownLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
		}

		return lastKnownLocation;
	}

	/**
	 * General purpose method to initialize location services. Initializes
	 * location manager and checks location services whether enabled or not.
	 * 
	 * @param isAlertRequired
	 *            boolean parameter telling whether to show alert box
	 *            automatically or not. If location services are not enabled, it
	 *            will show user an alert to enabled it (provided boolean
	 *            parameter is set to true).
	 */
	public void initializeLocationServices(Activity activity, boolean isAlertRequired) {
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		// getting GPS status
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// getting network status
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Updates start only when both providers are on, matching isLocationServicesEnabled;
		// otherwise the dialog is shown if the caller asked for it.
		if (isGPSEnabled && isNetworkEnabled) {
			startLocationUpdates();
		} else {
			if (isAlertRequired) {
				AlertUser(activity);
			}
		}
	}

	// To start listening updates about user's location
	public void startLocationUpdates() {
		Log.d(TAG, "Trigger startLocationUpdates method. context : " + context);

		// If a permission is missing this does nothing and the started flag stays false, so a
		// later call made after permission is granted can still register.
		if (!isLocationUpdateStarted && context != null
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			// Each enabled provider is asked for fixes no more often than once a minute and only
			// after about 1 km of movement.
			if (isNetworkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
						locationListener);
			}
			if (isGPSEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
						locationListener);
			}
			isLocationUpdateStarted = true;
		}
	}

	// To stop listening updates about user's location
	public void stopLocationUpdates() {
		Log.d(TAG, "Trigger stopLocationUpdates method. context : " + context);

		if (locationManager != null && context != null
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationManager.removeUpdates(locationListener);
		}
		// The flag is cleared even when the permission check skipped removeUpdates, so the next
		// start call will register again.
		isLocationUpdateStarted = false;
	}

	private void AlertUser(final Activity activity) {
		// The preference is true only after the user pressed the negative button; from then on the
		// dialog is never shown.
		boolean showPopUp = CommonUtils.getBooleanPreference(activity, "dont_show_location_enable_popup");
		if (!showPopUp) {
			TextView customTitle = new TextView(activity);
			customTitle.setText(R.string.location_util_alert_title_text);
			customTitle.setGravity(Gravity.CENTER);
			customTitle.setPadding(25, 25, 25, 25);
			customTitle.setTextColor(Color.rgb(52, 180, 227));
			customTitle.setTextSize(22);
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			// The dialog cannot be cancelled, so the user must press one of the two buttons, and
			// each of them sends the broadcast.
			alertDialogBuilder.setCustomTitle(customTitle).setMessage(R.string.location_util_alert_message_text)
					.setPositiveButton(R.string.location_util_alert_positive_button_text, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							activity.startActivity(intent);
							dialog.dismiss();
							// The broadcast fires right after the settings screen is launched,
							// before the user returns, so receivers cannot assume the settings
							// have changed.
							sendBroadcast(activity);
						}
					}).setNegativeButton(R.string.location_util_alert_negative_button_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							sendBroadcast(activity);
							// Only the negative button suppresses future dialogs.
							CommonUtils.saveBooleanPreference(activity, "dont_show_location_enable_popup", true); // saving
							// not
							// show
							// up
							// again
						}
					}).setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	private void sendBroadcast(Activity activity) {
		Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_LOCATION_UTIL);
		// A local broadcast stays within this app's own process.
		LocalBroadcastManager chatBroadcaster = LocalBroadcastManager.getInstance(activity);
		chatBroadcaster.sendBroadcast(broadcastIntent);
	}
}
