package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the OrderLocationDetail replies.
 */
public interface OrderLocationDetailListener {

    void onOrderLocationDetailSuccess (Store store);

    void onOrderLocationDetailError (IncentivioException incentivioException);
}
