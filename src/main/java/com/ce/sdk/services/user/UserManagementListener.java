/*
 * Pairs success and error callbacks for two operations, fetching user details and updating them;
 * an implementer must supply all four even when it uses only one operation.
 */
package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the UserManagement replies.
 */
public interface UserManagementListener {

    void onGetUserDetailsSuccess (UserDetailsResponse userDetailsResponse);

    void onGetUserDetailsError (IncentivioException incentivioException);

    void onUpdateUserDetailsSuccess (UpdateUserDetailsResponse updateUserDetailsResponse);

    void onUpdateUserDetailsError (IncentivioException incentivioException);
}
