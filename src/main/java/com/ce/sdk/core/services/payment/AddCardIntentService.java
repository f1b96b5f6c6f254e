/*
 * Adds a new saved payment card or updates an existing one on the server, then reports the outcome
 * in a local broadcast with the card-add action. The card arrives as a Parcelable extra, and
 * whether it already has a payment instrument id decides between a POST to the collection URL and
 * a PUT to the per-card URL. Success sets a boolean card_add_response extra. Failures set
 * is_error, plus the code and message the REST client's own exception carries. The broadcast is
 * sent on every path, so each request gets one reply.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AddCardIntentService extends IntentService {

    private static final String TAG = AddCardIntentService.class.getSimpleName();
	
	/**
	 * Callers must put the CreditCard under this key. If it is missing, card is null and the first
	 * call on it throws inside the try, so the reply carries only is_error.
	 */
	public static final String EXTRA_GET_ADD_CARD_REQ_OBJ = "get_add_card_request_object";

	public AddCardIntentService() {
		super(AddCardIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "Card add service started");
		CreditCard card = intent
				.getParcelableExtra(EXTRA_GET_ADD_CARD_REQ_OBJ);
		Intent localIntent = new Intent()
				.setAction("com.ce.sdk.domain.payment.broadcast_card_add");

		try {
			final RestTemplate restTemplate = RestTemplateFactory
					.getAuthRestTemplate();

			// A card without a payment instrument id is new; otherwise it is an edit
			if (card.getPaymentInstrumentId() == null) {
				final String url = SDKContext.getContextInstance()
						.getBaseUrl() + "/incentivio-mobile-api/paymentinstruments";
				Log.d(TAG, "Card add url : " + url);

				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

				HttpEntity<CreditCard> requestEntity = new HttpEntity<CreditCard>(card, requestHeaders);

				// The empty map supplies no URI variables, since the collection URL has no
				// placeholders.
				ResponseEntity<String> responseEntity = restTemplate.postForEntity(url, requestEntity, String.class, new HashMap<>());

				HttpStatus httpStatus = responseEntity.getStatusCode();

				// Only an exact 200 counts as success; any other status returned without an
				// exception sends card_add_response false.
				if (httpStatus == HttpStatus.OK) {
					localIntent.putExtra(
							"card_add_response", true);
				}
				else {
					localIntent.putExtra(
							"card_add_response", false);
				}
			}
			else {
				final String url = SDKContext.getContextInstance()
						.getBaseUrl() + "/incentivio-mobile-api/paymentinstruments/{paymentinstrumentid}";
				Log.d(TAG, "Card edit url : " + url);

				Map<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("paymentinstrumentid", card.getPaymentInstrumentId());

				// put returns nothing, so reaching the next line is the only success signal;
				// errors arrive as exceptions handled below.
				restTemplate.put(url, card, urlParams);
				localIntent.putExtra(
						"card_add_response", true);
			}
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
