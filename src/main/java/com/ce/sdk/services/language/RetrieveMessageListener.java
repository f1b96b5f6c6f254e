package com.ce.sdk.services.language;

import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the RetrieveMessage replies.
 */
public interface RetrieveMessageListener {

    void onMessageRetrieveSuccess ();

    void onMessageRetrieveError (IncentivioException incentivioException);
}
