package com.ce.android.base.app.model;

/**
 * Outcome of a REST call made by the app itself: the reply body, or the message of the error
 * that stopped the call.
 */
public class ResponsePayload<T> {

    private final T response;
    private final String errorMessage;

    public ResponsePayload(T response, String errorMessage) {
        this.response = response;
        this.errorMessage = errorMessage;
    }

    public T getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
