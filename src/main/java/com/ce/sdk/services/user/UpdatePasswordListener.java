package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the UpdatePassword replies.
 */
public interface UpdatePasswordListener {

    void onUpdatePasswordServiceSuccess (UpdateUserDetailsResponse updateUserDetailsResponse);

    void onUpdatePasswordServiceError (IncentivioException incentivioException);
}
