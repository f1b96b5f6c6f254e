/*
 * Creates a new order by sending the given Order as a PUT to the orders collection, then
 * broadcasts the server's CreateOrderResponse locally. The order must arrive as an extra under
 * ORDER_DATA_KEY. Without it, a bad-request error from string resources is broadcast and no call
 * is made. The request uses the template for unauthenticated endpoints and has no URL template
 * variables. Failures set is_error with either the service's code and message or the exception's
 * messages.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.mobilelist.GroupIntentService;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CreateOrderIntentService extends IntentService{

	private static final String TAG = CreateOrderIntentService.class.getSimpleName();
	/**
	 * Callers put the Order under this key; it is read back below with an untyped get and a cast.
	 */
	public static final String ORDER_DATA_KEY = "order";

	public CreateOrderIntentService() {
		super(CreateOrderIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Order order;
		Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.order.create");
		Log.v(TAG, "Create order Service Started");

		if(intent.getExtras()==null || !intent.getExtras().containsKey(ORDER_DATA_KEY)){
			// Missing order data: report a bad request
			localIntent.putExtra("is_error",true);
			localIntent.putExtra("exception", getString(R.string.bad_request_error_message));
			localIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
		}else{
			// The value stored under the key is cast to Order, so callers must put an Order object
			// there.
			order = (Order) intent.getExtras().get(ORDER_DATA_KEY);

			// Creating Rest Template
			RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

			String url = SDKContext.getContextInstance().getBaseUrl()+SDKContext.getContextInstance().getBaseApiName()+"/orders";
			try {
				// Send the order data as the PUT request body
				HttpEntity<Order> requestEntity = new HttpEntity<Order>(order);
				// exchange is used instead of put so the response body can be read as
				// CreateOrderResponse; no URL variables are passed because the URL is fixed.
				ResponseEntity<CreateOrderResponse> groupResponseEntity = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, CreateOrderResponse.class);
				Log.d(GroupIntentService.class.getSimpleName(),groupResponseEntity.toString());
				CreateOrderResponse response = groupResponseEntity.getBody();
				localIntent.putExtra("response", response);
			}catch (IncentivioRestClientException e){
				localIntent.putExtra("is_error",true);
				localIntent.putExtra("incentivio_code",e.getIncentivioCode());
				localIntent.putExtra("incentivio_message",e.getIncentivioMessage());
			}catch(Exception e){
                // General failures use the same exception and exception_code keys as the
                // bad-request branch.
                localIntent.putExtra("is_error",true);
                localIntent.putExtra("exception",e.getMessage());
                localIntent.putExtra("exception_code",e.getLocalizedMessage());
            }

		}
		// Validation failures and call outcomes both end in this single broadcast on the
		// order.create action.
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}
}
