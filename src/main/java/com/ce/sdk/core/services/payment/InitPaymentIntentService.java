/*
 * Starts a payment for an order by POSTing an InitPaymentRequest and broadcasting the
 * InitPaymentResponse under its own action. The request's attribute map drives two choices: a
 * USER_ID key selects the authenticated or unauthenticated REST template, and the CLIENT_ID value
 * becomes a request header. Every error path here fills is_error, incentivio_code and
 * incentivio_message. A missing request or an unexpected exception uses fixed code texts.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * IntentService, RESTful Web service call for Init Payment.
 * 
 *  Upon getting response should broadcast the result to the corresponding broadcast receiver
 *  
 *  */
public class InitPaymentIntentService extends IntentService {
	
	private static final String TAG = InitPaymentIntentService.class.getSimpleName();

	/**
	 * Receivers register for this action string, whose prefix differs from the card services'
	 * actions.
	 */
	public static final String BROADCAST_ACTION_INIT_PAYMENT_ORDER = "com.incentivio.sdk.core.payment.init_payment_order";

	public static final String EXTRA_INIT_PAYMENT_REQ_OBJ = "init_payment_order_request_object";

	public static final String EXTRA_INIT_PAYMENT_RESPONSE_KEY = "init_payment_order_response_object";

	public static final String INIT_PAYMENT_URL = "/orders/payment/initorder";
	
	public InitPaymentIntentService() {
		super(InitPaymentIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.v(TAG, "Stores Intent Service Started");
		Intent localIntent = new Intent().setAction(BROADCAST_ACTION_INIT_PAYMENT_ORDER);
		InitPaymentRequest initPaymentRequest = intent.getParcelableExtra(InitPaymentIntentService.EXTRA_INIT_PAYMENT_REQ_OBJ);
		
		if (initPaymentRequest != null) {
			RestTemplate restTemplate;
			// Logged-in users carry a USER_ID attribute and use the authenticated endpoint
			if(initPaymentRequest.getAttributes().containsKey("USER_ID"))
			{
				restTemplate = RestTemplateFactory.getAuthRestTemplate();
			} 
			else {
				restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
			}
			
			final String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + INIT_PAYMENT_URL;
			InitPaymentResponse initPaymentResponse;
			
			try{

                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                // The CLIENT_ID attribute is cast to String; a value of another type throws
                // ClassCastException, which the generic catch turns into an error broadcast.
                requestHeaders.set("CLIENTID", (String) initPaymentRequest.getAttributes().get("CLIENT_ID"));

                HttpEntity<InitPaymentRequest> requestEntity = new HttpEntity<InitPaymentRequest>(initPaymentRequest, requestHeaders);

                // exchange with HttpMethod.POST sends the entity's headers and body and maps the
                // reply into InitPaymentResponse. No URI variables are passed because the URL has
                // none.
                ResponseEntity<InitPaymentResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, InitPaymentResponse.class);

                Log.d(TAG, "Init Payment response entity : " + responseEntity);

                initPaymentResponse = responseEntity.getBody();
                Log.d(TAG, "Init payment response : " + initPaymentResponse);

				localIntent.putExtra(EXTRA_INIT_PAYMENT_RESPONSE_KEY, initPaymentResponse);

			} catch (IncentivioRestClientException irce) {
                Log.d(TAG, "HttpStatus : " + irce.getHttpStatusCode() + " incentivio code : " + irce.getIncentivioCode());
				localIntent.putExtra("is_error", true);
				localIntent.putExtra("incentivio_code", irce.getIncentivioCode());
				localIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
			} catch(Exception e) {
                Log.d(TAG, "Exception : " + e.getMessage());
				localIntent.putExtra("is_error", true);
				localIntent.putExtra("incentivio_code", "Exception Occurred.");
				localIntent.putExtra("incentivio_message", e.getMessage());
			}
			
		} else {
			localIntent.putExtra("is_error", true);
			localIntent.putExtra("incentivio_code", "Empty Request.");
			localIntent.putExtra("incentivio_message", "Stores Request is Empty");
		}

		// Sent on both branches, so every intent gets a reply.
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
		
	}

}
