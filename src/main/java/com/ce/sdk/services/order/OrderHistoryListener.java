package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OrderHistory replies.
 */
public interface OrderHistoryListener {

    void onGetOrderHistorySuccess (OrderHistoryResponse orderHistoryResponse);

    void onGetOrderHistoryError (IncentivioException incentivioException);
}
