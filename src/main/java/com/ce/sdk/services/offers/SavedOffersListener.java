package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the SavedOffers replies.
 */
public interface SavedOffersListener {

    void onGetSavedOffersSuccess (OffersResponse offersResponse);

    void onGetSavedOffersError (IncentivioException incentivioException);
}
