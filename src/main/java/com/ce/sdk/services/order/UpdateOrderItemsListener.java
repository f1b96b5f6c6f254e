package com.ce.sdk.services.order;

import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the UpdateOrderItems replies.
 */
public interface UpdateOrderItemsListener {

    void onOrderItemsUpdateSuccess ();

    void onOrderUpdateError (IncentivioException incentivioException);
}
