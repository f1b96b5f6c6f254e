package com.ce.sdk.services.order;

import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the DeleteOrder replies.
 */
public interface DeleteOrderListener {

    void onOrderDeletionSuccess ();

    void onOrderDeletionError (IncentivioException incentivioException);
}
