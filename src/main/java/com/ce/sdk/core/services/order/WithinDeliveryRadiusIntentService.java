package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * an {@link IntentService} subclass for passing in the input location variables and receiving a boolean response from
 * the Incentivio API, telling if the user is in the delivery zone of the given store.
 * This takes in {@link android.location.Location} and the {@code store ID}
 */
public class WithinDeliveryRadiusIntentService extends IntentService {
    
    public static final String LOCATION_DATA_KEY = "location";
    
    public static final String STORE_ID_DATA_KEY = "store_id";
    
    /**
     * Default Constructor, just calls the parent.
     */
    public WithinDeliveryRadiusIntentService() {
        super(WithinDeliveryRadiusIntentService.class.getSimpleName());
    }
    
    /**
     * Logic of this service. Currently using a {@link org.springframework.web.client.RestTemplate}.
     *
     * @param intent
     *        - {@link Intent} with a bundle to which it should add data to be broadcasted.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        final Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.order.location.within.radius");
        
        // The location must be present and non-null, because it is dereferenced below for latitude
        // and longitude. The store id is only checked for presence.
        if((intent.getExtras() != null) && (intent.getExtras().containsKey(STORE_ID_DATA_KEY)) && (intent.getExtras().containsKey(LOCATION_DATA_KEY))
                && (intent.getExtras().getParcelable(LOCATION_DATA_KEY) != null))
            
        {
            final Location location = intent.getExtras().getParcelable(LOCATION_DATA_KEY);
            final String venueID = intent.getExtras().getString(STORE_ID_DATA_KEY);
            
            final RestTemplate template = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            Map<String, String> urlPathParams = new HashMap<String, String>();
            urlPathParams.put("store_id", venueID);
            // String.valueOf(double) can give scientific notation. For example, 37.5 gives "37.5",
            // but 0.00001 gives "1.0E-5", and that text is what reaches the query string.
            urlPathParams.put("lat", String.valueOf(location.getLatitude()));
            urlPathParams.put("lon", String.valueOf(location.getLongitude()));
            
            final String requestURL =
                    SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/locations/{store_id}/withindeliveryradius?lat={lat}&lon={lon}";
            try {
                final ResponseEntity<Boolean> availabilityResponseEntity = template.getForEntity(requestURL, Boolean.class, urlPathParams);
                // Unboxing a null body throws NullPointerException, which the generic catch
                // reports as is_error.
                final boolean response = availabilityResponseEntity.getBody();
                
                // Stored as a primitive boolean, so receivers read it with getBooleanExtra.
                localIntent.putExtra("response", response);
                
            } catch (IncentivioRestClientException restExc) {
                
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", restExc.getIncentivioCode());
                localIntent.putExtra("incentivio_message", restExc.getIncentivioMessage());
                
            } catch (Exception ex) {
                
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("exception", ex.getMessage());
                localIntent.putExtra("exception_code", ex.getLocalizedMessage());
            }
            
        } else {
            
            // Missing extras, or a null location, are reported without any network call.
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            localIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }
        
        // Exactly one broadcast per intent, whichever branch ran.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
