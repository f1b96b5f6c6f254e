package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OrderCreation replies.
 */
public interface OrderCreationListener {

    void onOrderCreationSuccess (CreateOrderResponse createOrderResponse);

    void onOrderCreationError (IncentivioException incentivioException);
}
