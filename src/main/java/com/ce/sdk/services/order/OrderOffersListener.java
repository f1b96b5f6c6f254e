package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OrderOffers replies.
 */
public interface OrderOffersListener {

    void onGetOrderOffersSuccess (OrderOffersResponse orderOffersResponse);

    void onGetOrderOffersError (IncentivioException incentivioException);
}
