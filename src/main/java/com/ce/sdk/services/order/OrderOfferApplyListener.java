package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OrderOfferApply replies.
 */
public interface OrderOfferApplyListener {

    void onGetOrderOfferApplySuccess (OrderOfferApplyResponse orderOfferApplyResponse);

    void onGetOrderOfferApplyError (IncentivioException incentivioException);
}
