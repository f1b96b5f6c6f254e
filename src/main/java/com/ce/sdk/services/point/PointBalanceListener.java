package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the PointBalance replies.
 */
public interface PointBalanceListener {

    void onPointBalanceServiceSuccess (PointBalanceResponse pointBalanceResponse);

    void onPointBalanceServiceError (IncentivioException incentivioException);
}
