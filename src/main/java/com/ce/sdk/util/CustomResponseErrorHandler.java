/*
 * Turns failed HTTP responses into IncentivioRestClientException. DefaultResponseErrorHandler
 * decides what counts as an error, and handleError takes the code and message from the incentivio
 * headers or, failing that, from WWW-Authenticate.
 */
package com.ce.sdk.util;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;

public class CustomResponseErrorHandler implements ResponseErrorHandler {
    private ResponseErrorHandler responseErrorHandler = new DefaultResponseErrorHandler();

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        return responseErrorHandler.hasError(response);
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        HttpHeaders headers = response.getHeaders();
        // The incentivio-code header wins whenever it has a value; the WWW-Authenticate branch is
        // reached only when it is absent or valueless.
        if (headers.containsKey("incentivio-code") && headers.getFirst("incentivio-code") != null) {
            throw new IncentivioRestClientException(response.getStatusCode(), headers.getFirst("incentivio-code"), headers.getFirst("incentivio-message"));
        } else {
        	 if(headers.containsKey("WWW-Authenticate")) {
                 // For example, Bearer error="invalid_token", error_description="expired" yields
                 // invalid_token and expired; position, not key name, decides which part is which.
                 String[] commaSplitHeader = headers.getFirst("WWW-Authenticate").split(",");
                 String error = headerPartValue(commaSplitHeader, 0);
                 String errorDesc = headerPartValue(commaSplitHeader, 1);
                 throw new IncentivioRestClientException(response.getStatusCode(), error, errorDesc);
             } else {
                 // The code passed here is always null, since the first branch was not taken.
                 throw new IncentivioRestClientException(response.getStatusCode(), headers.getFirst("incentivio-code"), headers.getFirst("incentivio-message"));
             }
        }
    }

    /**
     * Returns the second "="-separated piece of parts[index] with one leading and one trailing
     * double quote stripped, or null when the index is out of range or the part has no "=".
     */
    private static String headerPartValue(String[] parts, int index) {
        if (index >= parts.length) {
            return null;
        }
        String[] keyValue = parts[index].split("=");
        return keyValue.length > 1 ? keyValue[1].replaceAll("^\"|\"$", "") : null;
    }
}
