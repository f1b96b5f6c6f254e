/*
 * Retrieves an AppCompatibilityResponse for a given platform and SDK version with an authenticated
 * GET, and reports the result through an in-app local broadcast. onHandleIntent runs on the
 * IntentService worker thread. It reads the AppCompatibilityRequest parcelable from the incoming
 * intent and fills the URL template from it. It sends JSON Accept and CLIENTID headers and puts
 * the parsed body into the broadcast. Server errors, other exceptions and a missing request all
 * send the same broadcast action, with is_error, incentivio_code and incentivio_message extras.
 * Receivers therefore check is_error before reading the response key.
 */
package com.ce.sdk.core.services.appcompatibility;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityRequest;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AppCompatibilityIntentService extends IntentService {

    private static final String TAG = AppCompatibilityIntentService.class.getSimpleName();
    /**
     * Every outcome is sent under this one action, so a single LocalBroadcastManager receiver sees
     * both successes and errors.
     */
    public static final String BROADCAST_ACTION_APP_COMPATIBILITY =
            "com.ce.sdk.core.app.compatibility.app_compatibility_retrieve";
    public static final String APP_COMPATIBILITY_RESPONSE_KEY = "app_compatibility_response";
    public static final String EXTRA_APP_COMPATIBILITY_REQUEST = "app_compatibility_request_object";
    /**
     * The names in braces are filled from the uriVariables map by RestTemplate and must match its
     * keys "platform" and "sdkversion" exactly.
     */
    public static final String APP_COMPATIBILITY_URL = "/appcompatibility?platform={platform}&sdkversion={sdkversion}";

    public AppCompatibilityIntentService() {
        // The name given to super names the IntentService's worker thread, which handles queued
        // intents one at a time.
        super(AppCompatibilityIntentService.class.getSimpleName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "App Compatibility Intent service started.");

        // The action is set before any branching, so the error broadcasts carry it too.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ACTION_APP_COMPATIBILITY);

        final AppCompatibilityRequest appCompatibilityRequest =
                intent.getParcelableExtra(EXTRA_APP_COMPATIBILITY_REQUEST);

        // Null when the caller attached no request or used a key other than
        // EXTRA_APP_COMPATIBILITY_REQUEST.
        if (appCompatibilityRequest != null) {
            /** get an instance of RestTemplates **/
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // Builds request header & url parameters
            final Map<String, Object> uriVariables = new HashMap<>();
            uriVariables.put("platform", appCompatibilityRequest.getPlatform());
            uriVariables.put("sdkversion", appCompatibilityRequest.getSdkVersion());

            try {

                // Built inside the try, so a failure reading the SDK context is reported as an
                // "Exception Occurred." broadcast instead of stopping the service.
                String url = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName()
                        + APP_COMPATIBILITY_URL;

                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

                // The GET has no body; the entity exists only to carry the headers, which
                // getForEntity has no parameter for.
                HttpEntity<Void> requestEntity = new HttpEntity<Void>(null,headers);

                // exchange expands {platform} and {sdkversion} from uriVariables and deserializes
                // the JSON body into AppCompatibilityResponse.
                ResponseEntity<AppCompatibilityResponse> response = restTemplate.
                        exchange(url, HttpMethod.GET,requestEntity, AppCompatibilityResponse.class, uriVariables);

                Log.d(TAG,"App Content response entity : " + response);

                AppCompatibilityResponse appCompatibilityResponse = response.getBody();
                Log.d(TAG,"App content response : " + appCompatibilityResponse);
                broadcastIntent.putExtra(APP_COMPATIBILITY_RESPONSE_KEY, appCompatibilityResponse);

            } catch (IncentivioRestClientException eRest) {
                // This catch must stay ahead of the generic Exception catch, because Java rejects
                // a subclass catch placed after its superclass.
                Log.d(TAG, "HttpStatus : " + eRest.getHttpStatusCode() + " incentivio code : " + eRest.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", eRest.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", eRest.getIncentivioMessage());
            } catch (Exception e){
                Log.d(TAG, "Exception : " + e.getMessage(), e);

                broadcastIntent.putExtra("is_error", true);
                // A fixed code string sets client-side failures apart from codes returned by the
                // server.
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());

            }

        }
        else{
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }
        // Reached on every path, so each handled intent produces exactly one broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

}
