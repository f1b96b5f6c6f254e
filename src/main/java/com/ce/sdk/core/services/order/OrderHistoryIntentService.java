/*
 * Fetches order history with the template from getAuthRestTemplate and broadcasts it locally. An
 * optional Paging extra adds count and page query values; without it the plain history path is
 * requested. The result goes under "response". Failures set "is_error" with the server code and
 * message, or with "exception" and "exception_code" texts.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderHistoryIntentService extends IntentService {

    /**
     * Extra key for an optional Parcelable Paging; if it is absent or null, no paging parameters
     * are sent.
     */
    public static final String PAGING_DATA_KEY = "paging";

    public OrderHistoryIntentService() {
        super(OrderHistoryIntentService.class.getSimpleName());
    }


    @Override
    protected void onHandleIntent(final Intent workIntent) {

        final Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.order.history");

        // History uses the template from getAuthRestTemplate, while the location and availability
        // services use getRestTemplateForUnAuthEndPoints.
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        String subUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName();
        Paging paging = null;
        // This map stays empty when no paging is given, which fits the URL variant that has no
        // placeholders.
        Map<String, String> urlParameters = new HashMap<>(0);

        if (workIntent.getExtras() != null) {
            if (workIntent.getExtras().containsKey(PAGING_DATA_KEY)) {
                paging = workIntent.getExtras().getParcelable(PAGING_DATA_KEY);
            }
        }

        if (paging != null) {
            // A count of 10 and a current page of 2 expand this to
            // /orders-history?count=10&page=2.
            subUrl += "/orders-history?count={count}&page={page}";
            urlParameters.put("count", String.valueOf(paging.getCount()));
            urlParameters.put("page", String.valueOf(paging.getCurrentPage()));
        } else {
            subUrl += "/orders-history?*";
        }

        try {
            // Send the request as GET
            ResponseEntity<OrderHistoryResponse> responseOrderHistoryResponse =
                    restTemplate.getForEntity(subUrl, OrderHistoryResponse.class, urlParameters);

            Log.d(OrderHistoryIntentService.class.getSimpleName(), responseOrderHistoryResponse.toString());
            OrderHistoryResponse orderHistoryResponse = responseOrderHistoryResponse.getBody();
            localIntent.putExtra("response", orderHistoryResponse);

        } catch (IncentivioRestClientException incentivioRestClientException) {
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
            localIntent.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
        } catch (Exception exception) {
            // As in the availability service, a general failure is reported under "exception" and
            // "exception_code".
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("exception", exception.getMessage());
            localIntent.putExtra("exception_code", exception.getLocalizedMessage());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }
}
