/*
 * Two callbacks; success carries an UpdateUserDetailsResponse, the same reply type
 * UpdatePasswordListener and UserManagementListener use.
 */
package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the RequestPasswordResetRequest replies.
 */
public interface RequestPasswordResetRequestListener {

    void onRequestPasswordResetRequestSuccess (UpdateUserDetailsResponse updateUserDetailsResponse);

    void onRequestPasswordResetRequestError (IncentivioException incentivioException);
}
