/*
 * Asks the server whether ordering is available at one store for a given device location, then
 * broadcasts the answer locally. The caller supplies a store id and an android Location, and the
 * coordinates are sent as lat and lon query values on a GET made with the template from
 * getRestTemplateForUnAuthEndPoints. On success the OrderAvailabilityResponse goes under
 * "response". On failure "is_error" is set along with either the server code and message or
 * "exception" and "exception_code" texts.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderAvailabilityIntentService extends IntentService {

    /**
     * Extra key for the store id String that fills {store_id} in the availability path.
     */
    public static final String STORE_ID_DATA_KEY = "store_id";
    /**
     * Extra key for a Parcelable android Location whose coordinates become the lat and lon query
     * values.
     */
    public static final String LOCATION_DATA_KEY = "location";

    public OrderAvailabilityIntentService() {
        super(OrderAvailabilityIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent workIntent) {
        final Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.order.availability");
        // The call is made only when extras exist, both keys are present and the location is
        // non-null; otherwise the bad request strings from resources are broadcast.
        if (workIntent.getExtras() != null && workIntent.getExtras().containsKey(STORE_ID_DATA_KEY) && workIntent.getExtras().containsKey(LOCATION_DATA_KEY) && workIntent.getExtras().getParcelable(LOCATION_DATA_KEY) != null) {
            final Location location = workIntent.getExtras().getParcelable(LOCATION_DATA_KEY);
            final String storeId = workIntent.getExtras().getString(STORE_ID_DATA_KEY);

            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            // URL parameters
            Map<String, String> urlParameters = new HashMap<>();
            urlParameters.put("store_id", storeId);
            // Coordinates are turned into decimal strings, so a latitude of 40.5 expands {lat} to
            // "40.5".
            urlParameters.put("lat", String.valueOf(location.getLatitude()));
            urlParameters.put("lon", String.valueOf(location.getLongitude()));
            String subUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/locations/{store_id}/orderavailability?lat={lat}&lon={lon}";

            try {
                // Send the request as GET
                ResponseEntity<OrderAvailabilityResponse> responseOrderAvailabilityData = restTemplate.getForEntity(subUrl, OrderAvailabilityResponse.class, urlParameters);
                // Update as status code is success
                OrderAvailabilityResponse availabilityDataResponse = responseOrderAvailabilityData.getBody();
                // The body is put under the plain key "response", with no constant defined for it,
                // so receivers must use that exact string.
                localIntent.putExtra("response", availabilityDataResponse);
            } catch (IncentivioRestClientException incentivioRestClientException) {
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
                localIntent.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
            } catch (Exception exception) {
                // A general failure here reports under "exception" and "exception_code" rather
                // than "incentivio_code" and "incentivio_message", so receivers of this action
                // must read those keys.
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("exception", exception.getMessage());
                localIntent.putExtra("exception_code", exception.getLocalizedMessage());
            }
        } else {
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            localIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
