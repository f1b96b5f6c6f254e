/*
 * Asks the orders API to compute the total of one order and broadcasts the returned OrderTotal to
 * in-process listeners. An order id extra is required. Without it, no network call is made and a
 * bad-request error from string resources is broadcast. The GET goes through the template for
 * unauthenticated endpoints. Errors set is_error with either the service's code and message or the
 * exception's messages.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CalculateOrderTotalIntentService extends IntentService{

	/**
	 * This value is both the extra name and the {order_id} URL template variable.
	 */
	public static final String ORDER_ID_DATA_KEY = "order_id";

	public CalculateOrderTotalIntentService() {
		super(CalculateOrderTotalIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String orderID;

		Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.order.total");

		// getExtras is null when no extras were sent, which is why it is checked before
		// containsKey.
		if(intent.getExtras()==null || !intent.getExtras().containsKey(ORDER_ID_DATA_KEY)){
			// Missing order id: report a bad request
			localIntent.putExtra("is_error",true);
			localIntent.putExtra("exception",this.getString(R.string.bad_request_error_message));
			localIntent.putExtra("exception_code", this.getString(R.string.bad_request_localized_error_message));
		}else{
			orderID = intent.getExtras().getString(ORDER_ID_DATA_KEY);

			// Creating Rest Template
			RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

			Map<String, String> urlParams = new HashMap<String, String>();
			urlParams.put(ORDER_ID_DATA_KEY, orderID);

			String url = SDKContext.getContextInstance().getBaseUrl()+SDKContext.getContextInstance().getBaseApiName()+"/orders/{order_id}/calculatetotal";

			try {
				// A plain GET with no body: the client only relays the OrderTotal the server
				// computes.
				ResponseEntity<OrderTotal> responseEntity = restTemplate.getForEntity(url, OrderTotal.class, urlParams);

				OrderTotal response = responseEntity.getBody();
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
		// One broadcast is sent for each handled intent, on the order.total action.
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}
}
