package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the NewOffers replies.
 */
public interface NewOffersListener {

    void onGetNewOffersSuccess (OffersResponse offersResponse);

    void onGetNewOffersError (IncentivioException incentivioException);
}
