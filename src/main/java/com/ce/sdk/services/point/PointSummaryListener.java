package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the PointSummary replies.
 */
public interface PointSummaryListener {

    void pointSummarySuccess (PointSummaryResponse pointSummaryResponse);

    void pointSummaryError (IncentivioException incentivioException);
}
