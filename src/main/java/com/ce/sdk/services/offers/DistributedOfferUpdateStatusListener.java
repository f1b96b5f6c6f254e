/*
 * Callback pair for a distributed offer's status update: success receives an
 * OfferStatusUpdateResponse, and error receives an IncentivioException instead.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the DistributedOfferUpdateStatus replies.
 */
public interface DistributedOfferUpdateStatusListener {

    void onDistributedOfferUpdateStatusSuccess (OfferStatusUpdateResponse offerStatusUpdateResponse);

    void onDistributedOfferUpdateStatusError (IncentivioException incentivioException);
}
