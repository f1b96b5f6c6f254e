package com.ce.sdk.services.payment;

import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the DeleteCard replies.
 */
public interface DeleteCardListener {

    void onCardDeleteSuccess (Boolean isSuccess);

    void onCardDeleteError (IncentivioException incentivioException);
}
