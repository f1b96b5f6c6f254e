package com.ce.sdk.util;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestClientException;

/**
 * Thrown by CustomResponseErrorHandler for an error reply: the HTTP status with the server's
 * incentivio-code and incentivio-message. Unchecked, so RestTemplate passes it on unwrapped.
 */
public class IncentivioRestClientException extends RestClientException {

    private final HttpStatus httpStatusCode;
    private final String incentivioCode;
    private final String incentivioMessage;

    public IncentivioRestClientException (HttpStatus httpStatusCode, String incentivioCode, String incentivioMessage) {
        super(httpStatusCode + " " + incentivioCode + ": " + incentivioMessage);
        this.httpStatusCode = httpStatusCode;
        this.incentivioCode = incentivioCode;
        this.incentivioMessage = incentivioMessage;
    }

    public HttpStatus getHttpStatusCode () {
        return httpStatusCode;
    }

    public String getIncentivioCode () {
        return incentivioCode;
    }

    public String getIncentivioMessage () {
        return incentivioMessage;
    }
}
