/*
 * Posts an order item price request for one order and reports the resulting order total back
 * through a local broadcast. The caller puts the Parcelable request and the order id String in the
 * start intent. onHandleIntent runs on the IntentService worker thread, builds the URL from the
 * shared SDKContext base URL and API name, and sends the request. It ends by broadcasting either
 * the OrderTotal or error extras. Receivers register for BROADCAST_ACTION_GET_ORDER_ITEM_PRICE and
 * should check "is_error" before reading the response extra.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * GetOrderItemPriceIntentService uses IntentService to connect to the network and fetch order item prices. This service broadcasts orderitemprice response data.
 * <p/>
 * Start this service with the order item price request and the order id; the resulting order total
 * is broadcast after the service completes the call.
 */
public class GetOrderItemPriceIntentService extends IntentService {

    /**
     * URL for getting orderitemprice from Incentivio
     */
    public static final String GET_ORDER_ITEM_PRICE_URL = "/orders/{order_id}/orderitemprice";
    /**
     * Get Order Item Price Response Key
     */
    public static final String EXTRA_GET_ORDER_ITEM_PRICE_RESPONSE_KEY = "get_order_item_price_response_object";
    /**
     * Extra key under which the caller supplies the Parcelable order item request that becomes the
     * POST body.
     */
    public static final String EXTRA_GET_ORDER_ITEM_PRICE_REQ_OBJ = "get_order_item_price_request_object";
    /**
     * Extra key for the order id String that fills the {order_id} placeholder of
     * GET_ORDER_ITEM_PRICE_URL.
     */
    public static final String EXTRA_GET_ORDER_ID_REQ_OBJ = "get_order_id_request_object";
    /**
     * Broadcast Identifier
     */
    public static final String BROADCAST_ACTION_GET_ORDER_ITEM_PRICE = "com.incentivio.sdk.core.order.get_order_item_price";
    private static final String TAG = GetOrderItemPriceIntentService.class.getSimpleName();

    public GetOrderItemPriceIntentService() {
        // Use the TAG to name the worker thread
        super(GetOrderItemPriceIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        Log.v(TAG, "Stores Intent Service Started");

        // Broadcast intent carrying the result
        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_GET_ORDER_ITEM_PRICE);

        // Both inputs are read before any network work, so a missing value can be answered with an
        // error broadcast instead of a call.
        AddOrderItemRequest getorderitempricerequest = workIntent.getParcelableExtra(EXTRA_GET_ORDER_ITEM_PRICE_REQ_OBJ);
        String orderId = workIntent.getExtras().getString(EXTRA_GET_ORDER_ID_REQ_OBJ);

        // Both values are required, since the request is the body and the id is part of the path;
        // if either is null, the "Empty Request." error is broadcast instead.
        if (getorderitempricerequest != null && orderId != null) {


            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();


            // The URL still holds its {order_id} placeholder here; RestTemplate expands it from
            // urlParameters during exchange, so an id of "123" gives
            // .../orders/123/orderitemprice.
            String subUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + GET_ORDER_ITEM_PRICE_URL;

            try {
                // Create request headers
                HttpHeaders headers = new HttpHeaders();
                // Asks for JSON so the response body can be converted into an OrderTotal.
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

                // Create the request entity with the request body
                HttpEntity<AddOrderItemRequest> entity = new HttpEntity<AddOrderItemRequest>(getorderitempricerequest,
                        headers);

                // URL parameters
                Map<String, String> urlParameters = new HashMap<>();
                // The key must match the placeholder name in GET_ORDER_ITEM_PRICE_URL, or
                // expansion fails and the generic error branch runs.
                urlParameters.put("order_id", orderId);

                // Send the request as POST
                ResponseEntity<OrderTotal> responseGetOrderpriceEntity = restTemplate.exchange(subUrl,
                        HttpMethod.POST, entity, OrderTotal.class, urlParameters);
                Log.d(TAG, "Get order item price response entity : " + responseGetOrderpriceEntity);
                // Update as status code is success
                OrderTotal getOrderOrderItemPriceResponse = responseGetOrderpriceEntity.getBody();
                Log.d(TAG, "Get order item price response : " + getOrderOrderItemPriceResponse);
                // On success only the OrderTotal is attached and "is_error" is never set, so
                // getBooleanExtra with a false default reads false.
                broadcastIntent.putExtra(GetOrderItemPriceIntentService.EXTRA_GET_ORDER_ITEM_PRICE_RESPONSE_KEY, getOrderOrderItemPriceResponse);
            } catch (IncentivioRestClientException incentivioRestClientException) {
                // The client exception carries the server's own error code and message, and both
                // are forwarded so receivers can show them or branch on them.
                Log.d(TAG, "HttpStatus : " + incentivioRestClientException.getHttpStatusCode() + " incentivio code : " + incentivioRestClientException.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
            } catch (Exception e) {
                // Any other failure, such as a network or conversion error, is reported with a
                // fixed code text and the exception message, which may be null.
                Log.d(TAG, String.valueOf(e.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "Stores Request is Empty");
        }

        // Reached from every branch above, so a waiting receiver gets one answer per handled
        // intent; the broadcast stays inside the app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
