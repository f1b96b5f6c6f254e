/*
 * Removes an applied discount from an order by POSTing the parcelled remove request to the order's
 * removediscount endpoint, then reports the outcome as a local broadcast. The request object and
 * the order id come from the starting intent's extras, and the order id fills the {order_id}
 * template variable in the URL. On success the deserialized response body is put on the broadcast.
 * On failure is_error is set, with the server's code and message added when the caught exception
 * carries them.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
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

/**
 * Service to remove any applied offer.
 */

public class OrderOffersRemoveIntentService extends IntentService {
    private static final String TAG = OrderOffersRemoveIntentService.class.getSimpleName();
    /**
     * Callers must put the Parcelable remove request under this key; the order id travels
     * separately under the literal key "order_id".
     */
    public static final String EXTRA_GET_ORDER_OFFER_REMOVE_REQ_OBJ = "get_order_offer_remove_request_object";

    public OrderOffersRemoveIntentService() {
        super(OrderOffersRemoveIntentService.class.getSimpleName());

    }
    public OrderOffersRemoveIntentService(String name) {

        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG,"Order Offers remove service started");

        OrderOfferRemoveRequest orderOfferRemoveRequest =(OrderOfferRemoveRequest) intent.getParcelableExtra(EXTRA_GET_ORDER_OFFER_REMOVE_REQ_OBJ);

        String orderId = intent.getStringExtra("order_id");

        // The broadcast intent is created before the call so the success branch and both error
        // branches fill the same object; receivers register for this action.
        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_offers_remove");

        // {order_id} is a URI template variable that RestTemplate expands from urlParams at call
        // time, so order "42" gives .../orders/42/removediscount.
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/orders/{order_id}/removediscount";

        Log.d(TAG,"order offers remove url : "+url);
        RestTemplate restTemplate = null;
        try {
            restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            Map<String,String> urlParams = new HashMap<>();
            urlParams.put("order_id",orderId);
            HttpEntity<OrderOfferRemoveRequest> requestEntity = new HttpEntity<>(orderOfferRemoveRequest, requestHeaders);
            // postForEntity serializes the entity and maps the JSON reply to
            // OrderOfferRemoveResponse; the response extra is set only on this path, since a
            // thrown exception skips it.
            ResponseEntity<OrderOfferRemoveResponse> responseEntity = restTemplate.postForEntity(url, requestEntity, OrderOfferRemoveResponse.class,urlParams);


            Log.d(TAG, "Order Offers remove response entity : " + responseEntity);

            OrderOfferRemoveResponse groupResponse = responseEntity.getBody();
            Log.d(TAG, "Order Offers remove response : "+groupResponse);

            localIntent.putExtra("order_offer_remove_response", groupResponse);


        }catch (IncentivioRestClientException restEx) {
            // The specific exception is caught before Exception; in the other order the general
            // handler would take it and the server code and message would never reach the
            // broadcast.
            Log.d(TAG,"HttpStatus : "+restEx.getHttpStatusCode() + " incentivio code : " + restEx.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", restEx.getIncentivioCode());
            localIntent.putExtra("incentivio_message",restEx.getIncentivioMessage());
        }
        catch (Exception ex) {

            // String.valueOf turns a null message into the text "null" so logging cannot throw.
            Log.d(TAG,String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            localIntent.putExtra("is_error", true);
        }

        // Sent after the try in every case, so each handled intent produces exactly one broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }


}
