/*
 * Callback pair for marking an offer deleted: success receives an OfferStatusUpdateResponse, and
 * error receives an IncentivioException instead.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OfferDeleteStatusUpdate replies.
 */
public interface OfferDeleteStatusUpdateListener {

    void onOfferDeleteStatusUpdateSuccess (OfferStatusUpdateResponse offerStatusUpdateResponse);

    void onOfferDeleteStatusUpdateError (IncentivioException incentivioException);
}
