package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the ReadMessageRetrieve replies.
 */
public interface ReadMessageRetrieveListener {

    void onSuccessReadMessages (MessageResponse messageResponse);

    void onErrorReadMessagesLoading (IncentivioException incentivioException);
}
