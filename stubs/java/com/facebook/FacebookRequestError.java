/* Stand-in for the Facebook Android SDK's FacebookRequestError. */
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Message only; the SDK also prints codes.
        return "FacebookRequestError{" + errorMessage + "}";
    }
}
