/*
 * Requests the offers available for an order described by an OrderOfferRequest and broadcasts them
 * locally. The request is POSTed as the body to the base URL plus a fixed /orderoffers path, using
 * the template from getAuthRestTemplate. Success puts the OrderOffersResponse under
 * "order_offer_response". Errors follow the apply service: the server code and message for the
 * client exception, and only "is_error" otherwise.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderOffersIntentService extends IntentService {

    /**
     * Extra key for the Parcelable OrderOfferRequest that becomes the POST body.
     */
    public static final String EXTRA_GET_ORDER_OFFER_REQ_OBJ = "get_order_offer_request_object";
    private static final String TAG = OrderOffersIntentService.class.getSimpleName();

    public OrderOffersIntentService() {
        // Use the TAG to name the worker thread
        super(OrderOffersIntentService.class.getSimpleName());
    }

    /**
     * Alternative constructor that takes the worker thread name; the no-argument one uses the
     * class name.
     */
    public OrderOffersIntentService(final String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(final Intent workIntent) {
        OrderOfferRequest orderOfferRequest = workIntent.getParcelableExtra(EXTRA_GET_ORDER_OFFER_REQ_OBJ);
        Log.d(TAG, "&&&&&&&&&& Order Offers service started");
        final Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_offers");

        //Create Order Offers Response using the Order Offers URL
        final String orderOffersUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/orderoffers";
        Log.d(TAG, "order offers url : " + orderOffersUrl);

        // Template creation and the call share one try, so any failure along the way still ends in
        // a broadcast.
        try {

            //Create Rest Template for authenticated endpoints
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // Create request headers
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

            HttpEntity<OrderOfferRequest> entity = new HttpEntity<>(orderOfferRequest, headers);

            // Send the request as POST
            ResponseEntity<OrderOffersResponse> responseOrderOffersEntity = restTemplate.postForEntity(orderOffersUrl, entity, OrderOffersResponse.class, new HashMap<String, String>());
            Log.d(TAG, "Order Offers response entity : " + responseOrderOffersEntity);

            // Get the response
            OrderOffersResponse orderOffersResponse = responseOrderOffersEntity.getBody();
            Log.d(TAG, "Order Offers response : " + orderOffersResponse);
            // Receivers read the offers under "order_offer_response"; this key has no constant, so
            // it must match exactly.
            localIntent.putExtra("order_offer_response", orderOffersResponse);
        } catch (IncentivioRestClientException incentivioRestClientException) {
            Log.d(TAG, "HttpStatus : " + incentivioRestClientException.getHttpStatusCode() + " incentivio code : " + incentivioRestClientException.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
            localIntent.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
        } catch (Exception e) {
            // Only "is_error" is set here, so the code and message extras are absent for this kind
            // of failure.
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            localIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }
}
