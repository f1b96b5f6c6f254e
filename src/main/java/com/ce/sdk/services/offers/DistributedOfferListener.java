/*
 * Callback pair for distributed offers: success receives the DistributedOfferResponse, and error
 * receives an IncentivioException instead.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the DistributedOffer replies.
 */
public interface DistributedOfferListener {

    void onDistributedOfferServiceSuccess (DistributedOfferResponse distributedOfferResponse);

    void onDistributedOfferServiceError (IncentivioException incentivioException);
}
