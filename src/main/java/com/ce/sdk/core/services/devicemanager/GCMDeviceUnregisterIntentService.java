/*
 * Unregisters the device by sending a DELETE for devices/{deviceId} and reports the outcome in a
 * single local broadcast. Unlike registration, it makes one attempt with no retry. The request
 * carries only JSON content-type headers and no body.
 */
package com.ce.sdk.core.services.devicemanager;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class GCMDeviceUnregisterIntentService extends IntentService {


    private static final String TAG = GCMDeviceUnregisterIntentService.class.getSimpleName() + " &&&&&&&&&&";
    private static final String DEVICE_UNREGISTER_URL = "/devices/{deviceId}";

    public GCMDeviceUnregisterIntentService() {
        super(GCMDeviceUnregisterIntentService.class.getSimpleName());
    }

    public GCMDeviceUnregisterIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "&&&&&&&&&& Device unregister service started");

        final Bundle bundle = intent.getExtras();

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(new MediaType("application", "json"));

        // The entity holds headers only; the device is identified solely by the URL.
        HttpEntity requestEntity = new HttpEntity<>(requestHeaders);

        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + DEVICE_UNREGISTER_URL;
        Log.d(TAG, "Device unregister url : " + url);

        Map<String, String> urlParams = new HashMap<>();
        // The {deviceId} placeholder is filled from the deviceId string extra. The URL path is the
        // same one registration uses, and only the HTTP method differs.
        urlParams.put("deviceId", bundle.getString("deviceId"));

        Intent localIntent = new Intent("com.incentivio.sdk.services.devicemanager.broadcast_device_unregister");

        try {
            HttpEntity<Void> resEntity = restTemplate
                    .exchange(url, HttpMethod.DELETE, requestEntity, Void.class, urlParams);

            Log.d(TAG, "Device unregister resEntity : " + resEntity);
            // is_success is set only when exchange returns without throwing; the empty Void body
            // is ignored.
            localIntent.putExtra("is_success", true);
        } catch (IncentivioRestClientException e) {
            // Service errors forward the server's code and message, and other failures forward the
            // exception's message and localized message. Both set is_error as well.
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", e.getIncentivioCode());
            localIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("exception", e.getMessage());
            localIntent.putExtra("exception_code", e.getLocalizedMessage());
        }
        // The broadcast goes out once, after whichever branch ran.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
