package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the AppOffers replies.
 */
public interface AppOffersListener {

    void onAppOffersServiceSuccess (AppOffersResponse appOffersResponse);

    void onAppOffersServiceError (IncentivioException incentivioException);
}
