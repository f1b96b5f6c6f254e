/*
 * Callback pair for redeeming a distributed offer: success receives an OfferStatusUpdateResponse,
 * and error receives an IncentivioException instead.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the DistributedOfferRedeem replies.
 */
public interface DistributedOfferRedeemListener {

    void onDistributedOfferRedeemServiceSuccess (OfferStatusUpdateResponse offerStatusUpdateResponse);

    void onDistributedOfferRedeemServiceError (IncentivioException incentivioException);
}
