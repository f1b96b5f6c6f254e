/*
 * Bound service that uploads a profile image and reports the outcome to a
 * ProfileImageUploadListener. It passes the image Uri to ProfileImageUploadIntentService and
 * listens for the result as a local broadcast. onCreate creates the binder and registers the
 * receiver for the upload action, and onDestroy unregisters it. uploadImage refuses to start
 * unless setImageUploadListener has been called first, because the receiver calls the listener
 * directly.
 */
package com.ce.sdk.services.user;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.user.ProfileImageUploadIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class ProfileImageUploadService extends Service {


    private static final String TAG = ProfileImageUploadService.class.getSimpleName();
    private LocalBinder<ProfileImageUploadService> binder  = null;
    private ProfileImageUploadListener uploadListener = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate () {
        super.onCreate();
        binder = new LocalBinder<ProfileImageUploadService>(ProfileImageUploadService.this);

        // The action string here has to match the one the upload result is broadcast with, or no
        // result will ever reach the listener.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(imageUploadBroadcastReceiver, new IntentFilter("com.ce.sdk.domain.user.broadcast_profile_image_upload"));
    }

    @Override
    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(imageUploadBroadcastReceiver);
        super.onDestroy();
    }

    public void uploadImage(Uri imageUri) throws IncentivioException {


        // Fails fast with code 1002 before any work starts, so no upload can run without a
        // listener to receive its result.
        if (uploadListener == null) {

            throw new IncentivioException(1002, "ProfileImageUploadListener is null", "ProfileImageUploadListener is no set");
        }

        Intent intent = new Intent(getApplicationContext(), ProfileImageUploadIntentService.class);
        // The Uri is stored as a Parcelable extra; a null imageUri is not rejected here.
        intent.putExtra("extra_image_uri", imageUri);
        startService(intent);

    }


    public void setImageUploadListener(ProfileImageUploadListener uploadListener)
    {
        this.uploadListener = uploadListener;
    }

    private BroadcastReceiver imageUploadBroadcastReceiver= new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "Image Upload onReceive");
            Bundle bundle = intent.getExtras();

            // Success needs all three conditions: the matching action, non-null extras and a
            // "profile_image_response" key. Any other broadcast, including one with no extras, is
            // reported through OnImageUploadError, which receives no details.
            if ((intent.getAction().equals("com.ce.sdk.domain.user.broadcast_profile_image_upload") && (bundle != null) && bundle.containsKey("profile_image_response"))) {

                uploadListener.onImageUploadSuccess(bundle.getString("profile_image_response"));

            }
            else
            {
                uploadListener.OnImageUploadError();
            }

        }
    };

}
