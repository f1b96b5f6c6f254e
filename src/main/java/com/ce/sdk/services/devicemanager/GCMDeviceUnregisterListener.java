package com.ce.sdk.services.devicemanager;

import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the GCMDeviceUnregister replies.
 */
public interface GCMDeviceUnregisterListener {

    void onUnregisterDeviceSuccess ();

    void onUnregisterError (IncentivioException incentivioException);
}
