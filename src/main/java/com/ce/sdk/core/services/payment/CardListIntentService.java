/*
 * Fetches the user's saved payment cards with an authenticated GET and broadcasts the result under
 * the card-list action. The response body is deserialized straight into a CardListResponse and put
 * in the card_list_response extra. On failure the broadcast instead carries is_error, plus the
 * server code and message when the REST client raises its own exception type. One broadcast is
 * sent for each handled intent, whatever the outcome.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * IntentService, RESTful Web service call for Card List info.
 * 
 *  Upon getting response should broadcast the result to the corresponding broadcast receiver
 *  
 *  */
public class CardListIntentService extends IntentService {

	private static final String TAG = CardListIntentService.class.getSimpleName();

	public CardListIntentService() {
		super(CardListIntentService.class.getSimpleName());
	}

	/**
	 * Creates an IntentService.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public CardListIntentService(String name) {
		// IntentService uses this name only for its worker thread; the system starts the service
		// through the no-argument constructor.
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "Card List service started");

		Intent localIntent = new Intent().setAction("com.ce.sdk.domain.payment.broadcast_card_list");

		final String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/paymentinstruments";
		CardListResponse cardListResponse;

		Log.d(TAG, "Card list url : " + url);

		try {
			final RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
			// The empty map supplies no URI variables; the URL has none.
			ResponseEntity<CardListResponse> responseEntity = restTemplate.getForEntity(url, CardListResponse.class, new HashMap());
			Log.d(TAG, "Card List response entity : " + responseEntity);
			// The body is passed on unchanged, so a null body produces a broadcast with a null
			// card_list_response and no is_error flag.
			cardListResponse = responseEntity.getBody();
			Log.d(TAG, "Card List response : " + cardListResponse);
			localIntent.putExtra("card_list_response", cardListResponse);
		} catch (IncentivioRestClientException irce) {
			Log.d(TAG, "HttpStatus : " + irce.getHttpStatusCode() + " incentivio code : " + irce.getIncentivioCode());
			localIntent.putExtra("is_error", true);
			localIntent.putExtra("incentivio_code", irce.getIncentivioCode());
			localIntent.putExtra("incentivio_message", irce.getIncentivioMessage());
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
			localIntent.putExtra("is_error", true);
		}

		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

	}

}
