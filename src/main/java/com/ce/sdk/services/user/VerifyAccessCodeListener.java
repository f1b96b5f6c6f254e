package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the VerifyAccessCode replies.
 */
public interface VerifyAccessCodeListener {

    void onVerifyAccessCodeSuccess (VerifyAccessCodeResponse verifyAccessCodeResponse);

    void onVerifyAccessCodeError (IncentivioException incentivioException);
}
