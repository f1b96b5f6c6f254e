package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.AppMessagesResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the AppMessages replies.
 */
public interface AppMessagesListener {

    void onAppMessagesServiceSuccess (AppMessagesResponse appMessagesResponse);

    void onAppMessagesServiceError (IncentivioException incentivioException);
}
