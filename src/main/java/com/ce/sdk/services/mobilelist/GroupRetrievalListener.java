package com.ce.sdk.services.mobilelist;

import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the GroupRetrieval replies.
 */
public interface GroupRetrievalListener {

    void onSuccess (GroupResponse groupResponse);

    void onError (IncentivioException incentivioException);
}
