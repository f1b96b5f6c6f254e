package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the AddOrderItem replies.
 */
public interface AddOrderItemListener {

    void onOrderItemAddSuccess (AddOrderItemResponse addOrderItemResponse);

    void onOrderItemAddError (IncentivioException incentivioException);
}
