package com.ce.sdk.services.checkin;

import com.ce.sdk.domain.checkIn.CheckInResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the CheckIn replies.
 */
public interface CheckInListener {

    void onCheckInSuccess (CheckInResponse checkInResponse);

    void onCheckInError (IncentivioException incentivioException);
}
