package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the UserSignUp replies.
 */
public interface UserSignUpListener {

    void onSignUpSuccess (SignUpResponse signUpResponse);

    void onSignUpError (IncentivioException incentivioException);
}
