/*
 * Removes one item from an order through an HTTP DELETE on the item's URL and broadcasts the
 * server's DeleteOrderItemResponse locally. Both an order id and an item id are required as
 * extras. If either is missing, a bad-request error from string resources is broadcast and no call
 * is made. The call uses the template for unauthenticated endpoints. Failures set is_error with
 * either the service's code and message or the exception's messages.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DeleteOrderItemIntentService extends IntentService{

	/**
	 * Both constants serve as extra names and as the {order_id} and {item_id} URL template
	 * variables, so each must match its placeholder.
	 */
	public static final String ORDER_ID_DATA_KEY = "order_id", ITEM_ID_DATA_KEY = "item_id";

	public DeleteOrderItemIntentService() {
		super(DeleteOrderItemIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String orderID, itemID;

		Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.order.delete_item");

		// Both ids must be present. A missing order id or item id alone is enough to take the
		// bad-request branch.
		if(intent.getExtras()==null || !intent.getExtras().containsKey(ORDER_ID_DATA_KEY) || !intent.getExtras().containsKey(ITEM_ID_DATA_KEY)){
			// Missing order id or item id: report a bad request
			localIntent.putExtra("is_error",true);
			localIntent.putExtra("exception",this.getString(R.string.bad_request_error_message));
			localIntent.putExtra("exception_code", this.getString(R.string.bad_request_localized_error_message));
		}else{
			itemID = intent.getExtras().getString(ITEM_ID_DATA_KEY);
			orderID = intent.getExtras().getString(ORDER_ID_DATA_KEY);

			// Creating Rest Template
			RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

			Map<String, String> urlParams = new HashMap<String, String>();
			urlParams.put(ORDER_ID_DATA_KEY, orderID);
			urlParams.put(ITEM_ID_DATA_KEY, itemID);

			String url = SDKContext.getContextInstance().getBaseUrl()+SDKContext.getContextInstance().getBaseApiName()+"/orders/{order_id}/orderitems/{item_id}";
			try {

				// exchange with HttpMethod.DELETE and a null entity is used because
				// RestTemplate.delete returns no body. Here the reply is read as
				// DeleteOrderItemResponse.
				ResponseEntity<DeleteOrderItemResponse> responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, null, DeleteOrderItemResponse.class, urlParams);

				DeleteOrderItemResponse respose = responseEntity.getBody();

				localIntent.putExtra("response", respose);
			}catch (IncentivioRestClientException e){
				localIntent.putExtra("is_error",true);
				localIntent.putExtra("incentivio_code",e.getIncentivioCode());
				localIntent.putExtra("incentivio_message",e.getIncentivioMessage());
			}catch(Exception e){
                // General failures reuse the exception and exception_code keys of the bad-request
                // branch.
                localIntent.putExtra("is_error",true);
                localIntent.putExtra("exception",e.getMessage());
                localIntent.putExtra("exception_code",e.getLocalizedMessage());
            }
		}
		// Every path ends in this one broadcast on the order.delete_item action.
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}
}
