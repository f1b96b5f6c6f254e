package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.SignInResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the UserSignIn replies.
 */
public interface UserSignInListener {

    void onSignInSuccess (SignInResponse signInResponse);

    void onSignInError (IncentivioException incentivioException);
}
