/*
 * Callback pair for activity-based content: success receives the ActivityBasedContentResponse, and
 * error receives an IncentivioException instead.
 */
package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the ActivityBasedContent replies.
 */
public interface ActivityBasedContentListener {

    void onActivityBasedContentServiceSuccess (ActivityBasedContentResponse activityBasedContentResponse);

    void onActivityBasedContentServiceError (IncentivioException incentivioException);
}
