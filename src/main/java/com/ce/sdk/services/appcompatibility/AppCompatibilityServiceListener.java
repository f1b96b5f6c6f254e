/*
 * Callback pair for the app-compatibility check: success receives the AppCompatibilityResponse,
 * and error receives an IncentivioException instead.
 */
package com.ce.sdk.services.appcompatibility;

import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the AppCompatibilityService replies.
 */
public interface AppCompatibilityServiceListener {

    void onAppCompatibilityServiceSuccess (AppCompatibilityResponse appCompatibilityResponse);

    void onAppCompatibilityServiceError (IncentivioException incentivioException);
}
