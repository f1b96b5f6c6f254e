package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageStatusUpdateResponse;

/**
 * Notifies the client application of the MessageStatusUpdate replies.
 */
public interface MessageStatusUpdateListener {

    void onSuccessStatusUpdate (MessageStatusUpdateResponse messageStatusUpdateResponse);
}
