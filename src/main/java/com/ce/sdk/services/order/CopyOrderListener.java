package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the CopyOrder replies.
 */
public interface CopyOrderListener {

    void onCopyOrderRequestServiceSuccess (Order order);

    void onCopyOrderRequestServiceError (IncentivioException incentivioException);
}
