/*
 * Looks up the details of one order location by id, in the language set in SDKContext, and
 * broadcasts the Store result. The caller passes the id as a String extra. The service expands
 * that id and the language code into ORDER_LOCATION_DETAIL_URL and sends a GET with a JSON Accept
 * header and a CLIENTID header. The outcome is broadcast under
 * BROADCAST_ACTION_ORDER_LOCATION_DETAIL, and errors use the same "is_error", code and message
 * extras as the item price service.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.stores.Store;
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

/**
 * OrderLocationDetailIntentService uses IntentService to connect to the network and fetch Order location details. This service broadcasts orders location details.
 * <p/>
 * Start this service with the location id; the store details are broadcast after the service
 * completes the location call.
 */
public class OrderLocationDetailIntentService extends IntentService {
    /**
     * Extra location id
     */
    public static final String EXTRA_KEY_ORDER_LOCATION_ID = "extra_order_location_id";
    /**
     * Store Response Key
     */
    public static final String EXTRA_KEY_STORE_RESPONSE_KEY = "extra_order_location_detail";
    /**
     * Broadcast Identifier
     */
    public static final String BROADCAST_ACTION_ORDER_LOCATION_DETAIL = "com.incentivio.sdk.core.order.order_location_detail";
    /**
     * URL for getting Location details from Incentivio
     */
    public static final String ORDER_LOCATION_DETAIL_URL = "/locationsdetail/{store_id}?langCode={lang_code}";
    /**
     * Log tag; its value equals the worker thread name passed in the constructor.
     */
    private static final String TAG = OrderLocationDetailIntentService.class.getSimpleName();

    public OrderLocationDetailIntentService() {
        // Use the TAG to name the worker thread
        super(OrderLocationDetailIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {


        // Broadcast intent carrying the result
        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_ORDER_LOCATION_DETAIL);

        // getStringExtra returns null when the key is missing, which the check below turns into an
        // error broadcast.
        String orderLocationId = workIntent.getStringExtra(EXTRA_KEY_ORDER_LOCATION_ID);

        // A missing id yields "Empty Request." without calling the server.
        if (orderLocationId != null) {

            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            String subUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + ORDER_LOCATION_DETAIL_URL;
            Log.v(TAG, "Store location URL:" + subUrl);
            // Values are held as Objects so the language code can be passed as returned; an id of
            // "42" and a language of "en" give .../locationsdetail/42?langCode=en.
            Map<String, Object> urlParameters = new HashMap<>();
            urlParameters.put("store_id", orderLocationId);
            urlParameters.put("lang_code", SDKContext.getContextInstance().getLanguageCode());

            try {
                // Create request headers
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                // Sends the client id from SDKContext as a CLIENTID header on this call, which
                // uses the template from getRestTemplateForUnAuthEndPoints.
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                // The entity has no body and only carries the headers; exchange is used because
                // getForEntity takes no headers.
                HttpEntity<Void> entity = new HttpEntity<>(null, headers);

                // Send the request as GET
                ResponseEntity<Store> responseStoreDetailEntity = restTemplate.exchange(subUrl, HttpMethod.GET, entity, Store.class, urlParameters);

                // Update as status code is success
                Store store = responseStoreDetailEntity.getBody();
                // On success the Store is attached under EXTRA_KEY_STORE_RESPONSE_KEY and no error
                // flag is set.
                broadcastIntent.putExtra(EXTRA_KEY_STORE_RESPONSE_KEY, store);
            } catch (IncentivioRestClientException incentivioRestClientException) {
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
            } catch (Exception e) {
                broadcastIntent.putExtra("is_error", true);
                // Failures other than the client exception get a fixed code text, with the
                // exception message, possibly null, as the message.
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }

        } else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "Location Request is Empty");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
