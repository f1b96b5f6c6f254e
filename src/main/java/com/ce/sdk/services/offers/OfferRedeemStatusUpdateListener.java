/*
 * Callback pair for marking an offer redeemed: success receives an OfferStatusUpdateResponse, and
 * error receives an IncentivioException instead.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OfferRedeemStatusUpdate replies.
 */
public interface OfferRedeemStatusUpdateListener {

    void onOfferRedeemStatusUpdateSuccess (OfferStatusUpdateResponse offerStatusUpdateResponse);

    void onOfferRedeemStatusUpdateError (IncentivioException incentivioException);
}
