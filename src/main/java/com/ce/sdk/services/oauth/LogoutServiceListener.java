package com.ce.sdk.services.oauth;

import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the LogoutService replies.
 */
public interface LogoutServiceListener {

    void onLogoutServiceSuccess (int responseCode);

    void onLogoutServiceError (IncentivioException incentivioException);
}
