/*
 * Callback pair for activity-based messages: success receives the ActivityBasedMessagesResponse,
 * and error receives an IncentivioException instead.
 */
package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.ActivityBasedMessagesResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the ActivityBasedMessages replies.
 */
public interface ActivityBasedMessagesListener {

    void onActivityBasedMessagesServiceSuccess (ActivityBasedMessagesResponse activityBasedMessagesResponse);

    void onActivityBasedMessagesServiceError (IncentivioException incentivioException);
}
