/*
 * Requests the catalogs for one store, or for every store, from the catalogs endpoint and hands
 * the result to listeners by local broadcast. onHandleIntent runs on the IntentService worker
 * thread and builds the query from SDKContext settings and the intent extras. After the call it
 * sends one broadcast carrying either the response array with the request identifier, or error
 * details.
 */
package com.ce.sdk.core.services.mobilelist;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Service class for Get All Catalogs API
 */
public class CatalogsIntentService extends IntentService {

    /**
     * Request identifier read as a long, 0 if absent; it is echoed back only in successful
     * broadcasts so callers can match replies to requests.
     */
    public static final String REQUEST_IDENTIFIER_KEY = "request_identifier";

    /**
     * Optional store id; when it is absent the request asks for all stores.
     */
    public static final String STORE_ID_DATA_KEY = "store_id";


    public CatalogsIntentService() {
        super(CatalogsIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
        long requestKey = intent.getLongExtra(REQUEST_IDENTIFIER_KEY, 0);
        String storeId = intent.getStringExtra(STORE_ID_DATA_KEY);
        Log.d(CatalogsIntentService.class.getSimpleName(), "Request received to get catalog with " +
                                "REQUEST_IDENTIFIER : [" + requestKey + "]");
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("lang_code", SDKContext.getContextInstance().getLanguageCode());
        urlParams.put("local_date", CommonUtils.generateLocalDate());
        urlParams.put("client_id", SDKContext.getContextInstance().getClientId());
        // A missing store id becomes "*", which is sent as the storeIds value in place of a single
        // id.
        if(storeId==null) {
            storeId = "*";
        }
        urlParams.put("store_id", storeId);

        // RestTemplate expands each braced placeholder from urlParams.
        final String url = SDKContext.getContextInstance().getBaseUrl()+SDKContext.getContextInstance().getBaseApiName()+"/catalogs?langCode={lang_code}" +
                "&localDate={local_date}&clientId={client_id}&storeIds={store_id}";
        Intent output = new Intent().setAction("com.incentivio.sdk.services.mobilelist.broadcast_catalog");
        try {
            ResponseEntity<CatalogResponse[]> catalogResponseEntity = restTemplate.getForEntity(url, CatalogResponse[].class, urlParams);
            Log.d(GroupIntentService.class.getSimpleName(), catalogResponseEntity.toString());
            CatalogResponse[] response = catalogResponseEntity.getBody();
            output.putExtra("response", response);
            output.putExtra(REQUEST_IDENTIFIER_KEY, requestKey);
        } catch(IncentivioRestClientException ex) {
            output.putExtra("is_error", true);
            output.putExtra("incentivio_code", ex.getIncentivioCode());
            output.putExtra("incentivio_message", ex.getIncentivioMessage());
        }
        catch(Exception ex) {
            output.putExtra("is_error", true);
            output.putExtra("exception", ex.getMessage());
            output.putExtra("exception_code", ex.getLocalizedMessage());
        }
        // Sent after success and after either error, so a listener gets one broadcast for each
        // handled request.
        LocalBroadcastManager.getInstance(this).sendBroadcast(output);
        Log.d(CatalogsIntentService.class.getSimpleName(), "Catalog response broadcast sent");
    }
}
