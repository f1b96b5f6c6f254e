/*
 * Replaces an order's items by PUTing the parcelled items request to the order's updateorderitems
 * endpoint, then broadcasts the result. Both the order id and the items extras must be present;
 * otherwise no request is made and a bad-request error built from string resources is broadcast. A
 * successful PUT yields response=true. Failures set is_error plus either the server code and
 * message or the exception text. The client comes from the factory's unauthenticated template.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

/**
 * an {@link IntentService} subclass for updating the order items with result order.
 */
public class UpdateOrderIntentService extends IntentService {
    
    public static final String ORDER_ID_DATA_KEY = "order_id";
    
    /**
     * Must hold an UpdateOrderItemsRequest Parcelable; ORDER_ID_DATA_KEY holds the id as a String.
     */
    public static final String ORDER_ITEMS_DATA_KEY = "order_items";
    
    /**
     * Default Constructor, just calls the parent.
     */
    public UpdateOrderIntentService() {
        
        super(UpdateOrderIntentService.class.getSimpleName());
        
    }
    
    /**
     * Logic of the service. Currently using a {@link org.springframework.web.client.RestTemplate}.
     * 
     * @param intent
     *        - {@link android.content.Intent} with a bundle to which it should add data to be broadcasted.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        final Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.order.update");
        
        // containsKey checks only presence, so a key mapped to null still passes this guard.
        if((intent.getExtras() != null) && (intent.getExtras().containsKey(ORDER_ID_DATA_KEY)) && (intent.getExtras().containsKey(ORDER_ITEMS_DATA_KEY)))
            
        {
            final UpdateOrderItemsRequest orderItemsRequest = intent.getExtras().getParcelable(ORDER_ITEMS_DATA_KEY);
            final String orderID = intent.getExtras().getString(ORDER_ID_DATA_KEY);
            
            final RestTemplate template = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            Map<String, String> urlPathParams = new HashMap<String, String>();
            urlPathParams.put("order_id", orderID);
            
            // The base URL and the configured API name form the prefix; {order_id} is expanded
            // from urlPathParams by put.
            final String requestURL =
                    SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders/{order_id}/updateorderitems";
            
            try {
                // put returns nothing, so success is inferred solely from no exception being
                // thrown.
                template.put(requestURL, orderItemsRequest, urlPathParams);
                
                localIntent.putExtra("response", true);
                
            } catch (IncentivioRestClientException restExc) {
                
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", restExc.getIncentivioCode());
                localIntent.putExtra("incentivio_message", restExc.getIncentivioMessage());
                
            } catch (Exception ex) {
                
                localIntent.putExtra("is_error", true);
                // Both extras carry exception text; getLocalizedMessage returns the same string as
                // getMessage unless the exception overrides it.
                localIntent.putExtra("exception", ex.getMessage());
                localIntent.putExtra("exception_code", ex.getLocalizedMessage());
            }
            
        } else {
            
            // The missing-input case reuses the exception-case keys, so receivers can handle both
            // the same way.
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            localIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }
        
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
    
}
