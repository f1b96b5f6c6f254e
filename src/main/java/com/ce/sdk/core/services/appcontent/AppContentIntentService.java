/*
 * Fetches one page of app content, messages or offers, chosen by an int request-type extra that
 * defaults to content, and delivers the result in a local broadcast. onHandleIntent reads the
 * AppContentRequest, fills the page, count and languageCode placeholders, and GETs the selected
 * endpoint through the authenticated RestTemplate. For offers, a boolean extra can append a
 * loyalty filter. Only the offer list from the response is broadcast, not the whole response
 * object. Failures and a missing request follow the same is_error, incentivio_code and
 * incentivio_message extras used by the other services.
 */
package com.ce.sdk.core.services.appcontent;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppMessagesResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AppContentIntentService extends IntentService {

    private static final String TAG = AppContentIntentService.class.getSimpleName();
    public static final String BROADCAST_ACTION_APP_CONTENT =
            "com.ce.sdk.core.app.content.app_content_retrieve";
    public static final String BROADCAST_ACTION_APP_MESSAGES =
            "com.ce.sdk.core.app.content.app_messages_retrieve";
    public static final String BROADCAST_ACTION_APP_OFFERS =
            "com.ce.sdk.core.app.content.app_offers_retrieve";
    public static final String APP_CONTENT_RESPONSE_KEY = "app_content_response";
    public static final String APP_MESSAGES_RESPONSE_KEY = "app_messages_response";
    public static final String APP_OFFERS_RESPONSE_KEY = "app_offers_response";
    public static final String EXTRA_APP_CONTENT_REQUEST = "app_content_request_object";
    public static final String EXTRA_REQUEST_TYPE = "app_request_type";
    /**
     * Request-type codes that callers put under EXTRA_REQUEST_TYPE. The numbers do not follow the
     * declaration order: offers is 2 and messages is 3.
     */
    public static final int REQUEST_TYPE_APP_CONTENT = 1;
    public static final int REQUEST_TYPE_APP_MESSAGES = 3;
    public static final int REQUEST_TYPE_APP_OFFERS = 2;
    /**
     * The braced names must match the uriVariables keys page, count and languageCode. The map also
     * holds clientId and userId, which none of these templates reference.
     */
    public static final String APP_CONTENT_URL = "/appcontent?page={page}&count={count}&languagecode={languageCode}";
    public static final String APP_OFFERS_URL = "/appoffers?page={page}&count={count}&languagecode={languageCode}";
    public static final String APP_MESSAGES_URL = "/appmessages?page={page}&count={count}&languagecode={languageCode}";
    /**
     * Read for every intent but only affects the offers request.
     */
    public static final String EXTRA_APP_CONTENT_LOYALTY_OFFER = "app_content_loyalty_offer_key";

    public AppContentIntentService() {
        super(AppContentIntentService.class.getSimpleName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "App Content Intent service started.");

        // A missing type defaults to content. Any int other than 1, 2 or 3 sets no action and adds
        // no response extra, yet a broadcast is still sent.
        int reqType = intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_APP_CONTENT);

        boolean isLoyalty = intent.getBooleanExtra(EXTRA_APP_CONTENT_LOYALTY_OFFER,false);
        // Created before the request check, so the "Empty Request." broadcast still carries the
        // action for the requested type.
        Intent broadcastIntent = new Intent();

        if (reqType == REQUEST_TYPE_APP_CONTENT) {
            broadcastIntent.setAction(BROADCAST_ACTION_APP_CONTENT);
        }
        else if (reqType == REQUEST_TYPE_APP_MESSAGES) {
            broadcastIntent.setAction(BROADCAST_ACTION_APP_MESSAGES);
        }
        else if (reqType == REQUEST_TYPE_APP_OFFERS) {
            broadcastIntent.setAction(BROADCAST_ACTION_APP_OFFERS);
        }

        final AppContentRequest appContentRequest =
                intent.getParcelableExtra(EXTRA_APP_CONTENT_REQUEST);

        // Null when the caller attached no request under EXTRA_APP_CONTENT_REQUEST.
        if (appContentRequest != null) {
            /** get an instance of RestTemplates **/
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // Builds request header & url parameters
            final Map<String, Object> uriVariables = new HashMap<>();
            uriVariables.put("clientId", SDKContext.getContextInstance().getClientId());
            uriVariables.put("userId", SDKContext.getContextInstance().getAccountID());
            // These reads run outside the try, so the request must carry a non-null page object.
            uriVariables.put("page", appContentRequest.getPage().getCurrentPage());
            uriVariables.put("count", appContentRequest.getPage().getCount());
            uriVariables.put("languageCode", appContentRequest.getLanguageCode());

            try {
                if (reqType == REQUEST_TYPE_APP_CONTENT) {
                    String url = SDKContext.getContextInstance().getBaseUrl()
                            + SDKContext.getContextInstance().getBaseApiName()
                            + APP_CONTENT_URL;
                    // getForEntity expands the placeholders, for example page 2 with count 10
                    // gives page=2&count=10, then deserializes JSON into AppContentResponse.
                    ResponseEntity<AppContentResponse> response = restTemplate.
                            getForEntity(url, AppContentResponse.class, uriVariables);

                    Log.d(TAG, "App Content response entity : " + response);

                    AppContentResponse appContentResponse = response.getBody();
                    Log.d(TAG, "App content response : " + appContentResponse);
                    broadcastIntent.putExtra(APP_CONTENT_RESPONSE_KEY, appContentResponse);
                }
                else if (reqType == REQUEST_TYPE_APP_MESSAGES) {
                    String url = SDKContext.getContextInstance().getBaseUrl()
                            + SDKContext.getContextInstance().getBaseApiName()
                            + APP_MESSAGES_URL;
                    ResponseEntity<AppMessagesResponse> response = restTemplate.
                            getForEntity(url, AppMessagesResponse.class, uriVariables);

                    Log.d(TAG, "App messages response entity : " + response);

                    AppMessagesResponse appMessagesResponse = response.getBody();
                    Log.d(TAG, "App messages response : " + appMessagesResponse);
                    broadcastIntent.putExtra(APP_MESSAGES_RESPONSE_KEY, appMessagesResponse);
                }
                else if (reqType == REQUEST_TYPE_APP_OFFERS) {
                    String url = SDKContext.getContextInstance().getBaseUrl()
                            + SDKContext.getContextInstance().getBaseApiName()
                            + APP_OFFERS_URL;

                    // Appended after the template, so the query ends with
                    // &languagecode={languageCode}&loyalty=true. The literal suffix does not
                    // interfere with placeholder expansion.
                    if(isLoyalty)
                        url += "&loyalty=true";

                    // Offers are parsed into the same AppContentResponse type as content.
                    ResponseEntity<AppContentResponse> response = restTemplate.
                            getForEntity(url, AppContentResponse.class, uriVariables);

                    Log.d(TAG, "App offers response entity : " + response);

                    AppContentResponse appContentResponse = response.getBody();
                    Log.d(TAG, "App offers response : " + appContentResponse);
                    // Only the offer list is put in the broadcast. If the body is null, this call
                    // throws and the generic catch turns it into an "Exception Occurred." error
                    // broadcast.
                    broadcastIntent.putExtra(APP_OFFERS_RESPONSE_KEY,
                            appContentResponse.getOfferList());
                }
            } catch (IncentivioRestClientException eRest) {
                // Server-reported failures forward their code and message rather than the
                // exception itself.
                Log.d(TAG, "HttpStatus : " + eRest.getHttpStatusCode() +
                        " incentivio code : " + eRest.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", eRest.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", eRest.getIncentivioMessage());
            } catch (Exception e){
                // String.valueOf guards against a null exception message, which Android's Log
                // would reject.
                Log.d(TAG, String.valueOf(e.getMessage()));

                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());

            }

        }
        else{
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }
        // Runs on every path, so each queued intent yields exactly one broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

}
