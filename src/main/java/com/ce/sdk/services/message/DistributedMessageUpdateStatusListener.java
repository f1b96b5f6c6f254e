/*
 * Callback pair for a distributed message's status update: success receives a
 * MessageStatusUpdateResponse, and error receives an IncentivioException instead.
 */
package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the DistributedMessageUpdateStatus replies.
 */
public interface DistributedMessageUpdateStatusListener {

    void onDistributedMessageUpdateStatusSuccess (MessageStatusUpdateResponse messageStatusUpdateResponse);

    void onDistributedMessageUpdateStatusError (IncentivioException incentivioException);
}
