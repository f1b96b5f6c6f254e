/*
 * Callback pair for activity-based offers: success receives the ActivityBasedOffersResponse, and
 * error receives an IncentivioException instead.
 */
package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.ActivityBasedOffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the ActivityBasedOffers replies.
 */
public interface ActivityBasedOffersListener {

    void onActivityBasedOffersServiceSuccess (ActivityBasedOffersResponse activityBasedOffersResponse);

    void onActivityBasedOffersServiceError (IncentivioException incentivioException);
}
