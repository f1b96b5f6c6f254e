/*
 * Sends one offer's status change to the offers API as a PUT and reports the outcome to in-process
 * listeners through a local broadcast. onHandleIntent reads the request parcel from the incoming
 * intent and fills the client id into the URL template. It then broadcasts on one fixed action
 * whether the call succeeds or fails. A success carries a response built locally with status 200.
 * A failure carries an is_error flag and, when the SDK's REST exception is thrown, the service's
 * error code and message.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.OfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

/**
 * As an IntentService, each start request is handled in turn on a worker thread, so the blocking
 * REST call below does not run on the main thread.
 */
public class OfferStatusUpdateIntentService extends IntentService {

    private static final String TAG = OfferStatusUpdateIntentService.class.getSimpleName()+" &&&&&&&&&&";

    /**
     * Android creates the service through this no-argument constructor; the string passed up only
     * names the worker thread.
     */
    public OfferStatusUpdateIntentService() {
        super(OfferStatusUpdateIntentService.class.getSimpleName());
    }

    public OfferStatusUpdateIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        OfferStatusUpdateRequest offerStatusUpdateRequest;

        Log.d(TAG, "&&&&&&&&&& Offers status update service started");
        // The request must be present under this key, because its redeem status is read below,
        // outside the try block.
        offerStatusUpdateRequest = intent.getParcelableExtra("offersRequestObject");
        Log.d(TAG, "Offers status update request : " + offerStatusUpdateRequest);

        // Creating Rest Template
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        Map<String, String> urlParams = new HashMap<String, String>();
        // Spring expands {clientId} in the URL from this map by name; it is the only template
        // variable in this endpoint.
        urlParams.put("clientId",SDKContext.getContextInstance().getClientId());

        String url = SDKContext.getContextInstance().getBaseUrl()+"/incentivio-offers-api/clients/{clientId}/distributedoffers/changestatus";
        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_offer_status_update");

        Log.d(TAG, "offers status update url : " + url);
        // The request's status goes back with the reply, so each of the save, redeem and delete
        // services takes only the replies to its own requests.
        localIntent.putExtra("redeem_status", offerStatusUpdateRequest.getRedeemStatus());
        OfferStatusUpdateResponse response = null;
        try {
            // RestTemplate.put returns nothing, so success is inferred only from the absence of an
            // exception.
            restTemplate.put(url, offerStatusUpdateRequest, urlParams);
            // No body is read from the server; the 200 here is set locally to mark success for
            // receivers.
            response = new OfferStatusUpdateResponse(200);
            localIntent.putExtra("offer_response", response);
        }catch (IncentivioRestClientException e){
            Log.d(TAG, "HttpStatus : "+e.getHttpStatusCode()+" incentivio code : "+e.getIncentivioCode());
            localIntent.putExtra("is_error",true);
            localIntent.putExtra("incentivio_code",e.getIncentivioCode());
            localIntent.putExtra("incentivio_message",e.getIncentivioMessage());
        }catch (Exception e){
            Log.d(TAG,String.valueOf(e.getMessage()));
            e.printStackTrace();
            // Other failures set only is_error, so receivers must not expect the code or message
            // extras in that case.
            localIntent.putExtra("is_error",true);
        }
        // Both the success path and the error path reach this send, so each request handled here
        // produces one broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
