/*
 * Adds one item to an existing order with a PUT to that order's items endpoint, then broadcasts
 * the result locally. The caller must supply both an order id and a parcelable item under the
 * public key constants. Without either, no request is made and a bad-request error built from
 * string resources is broadcast instead. The call uses the REST template for unauthenticated
 * endpoints and passes the context's language code as a query parameter. Success carries the
 * parsed AddOrderItemResponse under response. Failures carry is_error plus either the service's
 * code and message or the exception's messages.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AddOrderItemIntentService extends IntentService{

	private static final String TAG = AddOrderItemIntentService.class.getSimpleName();
	public static final String ITEM_DATA_KEY = "item";
	/**
	 * This key is used both as the extra name and as the {order_id} URL template variable, so
	 * changing it changes both.
	 */
	public static final String ORDER_ID_DATA_KEY = "order_id";

	public AddOrderItemIntentService() {
		super(AddOrderItemIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AddOrderItemRequest item;
		String orderID;

		Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.order.add_item");
		Log.v(TAG, "Add order item Service Started");

		// getExtras is null when the intent has no extras at all. containsKey checks only that a
		// key is present, so a key mapped to null still passes.
		if(intent.getExtras()==null || !intent.getExtras().containsKey(ORDER_ID_DATA_KEY) || !intent.getExtras().containsKey(ITEM_DATA_KEY)){
			// Missing order id or item data: report a bad request
			localIntent.putExtra("is_error",true);
			localIntent.putExtra("exception",this.getString(R.string.bad_request_error_message));
			localIntent.putExtra("exception_code",this.getString(R.string.bad_request_localized_error_message));
		}else{

			item = intent.getExtras().getParcelable(ITEM_DATA_KEY);
			orderID = intent.getExtras().getString(ORDER_ID_DATA_KEY);

			// Creating Rest Template
			RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

			// The map keys must match the {order_id} and {languageCode} placeholders in the URL
			// below.
			Map<String, String> urlParams = new HashMap<String, String>();
			urlParams.put(ORDER_ID_DATA_KEY, orderID);
			urlParams.put("languageCode", SDKContext.getContextInstance().getLanguageCode());

			String url = SDKContext.getContextInstance().getBaseUrl()+SDKContext.getContextInstance().getBaseApiName()+"/orders/{order_id}/orderitems?languageCode={languageCode}";

			try {
				// Send the item data as the PUT request body
				HttpEntity<AddOrderItemRequest> requestEntity = new HttpEntity<AddOrderItemRequest>(item);

				// exchange is used because RestTemplate.put returns no body; with exchange, the
				// PUT response can be read as AddOrderItemResponse.
				ResponseEntity<AddOrderItemResponse> createOrderResponseEntity = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, AddOrderItemResponse.class,urlParams);

				AddOrderItemResponse response = createOrderResponseEntity.getBody();

				localIntent.putExtra("response", response);
			}catch (IncentivioRestClientException e){
				localIntent.putExtra("is_error",true);
				localIntent.putExtra("incentivio_code",e.getIncentivioCode());
				localIntent.putExtra("incentivio_message",e.getIncentivioMessage());
			}catch(Exception e){
                // General failures use the same exception and exception_code keys as the
                // bad-request path, so receivers can handle both the same way.
                localIntent.putExtra("is_error",true);
                localIntent.putExtra("exception",e.getMessage());
                localIntent.putExtra("exception_code",e.getLocalizedMessage());
            }
		}
		// Both the validation failure and the outcome of the call reach this single send.
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}
}
