/*
 * Signs the user out by showing a progress dialog and calling the logout endpoint on a background
 * thread. On the UI thread it then clears the authentication session and the "myPreference" store,
 * and asks the server to unregister the device if a push id was stored. The network result only
 * records whether the server answered 200 OK, and local sign-out goes ahead either way. Each
 * branch of onPostExecute either dismisses the dialog and moves to StarterActivity itself or
 * leaves that to the unregister listener's callbacks. The ids it reads are the ones
 * ServerUtilities.register stored in "DeviceIdStore".
 */
package com.ce.android.base.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class SignOutAsyncTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Supplies the context for the dialog, the preferences and navigation, and is finished when
     * the task moves on to StarterActivity.
     */
    private Activity parentActivity;

    /**
     * Appended to the application's base URL to form the logout address.
     */
    public static final String SIGN_OUT_URL = "/incentivio-user-api/logout";
    private static final String TAG = SignOutAsyncTask.class.getSimpleName();
    /**
     * Created in onPreExecute and dismissed on each exit route, every time behind a null and
     * isShowing check.
     */
    private ProgressDialog progressDialog = null;

    public SignOutAsyncTask(Activity parent) {
        this.parentActivity = parent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog stays up for the whole logout
        // round trip.
        progressDialog = new ProgressDialog(parentActivity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(parentActivity.getString(R.string.progress_dialog_default_message));
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... param) {
        boolean result = false;

        // Any exception, including the HTTP error responses RestTemplate throws for and network
        // failures, is logged and yields false instead of ending the task.
        try {
            RestTemplate template = RestTemplateFactory.getAuthRestTemplate();
            String url = IncentivioAplication.getIncentivioAplicationInstance().getBaseURL() + SIGN_OUT_URL;
            ResponseEntity<String> res = template.getForEntity(url, String.class);

            // Only an exact 200 counts as success, so another 2xx status such as 204 leaves result
            // false.
            if (res != null && res.getStatusCode().equals(HttpStatus.OK)) {
                result = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "Sign out failed due to error." + e.getMessage());
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // A null deviceId means no push registration was saved, and that skips server
        // unregistration below.
        SharedPreferences pref = parentActivity.getSharedPreferences("DeviceIdStore", 0);
        String deviceId = pref.getString("deviceId", null);
        String deviceUniqueId = pref.getString("deviceUniqueId", null);

        Log.d(TAG, "Device Id : [" + deviceId + "] Device Unique Id : [" + deviceUniqueId + "]");

        IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession().getAccountId();

        SharedPreferences userPreferences;

        // Both branches clear the authentication session and wipe "myPreference", so the user is
        // signed out locally even when the server call failed.
        if (result) {
            IncentivioAplication.getIncentivioAplicationInstance().clearAuthenticationSession();

            userPreferences = parentActivity.getSharedPreferences("myPreference", 0);
            SharedPreferences.Editor userprefs = userPreferences.edit();
            userprefs.clear();
            userprefs.commit();
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().clearAuthenticationSession();

            userPreferences = parentActivity.getSharedPreferences("myPreference", 0);
            SharedPreferences.Editor userprefs = userPreferences.edit();
            userprefs.clear();
            userprefs.commit();
        }

        if (deviceId != null) {

            ServiceConnectionsHolder serviceConnectionsHolder = ServiceConnectionsHolder.getInstance();
            GCMDeviceUnregisterService gcmDeviceUnregisterService = serviceConnectionsHolder.getGcmDeviceUnregisterService();
            if (gcmDeviceUnregisterService != null) {
                // On this route navigation happens inside the callbacks, so the dialog stays up
                // until the service reports success or error.
                gcmDeviceUnregisterService.setGCMDeviceUnregisterListener(new GCMDeviceUnregisterListener() {

                    @Override
                    public void onUnregisterDeviceSuccess() {
                        Log.v(TAG, "Sucessfully unregister the device from GCM.");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        goToStarterActivity();
                    }

                    @Override
                    public void onUnregisterError(IncentivioException ie) {
                        Log.v(TAG, "Fail to unregister the device for GCM");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        goToStarterActivity();
                    }
                });
                try {
                    // Computes the unique id again when none was stored, in the same way as
                    // ServerUtilities.unregister.
                    if (deviceUniqueId == null) {
                        deviceUniqueId = CommonUtils.getUniqueDeviceID(parentActivity);
                    }
                    gcmDeviceUnregisterService.unregisterDevice(deviceUniqueId);
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    goToStarterActivity();
                }

            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                goToStarterActivity();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            goToStarterActivity();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing StarterActivity, and finishing
     * the parent keeps the signed-out screen off the back stack.
     */
    private void goToStarterActivity() {
        Intent i = new Intent(parentActivity, StarterActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        parentActivity.startActivity(i);
        parentActivity.finish();
    }

}
