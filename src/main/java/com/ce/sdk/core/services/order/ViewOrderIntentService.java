/*
 * Fetches an order by id with a GET on the order resource and broadcasts the deserialized Order.
 * Only the order id extra is required; without it a bad-request error from string resources is
 * broadcast and no request is made. Success puts the Order under response. Failures set is_error
 * with either the server code and message or the exception text. These are the same extra keys the
 * items update service uses, sent under a different action.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * an {@link IntentService} subclass for viewing order details.
 */
public class ViewOrderIntentService extends IntentService {
    
    public static final String ORDER_ID_DATA_KEY = "order_id";
    
    /**
     * Default Constructor, just calls the parent.
     */
    public ViewOrderIntentService() {
        super(ViewOrderIntentService.class.getSimpleName());
    }
    
    /**
     * Logic of the service. Currently using a {@link org.springframework.web.client.RestTemplate}.
     *
     * @param intent - {@link android.content.Intent} with a bundle to which it should add data to be broadcasted.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        // Receivers tell this result apart by its action, because the extra keys are shared with
        // the other order services.
        final Intent localIntent = new Intent().setAction("com.incentivio.sdk.services.order.view");
        
        // Only key presence is tested; a present but null id goes on to the request.
        if ((intent.getExtras() != null) && (intent.getExtras().containsKey(ORDER_ID_DATA_KEY))) {
            
            final String orderID = intent.getExtras().getString(ORDER_ID_DATA_KEY);
            
            final RestTemplate template = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            
            final String requestURL =
                    SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders/{order_id}";
            try {
                Map<String, String> urlParam = new HashMap<>();
                urlParam.put("order_id", orderID);
                // getForEntity expands {order_id} from urlParam and maps the JSON body to Order;
                // an empty body leaves a null body, so a null response extra is put.
                final ResponseEntity<Order> groupResponseEntity = template.getForEntity(requestURL, Order.class, urlParam);
                // Logs the whole entity, including status and headers, not just the body.
                Log.d(ViewOrderIntentService.class.getSimpleName(), groupResponseEntity.toString());
                final Order response = groupResponseEntity.getBody();
                localIntent.putExtra("response", response);
                
            } catch (IncentivioRestClientException restExc) {
                
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", restExc.getIncentivioCode());
                localIntent.putExtra("incentivio_message", restExc.getIncentivioMessage());
                
            } catch (Exception ex) {
                
                // Both texts usually match, as getLocalizedMessage falls back to getMessage by
                // default.
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("exception", ex.getMessage());
                localIntent.putExtra("exception_code", ex.getLocalizedMessage());
            }
            
        } else {
            
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            localIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }
        
        // One broadcast per intent on every path, including the bad-request branch.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
