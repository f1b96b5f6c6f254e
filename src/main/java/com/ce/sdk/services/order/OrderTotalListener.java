package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OrderTotal replies.
 */
public interface OrderTotalListener {

    void onOrderTotalSuccess (OrderTotal orderTotal);

    void onOrderTotalError (IncentivioException incentivioException);
}
