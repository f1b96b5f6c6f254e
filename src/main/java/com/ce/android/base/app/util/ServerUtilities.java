/*
 * Records the push registration id and a device-unique id in the "DeviceIdStore" preferences, and
 * reports registration or removal to the server through the SDK services held by
 * ServiceConnectionsHolder. register writes both ids before contacting the server, and unregister
 * reads the stored unique id back, so the two methods share that preference file. Server outcomes
 * arrive through listeners that set the "gcmRegisteredWithServer" flag to true or false, while
 * errors are only logged. When the holder has no service, neither method contacts the server.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;

/**
 * Helper class used to register and unregister the device with the server.
 */
public final class ServerUtilities {

    private static final String TAG = ServerUtilities.class.getSimpleName();

    /**
     * Register this account / device pair within the server.
     *
     */
    public static boolean register(final Context context, final String regId) {
        Log.i(TAG, "registering device (regId = " + regId + ")");

        String deviceUniqueID = CommonUtils.getUniqueDeviceID(context);

        // Both ids are saved before the server call, so they persist even when no register service
        // exists or the call fails; commit writes synchronously, so a later unregister or sign-out
        // can read them.
        SharedPreferences pref = context.getSharedPreferences("DeviceIdStore", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("deviceId", regId);
        editor.putString("deviceUniqueId", deviceUniqueID);
        editor.commit();

        Log.d(TAG, "Device Id : [" + regId + "] Device Unique Id : [" + deviceUniqueID + "]");

        ServiceConnectionsHolder serviceConnectionsHolder = ServiceConnectionsHolder.getInstance();
        GCMDeviceRegisterService gcmDeviceRegisterService = serviceConnectionsHolder.getGcmDeviceRegisterService();

        // Stays false when no register service exists and becomes true once registerDevice returns
        // without throwing; the listener's success callback sets the stored flag separately.
        boolean isSuccess = false;
        if (gcmDeviceRegisterService != null) {
            // The listener is set on the shared service before the request is sent, so the
            // callbacks for this call reach it.
            gcmDeviceRegisterService.setGCMDeviceRegisterListener(new GCMDeviceRegisterListener() {

                @Override
                public void onRegisterDeviceSuccess() {
                    Log.v(TAG, "Device registered " +
                            "on the server.");
                    CommonUtils.saveBooleanPreference(context, "gcmRegisteredWithServer", true);

                }

                @Override
                public void onRegisterError(IncentivioException ie) {
                    Log.v(TAG, "Failed to register " + "on the server");
                }
            });

            // The request carries the platform name and the device-unique id, while regId is
            // passed as a separate argument.
            DeviceRegisterRequest deviceRegisterRequest = new DeviceRegisterRequest("android", deviceUniqueID);
            try {
                gcmDeviceRegisterService.registerDevice(deviceRegisterRequest, regId);
                isSuccess = true;
            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, String regId) {
        Log.i(TAG, "un-registering device (regId = " + regId + ")");

        SharedPreferences pref = context.getSharedPreferences("DeviceIdStore", 0);
        // deviceId is read only for the log line below, and only the unique id is sent to the
        // server.
        String deviceId = pref.getString("deviceId", null);
        String deviceUniqueId = pref.getString("deviceUniqueId", null);

        Log.d(TAG, "Device Id : [" + deviceId + "] Device Unique Id : [" + deviceUniqueId + "]");

        ServiceConnectionsHolder serviceConnectionsHolder = ServiceConnectionsHolder.getInstance();
        GCMDeviceUnregisterService gcmDeviceUnregisterService = serviceConnectionsHolder.getGcmDeviceUnregisterService();
        if (gcmDeviceUnregisterService != null) {
            gcmDeviceUnregisterService.setGCMDeviceUnregisterListener(new GCMDeviceUnregisterListener() {
                @Override
                public void onUnregisterDeviceSuccess() {
                    Log.v(TAG, "Device unregistered from the server.");
                    CommonUtils.saveBooleanPreference(context, "gcmRegisteredWithServer", false);
                }

                @Override
                public void onUnregisterError(IncentivioException ie) {
                    Log.v(TAG, "Device not unregistered from the server.");
                }
            });
            try {
                // Computes the unique id again when register never stored one, so the server still
                // receives an identifier.
                if (deviceUniqueId == null) {
                    deviceUniqueId = CommonUtils.getUniqueDeviceID(context);
                }
                gcmDeviceUnregisterService.unregisterDevice(deviceUniqueId);
            } catch (IncentivioException e) {
                e.printStackTrace();
            }

        }
    }
}
