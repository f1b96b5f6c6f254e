package com.ce.android.base.app.util.payment.heartland;

/**
 * The Heartland token service's answer: a single-use token, or the error that refused the card.
 */
public class HpsToken {

    private String tokenValue;
    private HpsError error;

    public HpsToken(String tokenValue, HpsError error) {
        this.tokenValue = tokenValue;
        this.error = error;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    /**
     * @return null when a token was issued.
     */
    public HpsError getError() {
        return error;
    }

    public static class HpsError {

        private String message;

        public HpsError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
