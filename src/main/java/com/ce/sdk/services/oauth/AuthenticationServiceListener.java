/*
 * Callback pair for authentication: success receives the AuthenticationResponse, and error
 * receives an IncentivioException instead.
 */
package com.ce.sdk.services.oauth;

import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the AuthenticationService replies.
 */
public interface AuthenticationServiceListener {

    void onAuthenticationServiceSuccess (AuthenticationResponse authenticationResponse);

    void onAuthenticationServiceError (IncentivioException incentivioException);
}
