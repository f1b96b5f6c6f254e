package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the MessageDetailRetrieve replies.
 */
public interface MessageDetailRetrieveListener {

    void onMessageDetailSuccess (MessageDetailResponse messageDetailResponse);

    void onMessageDetailError (IncentivioException incentivioException);
}
