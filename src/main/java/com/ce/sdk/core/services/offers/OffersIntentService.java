/*
 * Fetches one page of a user's distributed offers for a chosen category and broadcasts the page to
 * in-process listeners. The offer type in the request picks both the status filter in the URL and
 * the broadcast action, so the read, saved and expired lists each reach their own receivers. The
 * client id, user id, a fixed page size and the page number are then expanded into the URL
 * template. On success the parsed OffersResponse goes out under offer_response. On failure
 * is_error is set, together with the service's code and message when the SDK's REST exception is
 * thrown.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.OfferStatus;
import com.ce.sdk.domain.Offers.OffersRequest;
import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OffersIntentService extends IntentService{

    private static final String TAG = OffersIntentService.class.getSimpleName()+" &&&&&&&&&&";

    public OffersIntentService() {
        super(OffersIntentService.class.getSimpleName());
    }

    public OffersIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        OffersRequest offersRequest;

        Log.d(TAG, "&&&&&&&&&& Offers service started");
        offersRequest = intent.getParcelableExtra("offersRequestObject");
        Log.d(TAG, "Offers request : " + offersRequest);

        // Creating Rest Template
        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        String url = "";
        Intent localIntent = null;
        //create url based on the requested Offer type
        if(OfferStatus.READ.toString().equals(offersRequest.getOfferType()) ){
            url = SDKContext.getContextInstance().getBaseUrl()+"/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED&status=READ";
            localIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_read_offers");
        }else if(OfferStatus.SAVED.toString().equals(offersRequest.getOfferType()) ){
            // Saved offers cover both DISTRIBUTED_SAVED and SAVED, and both carry the
            // broadcast_get_saved_offers action.
            url = SDKContext.getContextInstance().getBaseUrl()+"/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SAVED&status=SAVED";
            localIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_get_saved_offers");
        }else if(OfferStatus.EXPIRED.toString().equals(offersRequest.getOfferType()) ){
            // The expired list gathers every status that ends an offer's use: system-redeemed and
            // expired offers, whether distributed or saved, plus offers the user redeemed from
            // saved.
            url = SDKContext.getContextInstance().getBaseUrl()+"/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SYSTEM_REDEEMED&status=SYSTEM_REDEEMED&status=SAVED_SYSTEM_REDEEMED&status=DISTRIBUTED_EXPIRED&status=SAVED_EXPIRED&status=SAVED_USER_REDEEMED";
            localIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_expired_offers");
        }

        Log.d(TAG, "offers url : "+url);

        //Creating the variables to be passed
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("clientId",SDKContext.getContextInstance().getClientId());
        urlParams.put("userId",offersRequest.getUserId());
        // The page size is fixed at 5 whatever the request says; only the page number comes from
        // the caller.
        urlParams.put("count",String.valueOf(5));
        urlParams.put("page",String.valueOf(offersRequest.getPage()));


        OffersResponse offersResponse;
        try {
            // getForEntity fills {clientId}, {userId}, {count} and {page} from urlParams and
            // converts the JSON body into OffersResponse.
            ResponseEntity<OffersResponse> responseEntity= restTemplate.getForEntity(url,OffersResponse.class, urlParams);
            Log.d(TAG, "Offers response entity : " + responseEntity);
            offersResponse = responseEntity.getBody();

            Log.d(TAG, "Offers response : " + offersResponse);
            localIntent.putExtra("offer_response", offersResponse);
        }catch(IncentivioRestClientException e){
            Log.d(TAG, "HttpStatus : "+e.getHttpStatusCode()+" incentivio code : "+e.getIncentivioCode());
            localIntent.putExtra("is_error",true);
            localIntent.putExtra("incentivio_code",e.getIncentivioCode());
            localIntent.putExtra("incentivio_message",e.getIncentivioMessage());
        }catch (Exception e){
            Log.d(TAG,String.valueOf(e.getMessage()));
            e.printStackTrace();
            // Other failures set only is_error, without a code or message.
            localIntent.putExtra("is_error",true);
        }
        // Both the success path and the error path reach this send, on the action chosen by the
        // offer type.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
