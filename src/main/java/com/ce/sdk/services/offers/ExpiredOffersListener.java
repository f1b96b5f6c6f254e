package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the ExpiredOffers replies.
 */
public interface ExpiredOffersListener {

    void onGetExpiredOffersSuccess (OffersResponse offersResponse);

    void onGetExpiredOffersError (IncentivioException incentivioException);
}
