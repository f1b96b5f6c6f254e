package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the DeleteOrderItem replies.
 */
public interface DeleteOrderItemListener {

    void onOrderItemDeletionSuccess (DeleteOrderItemResponse deleteOrderItemResponse);

    void onOrderIntemDelettionError (IncentivioException incentivioException);
}
