/*
 * Callback pair for marking an offer saved: success receives an OfferStatusUpdateResponse, and
 * error receives an IncentivioException instead.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OfferSaveStatusUpdate replies.
 */
public interface OfferSaveStatusUpdateListener {

    void onOfferSaveStatusUpdateSuccess (OfferStatusUpdateResponse offerStatusUpdateResponse);

    void onOfferSaveStatusUpdateError (IncentivioException incentivioException);
}
