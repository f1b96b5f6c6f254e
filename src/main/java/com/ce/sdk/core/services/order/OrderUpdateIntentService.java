/*
 * Sends a partial update of an order as an HTTP PATCH and broadcasts whether it succeeded.
 * itemListToJsonConvert builds the request body as a JSON array of op/path/value objects from the
 * request's update items. The order id is appended directly to the orders URL rather than
 * templated. Success is judged from a response header, not the body: is_error is false only when
 * the first value of the code header equals SUCCESS. Exceptions from the call set is_error true on
 * the same broadcast.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderUpdateItem;
import com.ce.sdk.domain.order.OrderUpdateRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Order Update IntentService
 */
public class OrderUpdateIntentService extends IntentService {

    private static final String TAG = OrderUpdateIntentService.class.getSimpleName();

    public static final String EXTRA_GET_ORDER_UPDATE_DATA = "get_order_update_request_data";
    public static final String EXTRA_GET_ORDER_UPDATE_ORDER_ID = "order_id";

    public OrderUpdateIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // If this extra is absent the value is null, and the getOrderUpdateItems call inside the
        // try then throws, ending in the generic error broadcast.
        OrderUpdateRequest orderUpdateRequest =(OrderUpdateRequest) intent.getParcelableExtra(EXTRA_GET_ORDER_UPDATE_DATA);
        String orderId = intent.getStringExtra(EXTRA_GET_ORDER_UPDATE_ORDER_ID);

        Log.d(TAG,"&&&&&&&&&& Order Update service started");

        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_update");

        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/orders";
        // Plain concatenation, so an id of "42" gives .../orders/42.
        url = url +"/"+orderId;

        Log.d(TAG,"order update url : "+url);
        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders requestHeaders = new HttpHeaders();
            // JSON is declared explicitly because the body is passed as a String, which Spring's
            // string converter would otherwise send as text/plain.
            requestHeaders.setContentType(MediaType.APPLICATION_JSON);

            // The array is sent as text. For one item it looks like
            // [{"op":"replace","path":"/qty","value":2}]. The reply is read as a raw String
            // because only its headers are inspected.
            ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.PATCH, new HttpEntity<>(itemListToJsonConvert(orderUpdateRequest.getOrderUpdateItems()).toString(), requestHeaders),String.class);

            Log.d(TAG, "Order Offers response entity : " + responseEntity);

            // get returns null when the header is missing, so that is checked first; only the
            // first value is compared, case-sensitively.
            if(responseEntity.getHeaders().get("incentivio-code") != null &&
                    responseEntity.getHeaders().get("incentivio-code").get(0).equals("SUCCESS")){
                //send response boolean
                localIntent.putExtra("is_error", false);
            }else{
                localIntent.putExtra("is_error", true);
            }

        }catch (IncentivioRestClientException restEx) {
            // The server code and message from the exception are copied to the broadcast; the
            // general catch below sets only is_error.
            Log.d(TAG,"HttpStatus : "+restEx.getHttpStatusCode() + " incentivio code : " + restEx.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", restEx.getIncentivioCode());
            localIntent.putExtra("incentivio_message",restEx.getIncentivioMessage());
        }  catch (Exception ex) {

            Log.d(TAG,String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            localIntent.putExtra("is_error", true);
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }

    /**
     * Builds one JSON object per item, in list order, so two items give a two-element array. A
     * JSONException stops the loop, and the objects added so far are still returned. A null list
     * throws to the caller.
     */
    public JSONArray itemListToJsonConvert(List<OrderUpdateItem> listItems){

        JSONArray jArray = new JSONArray();

        try {
            for(int i = 0 ; i < listItems.size()  ; i++){
                JSONObject jGroup = new JSONObject();
                jGroup.put("op",listItems.get(i).getOp());
                jGroup.put("path",listItems.get(i).getPath());
                // org.json's put removes the key when the value is null, so an item with a null
                // value yields an object with no "value" entry.
                jGroup.put("value",listItems.get(i).getValue());
                jArray.put(jGroup);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;

    }
}
