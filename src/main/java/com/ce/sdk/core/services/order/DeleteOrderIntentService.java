/*
 * Deletes one order through an HTTP DELETE and broadcasts the outcome to in-process listeners. An
 * order id extra is required. Without it, a bad-request error from string resources is broadcast
 * and nothing is deleted. Because the delete returns no body, success is reported as a boolean
 * true under response. Failures set is_error with the service's code and message or the
 * exception's messages.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class DeleteOrderIntentService extends IntentService{

	public static final String ORDER_ID_DATA_KEY = "order_id";

	public DeleteOrderIntentService() {
		super(DeleteOrderIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String orderID;

		Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.order.delete");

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
			// The key matches the {order_id} placeholder in the URL below.
			urlParams.put(ORDER_ID_DATA_KEY, orderID);

			String url = SDKContext.getContextInstance().getBaseUrl()+SDKContext.getContextInstance().getBaseApiName()+"/orders/{order_id}";

			try {
				// RestTemplate.delete returns nothing, so reaching the next line is the only
				// signal of success.
				restTemplate.delete(url,  urlParams);
				localIntent.putExtra("response", true);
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
		// Each handled intent sends one broadcast on the order.delete action.
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}
}
