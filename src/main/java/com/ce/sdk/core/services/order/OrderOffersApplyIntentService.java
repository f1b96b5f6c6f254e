/*
 * Applies offers as a discount to an existing order and broadcasts the server's response. The
 * caller supplies an OrderOfferApplyRequest extra and an "order_id" String. The service POSTs to
 * /orders/{order_id}/applydiscount with the template from getAuthRestTemplate. The URL is built
 * from the base URL plus a fixed API path, not the SDKContext API name that the location services
 * use. Success goes under "order_offer_apply_response"; failures set "is_error", with a server
 * code and message only when the client exception is caught.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderOffersApplyIntentService extends IntentService {

    /**
     * Extra key for the Parcelable request that is posted as the body.
     */
    public static final String EXTRA_GET_ORDER_OFFER_APPLY_REQ_OBJ = "get_order_offer_apply_request_object";
    private static final String TAG = OrderOffersApplyIntentService.class.getSimpleName();

    public OrderOffersApplyIntentService() {
        // Use the TAG to name the worker thread
        super(OrderOffersApplyIntentService.class.getSimpleName());
    }

    /**
     * Alternative constructor that takes the worker thread name; the no-argument one uses the
     * class name.
     */
    public OrderOffersApplyIntentService(final String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(final Intent workIntent) {
        Log.d(TAG, "Order Offers apply service started");

        OrderOfferApplyRequest orderOfferApplyRequest = workIntent.getParcelableExtra(EXTRA_GET_ORDER_OFFER_APPLY_REQ_OBJ);
        // Read under the literal key "order_id", which has no constant, so senders must use that
        // exact string.
        String orderId = workIntent.getStringExtra("order_id");
        // Broadcast intent carrying the result
        final Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_offers_apply");

        //Create Order Offers Apply Response using the Order Offers Apply URL
        final String orderOffersApplyUrl = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/orders/{order_id}/applydiscount";
        Log.d(TAG, "order offers apply url : " + orderOffersApplyUrl);

        // The template is created inside the try, so a failure to build it is also reported as an
        // error broadcast.
        try {

            //Create Rest Template for authenticated endpoints
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // Create request headers
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

            Map<String, String> urlParameters = new HashMap<>();
            // Expands {order_id} in the path, so an id of "123" posts to
            // .../orders/123/applydiscount.
            urlParameters.put("order_id", orderId);
            HttpEntity<OrderOfferApplyRequest> entity = new HttpEntity<>(orderOfferApplyRequest, headers);

            // Send the request as POST
            ResponseEntity<OrderOfferApplyResponse> responseOrderOffersApplyEntity = restTemplate.postForEntity(orderOffersApplyUrl, entity, OrderOfferApplyResponse.class, urlParameters);
            Log.d(TAG, "Order Offers apply response entity : " + responseOrderOffersApplyEntity);

            // Get the response
            OrderOfferApplyResponse orderOfferApplyResponse = responseOrderOffersApplyEntity.getBody();
            Log.d(TAG, "Order Offers apply response : " + orderOfferApplyResponse);
            localIntent.putExtra("order_offer_apply_response", orderOfferApplyResponse);
        } catch (IncentivioRestClientException incentivioRestClientException) {
            Log.d(TAG, "HttpStatus : " + incentivioRestClientException.getHttpStatusCode() + " incentivio code : " + incentivioRestClientException.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
            localIntent.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
        } catch (Exception e) {
            // A generic failure sets only "is_error", with no code or message, so receivers must
            // handle those extras being absent.
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            localIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }
}
