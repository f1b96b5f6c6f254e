/*
 * Registers the device with the server by PUTting the parcelable registration request as JSON to
 * the devices/{deviceId} resource, retrying up to MAX_ATTEMPTS times with randomized exponential
 * backoff. The request body and the device id both come from the starting intent's extras. The
 * outcome is reported through one local broadcast that carries either is_success or error fields.
 * The sleeps happen on the IntentService worker thread, so a slow retry sequence delays any later
 * intents queued to this service.
 */
package com.ce.sdk.core.services.devicemanager;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class GCMDeviceRegisterIntentService extends IntentService {


    private static final String TAG = GCMDeviceRegisterIntentService.class.getSimpleName() + " &&&&&&&&&&";
    private static final String DEVICE_REGISTER_URL = "/devices/{deviceId}";
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base delay before the first retry; onHandleIntent adds a random 0 to 999 ms to it.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;

    /**
     * Per-instance source of the jitter added to the first backoff.
     */
    private Random random = new Random();

    public GCMDeviceRegisterIntentService() {
        super(GCMDeviceRegisterIntentService.class.getSimpleName());
    }

    public GCMDeviceRegisterIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& Device register service started");

        final Bundle bundle = intent.getExtras();
        DeviceRegisterRequest deviceRegisterRequestData = intent.getParcelableExtra("deviceRegisterRequestObject");
        Log.d(TAG, "Device register request : " + deviceRegisterRequestData);

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));

        HttpEntity<DeviceRegisterRequest> requestEntity = new HttpEntity<>(deviceRegisterRequestData, requestHeaders);

        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        // The API name segment from SDKContext sits between the base URL and the path. {deviceId}
        // is filled from urlParams at request time.
        String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + DEVICE_REGISTER_URL;
        Log.d(TAG, "Device register url : " + url);

        Map<String, String> urlParams = new HashMap<>();
        // deviceId is read from the plain extras bundle, separately from the request object.
        urlParams.put("deviceId", bundle.getString("deviceId"));

        Intent localIntent = new Intent("com.incentivio.sdk.services.devicemanager.broadcast_device_register");

        // The starting delay lies between 2000 and 2999 ms and doubles after each failed attempt.
        // For a start of 2500, the waits before attempts two to five are 2500, 5000, 10000 and
        // 20000 ms, 37.5 s in total.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // The server might be unavailable, so registration is retried
        // a few times with an increasing delay.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {

                HttpEntity<Void> resEntity = restTemplate
                        .exchange(url, HttpMethod.PUT, requestEntity, Void.class, urlParams);

                Log.d(TAG, "Device register resEntity : " + resEntity);
                // A successful exchange ends the loop at once; there is no body to read because
                // the response type is Void.
                localIntent.putExtra("is_success", true);
                break;
            } catch (IncentivioRestClientException e) {
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                Log.e(TAG, "Failed to register on attempt " + i, e);
                // The last attempt records the error and leaves without sleeping, so no wait
                // follows the final failure.
                if (i == MAX_ATTEMPTS) {
                    localIntent.putExtra("is_error", true);
                    localIntent.putExtra("incentivio_code", e.getIncentivioCode());
                    localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted - stop retrying.
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restoring the interrupt flag keeps the interruption visible to the thread.
                    // The error extras come from the request failure that came before the sleep,
                    // not from the interruption.
                    Thread.currentThread().interrupt();
                    localIntent.putExtra("is_error", true);
                    localIntent.putExtra("incentivio_code", e.getIncentivioCode());
                    localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
                    break;
                }
                // increase backoff exponentially
                backoff *= 2;
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
                Log.e(TAG, "Failed to register on attempt " + i, e);
                // Other exceptions follow the same retry and backoff schedule, but they report the
                // exception messages instead of the service code and message.
                if (i == MAX_ATTEMPTS) {
                    localIntent.putExtra("is_error", true);
                    localIntent.putExtra("exception", e.getMessage());
                    localIntent.putExtra("exception_code", e.getLocalizedMessage());
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted - stop retrying.
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();
                    localIntent.putExtra("is_error", true);
                    localIntent.putExtra("exception", e.getMessage());
                    localIntent.putExtra("exception_code", e.getLocalizedMessage());
                    break;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        // Each way out of the loop has set either is_success or is_error before this single
        // broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
