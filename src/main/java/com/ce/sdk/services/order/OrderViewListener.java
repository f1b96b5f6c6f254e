package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OrderView replies.
 */
public interface OrderViewListener {

    void onOrderViewSuccess (Order order);

    void onOrderViewError (IncentivioException incentivioException);
}
