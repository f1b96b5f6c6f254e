/* Stand-in for Google Play services' ConnectionResult. */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        // Always false in this stub; the real class reports whether a resolution exists.
        return false;
    }

    public String getErrorMessage() {
        return errorCode == SERVICE_MISSING ? "Google Play services are missing" : "error " + errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + getErrorMessage() + "}";
    }
}
