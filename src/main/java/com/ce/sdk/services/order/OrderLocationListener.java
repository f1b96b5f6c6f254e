package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OrderLocation replies.
 */
public interface OrderLocationListener {

    void onOrderLocationSuccess (StoresResponse storesResponse);

    void onOrderLocationError (IncentivioException incentivioException);
}
