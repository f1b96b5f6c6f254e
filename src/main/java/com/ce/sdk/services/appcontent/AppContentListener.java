package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the AppContent replies.
 */
public interface AppContentListener {

    void onAppContentServiceSuccess (AppContentResponse appContentResponse);

    void onAppContentServiceError (IncentivioException incentivioException);
}
