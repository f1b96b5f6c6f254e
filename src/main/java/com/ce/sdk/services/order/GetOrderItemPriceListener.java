package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the GetOrderItemPrice replies.
 */
public interface GetOrderItemPriceListener {

    void onGetOrderItemPriceSuccess (OrderTotal orderTotal);

    void onGetOrderItemPriceError (IncentivioException incentivioException);
}
