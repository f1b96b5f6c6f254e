/*
 * Deletes one saved payment card by id with an authenticated DELETE and broadcasts the outcome
 * under the card-delete action. The id is read from a string extra and substituted into the
 * per-card URL. Success sets card_delete_response true. Failures set is_error and, for the REST
 * client's own exception, its code and message.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class DeleteCardIntentService extends IntentService {

    private static final String TAG = DeleteCardIntentService.class.getSimpleName();

    public static final String EXTRA_GET_DELETE_CARD_REQ_OBJ = "get_delete_card_request_object";

    public DeleteCardIntentService() {
        super(DeleteCardIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Card delete service started");

        // A missing extra yields null here, and that null is what gets substituted for the path
        // variable.
        String cardId = intent.getStringExtra(EXTRA_GET_DELETE_CARD_REQ_OBJ);
        Intent localIntent = new Intent().setAction("com.ce.sdk.domain.payment.broadcast_card_delete");

        final String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/paymentinstruments/{paymentinstrumentid}";
        Log.d(TAG, "Card delete url : " + url);

        try {
            final RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            Map<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("paymentinstrumentid", cardId);

            // delete returns nothing, so finishing without an exception is treated as success.
            restTemplate.delete(url, urlParams);
            localIntent.putExtra("card_delete_response", true);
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

        // Sent after the try on every path, so each request gets exactly one reply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }

}
