/*
 * Redeems a distributed offer on the IntentService worker thread and reports the result through a
 * broadcast inside the app. The same DistributedOfferRedeemRequest parcelable is read for both
 * start actions; the action only decides whether it is posted to the redeem-by-id path or the
 * QR-code path. Success broadcasts an OfferStatusUpdateResponse that holds just the HTTP status,
 * and errors set is_error with a code and a message. Both routes use one broadcast action, so
 * receivers cannot tell from the action which route ran.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DistributedOfferRedeemIntentService extends IntentService {

    private static final String TAG = DistributedOfferRedeemIntentService.class.getSimpleName();

    /**
     * Result action shared by both redeem routes, for success and for error.
     */
    public static final String BROADCAST_ACTION_DISTRIBUTED_OFFER_REDEEM = "com.ce.sdk.core.services" +
            ".offers.distributed_offer_redeem";

    /**
     * Extra key for the OfferStatusUpdateResponse, put only when the POST returned without
     * throwing.
     */
    public static final String DISTRIBUTED_OFFER_REDEEM_RESPONSE_KEY = "redeem_distributed_offer_response";

    /**
     * The extra key onHandleIntent reads for the request, whichever redeem action was used.
     */
    public static final String EXTRA_DISTRIBUTED_OFFER_REDEEM_REQUEST =
            "distributed_offer_redeem_request_object";

    public static final String EXTRA_DISTRIBUTED_OFFER_ID
            = "distributed_offer_redeem_offer_id";

    public static final String EXTRA_DISTRIBUTED_OFFER_CODE
            = "distributed_offer_redeem_offer_code";


    /**
     * Start actions that choose the endpoint; they are compared ignoring case.
     */
    public static final String ACTION_REDEEM_DISTRIBUTED_OFFER_BY_ID = "com.ce.sdk.core.services" +
            ".offers.action.redeem_distributed_offer_by_id";
    public static final String ACTION_REDEEM_DISTRIBUTED_OFFER_BY_CODE = "com.ce.sdk.core.services" +
            ".offers.action.redeem_distributed_offer_by_code";

    /**
     * Endpoint paths appended with no separator added, so with base B and API name A the
     * redeem-by-id URL is BA/redeemofferbyid.
     */
    public static final String DISTRIBUTED_OFFER_REDEEM_BY_ID_URL = "/redeemofferbyid";
    public static final String DISTRIBUTED_OFFER_REDEEM_BY_CODE_URL = "/processqrcode";

    public DistributedOfferRedeemIntentService() {
        super(DistributedOfferRedeemIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Distributed offer Intent service started.");

        Intent broadcastIntent = new Intent().setAction(
                BROADCAST_ACTION_DISTRIBUTED_OFFER_REDEEM);

        // The request is read before the action is checked, so a missing request produces the same
        // empty-request error on either route.
        DistributedOfferRedeemRequest distributedOfferRedeemRequest = intent
                .getParcelableExtra(
                        EXTRA_DISTRIBUTED_OFFER_REDEEM_REQUEST);

        if (distributedOfferRedeemRequest != null) {

            final RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // select proper url to redeem a distributed offer either by id or code
            String redeemUrl = null;
            // The two branches differ only in the path constant; the posted object and the
            // response handling are the same.
            if (intent.getAction().equalsIgnoreCase(
                    DistributedOfferRedeemIntentService.ACTION_REDEEM_DISTRIBUTED_OFFER_BY_ID)) {
                redeemUrl = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName()
                        + DistributedOfferRedeemIntentService.DISTRIBUTED_OFFER_REDEEM_BY_ID_URL;
            } else if (intent.getAction().equalsIgnoreCase(
                    DistributedOfferRedeemIntentService.ACTION_REDEEM_DISTRIBUTED_OFFER_BY_CODE)) {
                redeemUrl = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName()
                        + DistributedOfferRedeemIntentService.DISTRIBUTED_OFFER_REDEEM_BY_CODE_URL;
            }

            try {

                // Make the HTTP POST request; only the response status code is used.
                ResponseEntity<String> responseEntity = restTemplate
                        .postForEntity(redeemUrl, distributedOfferRedeemRequest, String.class);

                Log.d(TAG, "Distributed Offer redeem response entity : " + responseEntity);

                // Only the status code is kept, so a 204 reply broadcasts an
                // OfferStatusUpdateResponse built from 204.
                OfferStatusUpdateResponse distributedOfferRedeemResponse = new OfferStatusUpdateResponse(
                        responseEntity.getStatusCode().value());

                Log.d(TAG, "Distributed Offer redeem response : " + distributedOfferRedeemResponse);

                broadcastIntent.putExtra(
                        DistributedOfferRedeemIntentService.DISTRIBUTED_OFFER_REDEEM_RESPONSE_KEY,
                        distributedOfferRedeemResponse);
            } catch (IncentivioRestClientException e) {
                // The code and message are copied as they arrive, so either extra may be null, and
                // there is no fallback to the HTTP status.
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : "
                        + e.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                // Any other exception reports a fixed code together with the exception message.
                Log.d(TAG, String.valueOf(e.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else {
            // if the redeem request is empty send the broadcast as error.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "Distributed Offer Redeem Request is Empty");
        }

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

}
