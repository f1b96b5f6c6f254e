/*
 * Fetches a distributed offer or changes its status on the IntentService worker thread, and
 * reports each result through a broadcast inside the app. onHandleIntent dispatches on the start
 * action and hands the matching request parcelable to getDistributedOffer or
 * updateDistributionOfferStatus. getDistributedOffer fills a GET URL template from the request's
 * id and language code. updateDistributionOfferStatus posts the request and keeps only the status
 * code. The two paths broadcast on separate actions under separate response keys, share the
 * is_error, code and message extras, and an intent with any other action is dropped without a
 * broadcast.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DistributedOfferIntentService extends IntentService {

    private static final String TAG = DistributedOfferIntentService.class.getSimpleName();

    /**
     * Result action for the fetch path only. Status updates broadcast on
     * BROADCAST_ACTION_DISTRIBUTED_OFFER_STATUS_UPDATE, so a receiver registered for one action
     * does not see the other.
     */
    public static final String BROADCAST_ACTION_DISTRIBUTED_OFFER = "com.ce.sdk.core.services" +
            ".offers.distributed_offer_retrieve";

    /**
     * Response keys, one for each path: the fetched DistributedOfferResponse, or the
     * OfferStatusUpdateResponse holding a status code.
     */
    public static final String DISTRIBUTED_OFFER_RESPONSE_KEY = "distributed_offer_response";
    public static final String DISTRIBUTED_OFFER_STATUS_UPDATE_RESPONSE_KEY =
            "distributed_offer_status_update_response";

    /**
     * Keys callers use for the request parcelable. Each key is read only for its matching action.
     */
    public static final String EXTRA_DISTRIBUTED_OFFER_REQUEST =
            "distributed_offer_request_object";
    public static final String EXTRA_DISTRIBUTED_OFFER_STATUS_UPDATE_REQUEST
            = "distributed_offer_status_update_request_object";

    public static final String ACTION_GET_DISTRIBUTED_OFFER = "com.ce.sdk.core.services.offers" +
            ".action.get_distributed_offer";
    public static final String ACTION_UPDATE_DISTRIBUTED_OFFER = "com.ce.sdk.core.services" +
            ".offers.action.update_distributed_offer";


    /**
     * URI template whose two placeholders, split across the string concatenation, are filled by
     * name from the map in getDistributedOffer. With id 42 and language code en, the path ends
     * /distributedoffers/42?languagecode=en.
     */
    public static final String DISTRIBUTED_OFFER_URL = "/distributedoffers/{distributedOfferId" +
            "}?languagecode={languageCode}";

    /**
     * Fixed path for status changes; the offer details travel in the posted request object, not in
     * the URL.
     */
    public static final String DISTRIBUTED_OFFER_UPDATE_STATUS_URL = "/changedistributedofferstatus";

    public static final String BROADCAST_ACTION_DISTRIBUTED_OFFER_STATUS_UPDATE =
            "com.ce.sdk.core.services.offers.distributed_offer_status_update_retrieve";

    public DistributedOfferIntentService() {
        super(DistributedOfferIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Distributed offer Intent service started.");

        // Actions are compared ignoring case. There is no final else, so any other action leads to
        // no network call and no broadcast.
        if (intent.getAction().equalsIgnoreCase(
                DistributedOfferIntentService.ACTION_GET_DISTRIBUTED_OFFER)) {

            DistributedOfferRequest distributedOfferRequest = intent
                    .getParcelableExtra(
                            DistributedOfferIntentService.EXTRA_DISTRIBUTED_OFFER_REQUEST);

            // A missing extra arrives here as null, and the called method turns that into an error
            // broadcast.
            getDistributedOffer(distributedOfferRequest);
        } else if (intent.getAction().equalsIgnoreCase(
                DistributedOfferIntentService.ACTION_UPDATE_DISTRIBUTED_OFFER)) {

            DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest = intent
                    .getParcelableExtra(
                            DistributedOfferIntentService
                                    .EXTRA_DISTRIBUTED_OFFER_STATUS_UPDATE_REQUEST);

            // Same as above: a null request becomes an error broadcast on the status-update
            // action.
            updateDistributionOfferStatus(distributedOfferStatusUpdateRequest);
        }

    }

    private void updateDistributionOfferStatus(
            DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest) {

        Intent broadcastIntent = new Intent().setAction(
                BROADCAST_ACTION_DISTRIBUTED_OFFER_STATUS_UPDATE);

        // Only a non-null request reaches the network; a null one goes to the else branch, which
        // sends the error extras without any call.
        if (distributedOfferStatusUpdateRequest != null) {

            final RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            try {

                String redeemUrl = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName()
                        + DistributedOfferIntentService.DISTRIBUTED_OFFER_UPDATE_STATUS_URL;

                // The template's message converters serialize the request object. The String reply
                // body is not read.
                ResponseEntity<String> responseEntity = restTemplate.postForEntity(redeemUrl,
                        distributedOfferStatusUpdateRequest, String.class);

                Log.d(TAG, "Distributed Offer response entity : " + responseEntity);

                // Only the HTTP status is kept, so a 200 reply broadcasts an
                // OfferStatusUpdateResponse built from 200.
                OfferStatusUpdateResponse distributedOfferResponse = new OfferStatusUpdateResponse(
                        responseEntity.getStatusCode().value());

                Log.d(TAG, "Distributed Offer response : " + distributedOfferResponse);

                broadcastIntent.putExtra(
                        DistributedOfferIntentService.DISTRIBUTED_OFFER_STATUS_UPDATE_RESPONSE_KEY,
                        distributedOfferResponse);
            } catch (IncentivioRestClientException e) {
                // The code and message are copied exactly as they arrive, so either extra can be
                // null; unlike the OAuth services, there is no fallback to the HTTP status here.
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : "
                        + e.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                // Any other exception, including one raised while building the URL, reports a
                // fixed code together with the exception message.
                Log.d(TAG, String.valueOf(e.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else {
            // if the status update request is empty send the broadcast as error.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

    private void getDistributedOffer(DistributedOfferRequest distributedOfferRequest) {

        Intent broadcastIntent = new Intent().setAction(
                BROADCAST_ACTION_DISTRIBUTED_OFFER);

        if (distributedOfferRequest != null) {

            final RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // The keys must match the placeholder names in DISTRIBUTED_OFFER_URL exactly. A
            // missing key makes template expansion throw inside getForEntity, and the generic
            // catch then reports that error.
            Map<String, Object> map = new HashMap<>();
            map.put("distributedOfferId", distributedOfferRequest.getDistributedOfferID());
            map.put("languageCode", distributedOfferRequest.getLanguageCode());

            try {

                String redeemUrl = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName()
                        + DistributedOfferIntentService.DISTRIBUTED_OFFER_URL;

                // Make the HTTP GET request, marshaling the response from JSON to a DistributedOfferResponse.
                ResponseEntity<DistributedOfferResponse> responseEntity = restTemplate
                        .getForEntity(redeemUrl, DistributedOfferResponse.class, map);

                Log.d(TAG, "Distributed Offer response entity : " + responseEntity);

                // The body can be null for an empty reply; it is still put under the response key,
                // with no is_error flag.
                DistributedOfferResponse distributedOfferResponse = responseEntity.getBody();

                Log.d(TAG, "Distributed Offer response : " + distributedOfferResponse);

                broadcastIntent.putExtra(
                        DistributedOfferIntentService.DISTRIBUTED_OFFER_RESPONSE_KEY,
                        distributedOfferResponse);
            } catch (IncentivioRestClientException e) {
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : "
                        + e.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                // Failures that are not the typed REST exception get the fixed code and the
                // possibly null exception message.
                Log.d(TAG, String.valueOf(e.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else {
            // if the distributed offer request is empty send the broadcast as error.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

}
