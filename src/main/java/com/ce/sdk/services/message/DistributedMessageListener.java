/*
 * Callback pair for distributed messages: success receives the DistributedMessageResponse, and
 * error receives an IncentivioException instead.
 */
package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the DistributedMessage replies.
 */
public interface DistributedMessageListener {

    void onDistributedMessageServiceSuccess (DistributedMessageResponse distributedMessageResponse);

    void onDistributedMessageServiceError (IncentivioException incentivioException);
}
