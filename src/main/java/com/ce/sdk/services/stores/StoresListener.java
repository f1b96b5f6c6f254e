package com.ce.sdk.services.stores;

import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the Stores replies.
 */
public interface StoresListener {

    void onStoreServiceSuccess (StoresResponse storesResponse);

    void onStoreServiceError (IncentivioException incentivioException);
}
