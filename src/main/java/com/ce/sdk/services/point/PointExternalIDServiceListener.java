/*
 * Two callbacks, a PointExternalIDResponse on success or an IncentivioException on failure; every
 * implementer must provide both.
 */
package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the PointExternalIDService replies.
 */
public interface PointExternalIDServiceListener {

    void onPointExternalIDServiceSuccess (PointExternalIDResponse pointExternalIDResponse);

    void onPointExternalIDServiceError (IncentivioException incentivioException);
}
