package com.ce.sdk.services.devicemanager;

import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the GCMDeviceRegister replies.
 */
public interface GCMDeviceRegisterListener {

    void onRegisterDeviceSuccess ();

    void onRegisterError (IncentivioException incentivioException);
}
