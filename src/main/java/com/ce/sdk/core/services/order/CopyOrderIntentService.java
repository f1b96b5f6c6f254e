/*
 * Asks the orders API to copy an existing order with a bodiless POST and broadcasts the resulting
 * Order to in-process listeners. An order id extra is required. Without it, a bad-request error
 * from string resources is broadcast and no call is made. Of the order services shown, this is the
 * one that uses the authenticated REST template. Success carries the Order under response.
 * Failures carry is_error along with incentivio_code and incentivio_message.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CopyOrderIntentService extends IntentService{

	private static final String TAG = CopyOrderIntentService.class.getSimpleName();
	public static final String ORDER_ID_KEY = "order_id";
	/**
	 * The placeholder here is {orderID}, so the URL map uses the key "orderID", not the extra key
	 * "order_id".
	 */
	public static final String COPY_ORDER_URL = "/orders/{orderID}/copyorder";

	public CopyOrderIntentService() {
		super(CopyOrderIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String orderID;
		Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.order.copy");
		Log.v(TAG, "Create order Service Started");

		if(intent.getExtras()==null || !intent.getExtras().containsKey(ORDER_ID_KEY)){
			// Missing order id: report a bad request
			localIntent.putExtra("is_error",true);
			localIntent.putExtra("exception",this.getString(R.string.bad_request_error_message));
			localIntent.putExtra("exception_code", this.getString(R.string.bad_request_localized_error_message));
		}else{
			orderID = intent.getStringExtra(ORDER_ID_KEY);
			// Creating Rest Template
			RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

			// A Map<String, Object> fits the postForEntity overload that takes a Map<String, ?> of
			// URL variables.
			Map<String,Object> urlParams = new HashMap<String, Object>();
			urlParams.put("orderID", orderID);

			try {
				String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + COPY_ORDER_URL;

				// Passing null as the request object sends the POST without a body; the server
				// derives the copy from the order id in the path.
				ResponseEntity<Order> responseEntity = restTemplate.postForEntity(url, null, Order.class, urlParams);

				Log.d(TAG, "copy order response entity : " + responseEntity);

				Order response = responseEntity.getBody();
				Log.d(TAG, "copy order response : " + response);
				localIntent.putExtra("response", response);
			}catch (IncentivioRestClientException e){
				Log.d(TAG, "HttpStatus : "+e.getHttpStatusCode()+" incentivio code : "+e.getIncentivioCode());
				localIntent.putExtra("is_error",true);
				// In this service the error reply puts the HTTP status number (an int) under
				// incentivio_code. The general handler below puts a fixed string under the same
				// key, so the extra's type depends on which failure occurred.
				localIntent.putExtra("incentivio_code",e.getHttpStatusCode().value());
				localIntent.putExtra("incentivio_message",e.getIncentivioMessage());
			}catch (Exception e){
				Log.d(TAG,String.valueOf(e.getMessage()));
				localIntent.putExtra("is_error",true);
				localIntent.putExtra("incentivio_code","Exception Occurred.");
				localIntent.putExtra("incentivio_message",e.getMessage());
			}
		}
		// Every path ends here, so the caller gets exactly one copy broadcast for each intent
		// handled.
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}
}
