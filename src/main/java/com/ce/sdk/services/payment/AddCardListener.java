package com.ce.sdk.services.payment;

import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the AddCard replies.
 */
public interface AddCardListener {

    void onAddCardSuccess (Boolean isSuccess);

    void onAddCardError (IncentivioException incentivioException);
}
