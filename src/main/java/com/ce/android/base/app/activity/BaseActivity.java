/*
 * Gates location start-up on runtime permissions: checkForLocationPermissions either asks for fine
 * and coarse location or starts LocationUtil at once, and onRequestPermissionsResult finishes the
 * job when the user answers.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.LocationUtil;

/**
 * The Base class for the activities with an action bar
 */
public class BaseActivity extends Activity {

	// REQUEST_CODE for location permissions
	private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 886886;

	/**
	 * Method which enables to initialize location services only after checking
	 * for location permissions
	 */
	protected void checkForLocationPermissions(boolean showSettingsAlert) {
		// Below Android M, permissions are granted at install, so the check is skipped; from M on,
		// lacking either of the two permissions triggers a request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_CODE_LOCATION_PERMISSIONS);
		} else {
			LocationUtil.getInstance().initializeLocationServices(this, showSettingsAlert);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS) {
			// Both answers must be grants; an interrupted request can return an empty array, which
			// the length check turns into the denied toast.
			if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				// After a grant, the settings alert is always enabled, whatever the original
				// caller passed.
				LocationUtil.getInstance().initializeLocationServices(this, true);
			} else {
				Toast.makeText(this, getResources().getString(R.string.custom_dialog_alert_location_permissions_not_granted_text),
						Toast.LENGTH_LONG).show();
			}
		}
		// Other request codes pass straight through to the superclass.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
