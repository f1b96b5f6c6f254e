/*
 * Looks up stores within a radius of a location, one page at a time, and returns the result in a
 * local broadcast with BROADCAST_ACTION_STORES_NEAR_LOCATION. onHandleIntent reads a StoresRequest
 * from EXTRA_STORES, fills the paging, radius and coordinate placeholders of the stores URL, and
 * sends a GET with a JSON Accept header and a CLIENTID header taken from SDKContext. The caller
 * name from the incoming intent is copied onto every outgoing broadcast. Errors use the same
 * is_error, incentivio_code and incentivio_message extras as the point services.
 */
package com.ce.sdk.core.services.stores;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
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

public class StoresIntentService extends IntentService {
    private static final String TAG = StoresIntentService.class.getSimpleName();
    public static final String EXTRA_STORES = "stores_request_object";
    /**
     * Read from the incoming intent and written back under the same key on the reply, so a
     * receiver can match a reply to the caller value it sent.
     */
    public static final String EXTRA_CALLER_NAME = "stores_request_caller";

    public static final String BROADCAST_ACTION_STORES_NEAR_LOCATION = "com.incentivio.sdk.core.stores.stores_near_location";
    public static final String STORE_RESPONSE_KEY = "stores_response";

    /**
     * Placeholders are matched by name, so the map entries below can be put in any order; each
     * {name} slot takes the map value stored under that name.
     */
    public static final String STORES_URL = "/stores?count={count}&latitude={latitude}&longitude={longitude}&page={page}&radius={radius}";

    public StoresIntentService() {
        super(StoresIntentService.class.getSimpleName());
    }

    public StoresIntentService(final String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Stores Intent Service Started");

        final Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_STORES_NEAR_LOCATION);
        // getStringExtra yields null when the caller set no name, and that null is passed on as it
        // is.
        broadcastIntent.putExtra(EXTRA_CALLER_NAME, intent.getStringExtra(EXTRA_CALLER_NAME));

        final StoresRequest storesRequest = intent.getParcelableExtra(EXTRA_STORES);

        if(storesRequest != null){
            // The template is fetched only once a request is known to be present.
            final RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            final String url = SDKContext.getContextInstance().getBaseUrl()
                    + SDKContext.getContextInstance().getBaseApiName()
                    + STORES_URL;

            final Map<String, Object> urlParams = new HashMap<String, Object>();
            urlParams.put("count", storesRequest.getPaging().getCount());
            urlParams.put("page", storesRequest.getPaging().getCurrentPage());
            urlParams.put("radius", storesRequest.getRadius());
            urlParams.put("latitude", storesRequest.getLocation().getLatitude());
            urlParams.put("longitude", storesRequest.getLocation().getLongitude());

            try{
                final HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

                // getForEntity takes no request headers, so this call uses exchange with GET to
                // send the CLIENTID and Accept headers.
                requestHeaders.add("CLIENTID", SDKContext.getContextInstance().getClientId());

                // A GET has no body, so the entity carries only the headers.
                final HttpEntity<Void> requestEntity = new HttpEntity<Void>(null, requestHeaders);
                final ResponseEntity<StoresResponse> pointBalanceResponseObj = restTemplate.exchange(url, HttpMethod.GET, requestEntity, StoresResponse.class,urlParams );
                Log.d(TAG, "Stores response entity : " + pointBalanceResponseObj);
                final StoresResponse storesResponse = pointBalanceResponseObj.getBody();
                Log.d(TAG, "Stores response : " + storesResponse);
                broadcastIntent.putExtra(STORE_RESPONSE_KEY, storesResponse);
            }catch (final IncentivioRestClientException ex){
                Log.d(TAG, "HttpStatus : "+ex.getHttpStatusCode() + " incentivio code : "+ex.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
            }catch(final Exception ex){
                // Unlike the point services, the whole exception is passed to the log so its stack
                // trace is kept.
                Log.d(TAG, "Stores request failed", ex);
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", ex.getMessage());
            }
        }else{
            // A missing extra or one that unpacks to null ends here without any network call.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "Stores Request is Empty");
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }
}
