/*
 * Sends a loyalty-account update to the server as an HTTP PUT and reports the outcome through a
 * local broadcast. A caller starts the service with a PointExternalIDRequest under
 * EXTRA_POINT_EXTERNAL_ID. onHandleIntent, which IntentService runs on its worker thread one
 * intent at a time, builds the URL from the SDKContext base URL and API name and sends the request
 * as the body. It then puts either a response object or a set of error extras on a broadcast with
 * BROADCAST_ACTION_POINT_EXTERNAL_ID. A broadcast is sent for every intent handled, whether the
 * call succeeded, failed or had no request.
 */
package com.ce.sdk.core.services.point;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.point.PointExternalIDRequest;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.web.client.RestTemplate;

public class PointExternalIDIntentService extends IntentService {
    private static final String TAG = PointExternalIDIntentService.class.getSimpleName();
    public static final String EXTRA_POINT_EXTERNAL_ID = "point_external_id_request_object";

    public static final String BROADCAST_ACTION_POINT_EXTERNAL_ID = "com.incentivio.sdk.core.point.point_external_id";
    public static final String KEY_POINT_EXTERNAL_ID_RESPONSE = "point_external_id_response";

    /**
     * Appended to the base URL plus API name; PointIntentService reads the same path with GET for
     * the point balance.
     */
    public static final String POINT_EXTERNAL_ID_URL = "/loyaltyaccounts";

    public PointExternalIDIntentService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super(PointExternalIDIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Starting Point Intent Service.");

        final Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_POINT_EXTERNAL_ID);

        final RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        if (intent.hasExtra(EXTRA_POINT_EXTERNAL_ID)) {
            final PointExternalIDRequest pointExternalIDRequest = intent.getParcelableExtra(EXTRA_POINT_EXTERNAL_ID);
            if (pointExternalIDRequest != null) {
                final String url = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName() + POINT_EXTERNAL_ID_URL;

                try {
                    // put returns nothing, so reaching the next line is the only sign of success;
                    // the 200 below is set by this code, not read from the reply.
                    restTemplate.put(url, pointExternalIDRequest);
                    final PointExternalIDResponse pointExternalIDResponse = new PointExternalIDResponse(200);
                    Log.d(TAG, "Point Balance response : " + pointExternalIDResponse);
                    broadcastIntent.putExtra(KEY_POINT_EXTERNAL_ID_RESPONSE, pointExternalIDResponse);
                } catch (final IncentivioRestClientException ex) {
                    Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
                    // Error replies carry is_error true plus incentivio_code and
                    // incentivio_message, while success replies leave is_error unset, so a
                    // receiver reading it with default false sees false.
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                    broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
                } catch (final Exception ex) {
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                    broadcastIntent.putExtra("incentivio_message", ex.getMessage());
                }
            } else {
                // An extra that is present but unpacks to null gets the same empty-request error
                // as a missing extra.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Empty Request.");
                broadcastIntent.putExtra("incentivio_message", "Point Request is Empty.");
            }
        } else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "Point Request is Empty.");
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
