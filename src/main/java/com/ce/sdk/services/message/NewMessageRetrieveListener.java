package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the NewMessageRetrieve replies.
 */
public interface NewMessageRetrieveListener {

    void onSuccessNewMessages (MessageResponse messageResponse);

    void onErrorNewMessagesLoading (IncentivioException incentivioException);
}
