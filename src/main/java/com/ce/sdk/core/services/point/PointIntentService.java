/*
 * Fetches the loyalty point balance, a page of point history or the points summary from the server
 * and returns each result in a local broadcast. onHandleIntent checks the intent's extras in a
 * fixed order, balance, then history, then summary, and serves only the first one found, setting
 * the matching broadcast action and response key. Each branch builds its URL from the SDKContext
 * base URL and API name, issues a GET through the RestTemplate from RestTemplateFactory and
 * converts the body to that branch's response type. Failures become the shared is_error,
 * incentivio_code and incentivio_message extras, and the broadcast is sent once at the end
 * whichever branch ran.
 */
package com.ce.sdk.core.services.point;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class PointIntentService extends IntentService{
    private static final String TAG = PointIntentService.class.getSimpleName();
    /**
     * Balance is requested with a boolean extra and history with a PointHistoryRequest parcelable,
     * while summary needs only the presence of its extra; its value is never read.
     */
    public static final String EXTRA_POINT_BALANCE = "point_balance_request_object";
    public static final String EXTRA_POINT_HISTORY = "point_history_request_object";
    public static final String EXTRA_POINT_SUMMARY = "point_summary_request_object";

    public static final String BROADCAST_ACTION_POINT_BALANCE = "com.incentivio.sdk.core.point.point_balance";
    public static final String BROADCAST_ACTION_POINT_HISTORY = "com.incentivio.sdk.core.point.point_history";
    public static final String BROADCAST_ACTION_POINT_SUMMARY = "com.incentivio.sdk.core.point.point_summary";
    public static final String KEY_POINT_BALANCE = "point_balance_response";
    public static final String KEY_POINT_HISTORY = "point_history_response";
    public static final String KEY_POINT_SUMMARY = "point_summary_response";

    public static final String POINT_BALANCE_URL = "/loyaltyaccounts";
    /**
     * The {count} and {page} placeholders are filled by name from the map built in the history
     * branch; sorting is always by transactionDate.
     */
    public static final String POINT_HISTORY_URL = "/loyaltyaccounts/accounthistory?count={count}&page={page}&sortby=transactionDate";
    public static final String POINT_SUMMARY_URL = "/loyaltypointssummary";

    public PointIntentService(){
        super(PointIntentService.class.getSimpleName());
    }
    /**
     * Lets a subclass give the worker thread its own name; the no-argument constructor uses this
     * class's simple name.
     */
    public PointIntentService(final String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Starting Point Intent Service.");

        // The action is left unset here and chosen by whichever branch runs; if the intent has
        // none of the three extras, this intent is sent with no action and no extras.
        Intent broadcastIntent = new Intent();

        final RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        // Only one request kind is served per intent: an intent carrying both balance and history
        // extras gets only the balance reply.
        if(intent.hasExtra(EXTRA_POINT_BALANCE)){
            broadcastIntent.setAction(BROADCAST_ACTION_POINT_BALANCE);
            // The extra must be true to fetch; a false value, or a value of another type read as
            // the default false, leads to the empty-request error.
            final boolean pointBalanceRequest = intent.getBooleanExtra(EXTRA_POINT_BALANCE, false);

            if(pointBalanceRequest){
                final String url = SDKContext.getContextInstance().getBaseUrl()
                                    +SDKContext.getContextInstance().getBaseApiName()
                                    +POINT_BALANCE_URL;

                try {
                    final ResponseEntity<PointBalanceResponse> pointBalanceResponseObj = restTemplate.getForEntity(url, PointBalanceResponse.class);
                    Log.d(TAG, "Point balance response entity : " + pointBalanceResponseObj);
                    final PointBalanceResponse pointBalanceResponse = pointBalanceResponseObj.getBody();
                    Log.d(TAG, "Point Balance response : " + pointBalanceResponse);
                    broadcastIntent.putExtra(KEY_POINT_BALANCE, pointBalanceResponse);
                }catch (final IncentivioRestClientException ex){
                    Log.d(TAG, "HttpStatus : "+ex.getHttpStatusCode() + " incentivio code : "+ex.getIncentivioCode());
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                    broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
                }catch(final Exception ex){
                    // String.valueOf turns a null exception message into the text null before it
                    // is logged.
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                    broadcastIntent.putExtra("incentivio_message", ex.getMessage());
                }
            }else{
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Empty Request.");
                broadcastIntent.putExtra("incentivio_message", "Point Request is Empty.");
            }
        }else if(intent.hasExtra(EXTRA_POINT_HISTORY)){
            broadcastIntent.setAction(BROADCAST_ACTION_POINT_HISTORY);
            final PointHistoryRequest pointHistoryRequest = intent.getParcelableExtra(EXTRA_POINT_HISTORY);
            if(pointHistoryRequest != null){
                final String url = SDKContext.getContextInstance().getBaseUrl()
                        +SDKContext.getContextInstance().getBaseApiName()
                        +POINT_HISTORY_URL;

                // Both values are stored as strings, and RestTemplate expands them into the URL by
                // placeholder name; for count 10 and current page 2 the path ends in
                // accounthistory?count=10&page=2&sortby=transactionDate.
                final Map<String, Object> urlParams = new HashMap<String, Object>();
                urlParams.put("count", String.valueOf(pointHistoryRequest.getPaging().getCount()));
                urlParams.put("page", String.valueOf(pointHistoryRequest.getPaging().getCurrentPage()));

                try {
                    final ResponseEntity<PointHistoryResponse> pointHistoryResponseObj = restTemplate.getForEntity(url, PointHistoryResponse.class, urlParams);
                    Log.d(TAG, "Point history response entity : " + pointHistoryResponseObj);
                    final PointHistoryResponse pointHistoryResponse = pointHistoryResponseObj.getBody();
                    Log.d(TAG, "Point History response : " + pointHistoryResponse);
                    broadcastIntent.putExtra(KEY_POINT_HISTORY, pointHistoryResponse);
                }catch (final IncentivioRestClientException ex){
                    Log.d(TAG, "HttpStatus : "+ex.getHttpStatusCode() + " incentivio code : "+ex.getIncentivioCode());
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                    broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
                }catch(final Exception ex){
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    broadcastIntent.putExtra("is_error", true);
                    broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                    broadcastIntent.putExtra("incentivio_message", ex.getMessage());
                }
            }else{
                // A history extra that unpacks to null gets the same error code and message as the
                // balance branch.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Empty Request.");
                broadcastIntent.putExtra("incentivio_message", "Point Request is Empty.");
            }
        }else if(intent.hasExtra(EXTRA_POINT_SUMMARY)){
            // The summary branch has no request object and so no empty-request case; any error
            // comes from the GET itself.
            broadcastIntent.setAction(BROADCAST_ACTION_POINT_SUMMARY);
            final String url = SDKContext.getContextInstance().getBaseUrl()
                    +SDKContext.getContextInstance().getBaseApiName()
                    +POINT_SUMMARY_URL;

            try {
                // No URL variables are passed, so the summary path is used exactly as written.
                final ResponseEntity<PointSummaryResponse> pointSummaryResponseObj = restTemplate.getForEntity(url, PointSummaryResponse.class);
                Log.d(TAG, "Point summary response entity : " + pointSummaryResponseObj);
                final PointSummaryResponse pointSummaryResponse = pointSummaryResponseObj.getBody();
                Log.d(TAG,"Point summary response : " + pointSummaryResponse);
                broadcastIntent.putExtra(KEY_POINT_SUMMARY, pointSummaryResponse);
            }catch (final IncentivioRestClientException ex){
                Log.d(TAG, "HttpStatus : "+ex.getHttpStatusCode() + " incentivio code : "+ex.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
            }catch(final Exception ex){
                Log.d(TAG, String.valueOf(ex.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", ex.getMessage());
            }
        }

        // LocalBroadcastManager delivers only to receivers registered in this app's process for
        // the action set above.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
