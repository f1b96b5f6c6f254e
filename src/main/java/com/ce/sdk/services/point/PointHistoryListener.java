package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the PointHistory replies.
 */
public interface PointHistoryListener {

    void onPointHistoryServiceSuccess (PointHistoryResponse pointHistoryResponse);

    void onPointHistoryServiceError (IncentivioException incentivioException);
}
