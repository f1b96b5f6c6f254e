package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OrderOfferRemove replies.
 */
public interface OrderOfferRemoveListener {

    void onOrderOfferRemoveSuccess (OrderOfferRemoveResponse orderOfferRemoveResponse);

    void onOrderOfferRemoveError (IncentivioException incentivioException);
}
