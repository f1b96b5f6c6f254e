package com.ce.sdk.services.order;

import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OrderUpdate replies.
 */
public interface OrderUpdateListener {

    void onOrderUpdateSuccess ();

    void onOrderUpdateError (IncentivioException incentivioException);
}
