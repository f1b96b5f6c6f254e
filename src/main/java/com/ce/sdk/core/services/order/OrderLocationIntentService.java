/*
 * Searches for order locations near a point and broadcasts one page of results. The caller passes
 * a StoresRequest carrying paging, a radius and a location. These values and the SDKContext
 * language code fill the query of a GET on /locations, which also fixes sorting by title in
 * descending order. The call uses the template from getRestTemplateForUnAuthEndPoints with a
 * CLIENTID header, and the outcome goes under "response" or into the shared error extras.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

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

public class OrderLocationIntentService extends IntentService {

    /**
     * Extra key for the Parcelable StoresRequest; if it is missing, an "Empty Request." error is
     * broadcast.
     */
    public static final String STORES_REQUEST_DATA_KEY = "stores_request";

    public OrderLocationIntentService() {
        super(OrderLocationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        //broadcast order locations data
        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.order.location");
        StoresRequest storesRequest = workIntent.getParcelableExtra(STORES_REQUEST_DATA_KEY);
        if (storesRequest != null) {

            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            // Each {name} placeholder needs an entry in urlParameters; sortby and sortdirection
            // are literals that callers cannot change.
            String subUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/locations?count={count}&latitude={latitude}&longitude={longitude}&page={page}&radius={radius}&sortby=title&sortdirection=DESC&langCode={lang_code}";
            Map<String, Object> urlParameters = new HashMap<String, Object>();
            // Count and page come from the request's Paging, so a count of 20 on page 1 expands to
            // count=20&page=1.
            urlParameters.put("count", storesRequest.getPaging().getCount());
            urlParameters.put("page", storesRequest.getPaging().getCurrentPage());
            urlParameters.put("radius", storesRequest.getRadius());
            urlParameters.put("lang_code", SDKContext.getContextInstance().getLanguageCode());
            // Coordinates are stored as numbers and turned into text when RestTemplate expands the
            // URL.
            urlParameters.put("latitude", storesRequest.getLocation().getLatitude());
            urlParameters.put("longitude", storesRequest.getLocation().getLongitude());

            try {
                // Create request headers
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                // A body-less entity whose only purpose is to carry the headers into exchange.
                HttpEntity<Void> entity = new HttpEntity<>(null, headers);

                // Send the request as GET
                ResponseEntity<StoresResponse> responseStoresEntity = restTemplate.exchange(subUrl, HttpMethod.GET, entity, StoresResponse.class, urlParameters);

                // Update as status code is success
                StoresResponse storesResponse = responseStoresEntity.getBody();
                broadcastIntent.putExtra("response", storesResponse);
            } catch (IncentivioRestClientException incentivioRestClientException) {
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
            } catch (Exception e) {
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            // Uses the same message text as the location detail service, so both report an empty
            // request the same way.
            broadcastIntent.putExtra("incentivio_message", "Location Request is Empty");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
