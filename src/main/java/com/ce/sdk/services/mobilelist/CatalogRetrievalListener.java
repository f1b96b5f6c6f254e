package com.ce.sdk.services.mobilelist;

import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the CatalogRetrieval replies.
 */
public interface CatalogRetrievalListener {

    void onSuccess (CatalogResponse[] catalogResponse);

    void onError (IncentivioException incentivioException);
}
