/*
 * Fetches one survey from the server on the IntentService worker thread and reports the result
 * through a local broadcast. onHandleIntent reads the survey id and optional language code from
 * the starting intent, writes the request path into the SURVEY_URL field, and wraps the id in a
 * SurveyRequest. getDistributedMessage then reads that field to build the full URL. It performs an
 * authenticated GET and sends either the parsed SurveyResponse or error extras under the
 * "com.incentivio.sdk.core.survey" action.
 */
package com.ce.sdk.core.services.survey;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.survey.SurveyRequest;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GetSurveyIntentService extends IntentService {

    private static final String TAG = GetSurveyIntentService.class.getSimpleName();
    public static final String SURVEY_ID_KEY = "survey_id_key";
    public static final String SURVEY_LANGUAGE_CODE_KEY = "survey_language_code_key";

    /**
     * Instance field that onHandleIntent rewrites before each call to getDistributedMessage; it
     * holds the path template whose {surveyID} variable is filled from the request map.
     */
    public String SURVEY_URL = "/surveys/{surveyID}";

    public GetSurveyIntentService() {
        super("GetSurveyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String surveyId = intent.getStringExtra(SURVEY_ID_KEY);
            String surveyLanguageCode = intent.getStringExtra(SURVEY_LANGUAGE_CODE_KEY);
            // build the path afresh for every request so language parameters do not pile up
            String surveyUrl = "/surveys/{surveyID}";
            // A null or empty language code leaves the path without a query, so the server's
            // default language applies.
            if (surveyLanguageCode != null && !surveyLanguageCode.equalsIgnoreCase("")) {
                // For example, code "fr" gives "/surveys/{surveyID}?language=fr".
                surveyUrl = surveyUrl + "?language=" + surveyLanguageCode;
            }
            // getDistributedMessage reads this field rather than taking the path as a parameter,
            // so it must be set before that call.
            SURVEY_URL = surveyUrl;
            SurveyRequest surveyRequest = new SurveyRequest(surveyId);
            getDistributedMessage(surveyRequest);
        }
    }

    private void getDistributedMessage(SurveyRequest surveyRequest) {
        /*
         * Creates a new Intent to contain the results
         */
        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.survey");

        if (surveyRequest != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            Map<String, Object> urlParams = new HashMap<String, Object>();
            // The key must match the {surveyID} placeholder in SURVEY_URL; RestTemplate expands it
            // from this map by name.
            urlParams.put("surveyID", surveyRequest.getSurveyId());
            ResponseEntity<SurveyResponse> surveyResponseEntity = null;
            SurveyResponse surveyResponse = null;
            try {
                // Full URL is base URL, then API name, then the survey path with its optional
                // language query.
                String apiURL = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + SURVEY_URL;
                surveyResponseEntity = restTemplate.getForEntity(apiURL, SurveyResponse.class, urlParams);
                Log.d(TAG, "Survey response entity : " + surveyResponseEntity);
                surveyResponse = surveyResponseEntity.getBody();
                Log.d(TAG, "Survey Message response : " + surveyResponse);
                // Receivers read a successful result under "response"; the error extras are absent
                // on this path.
                localIntent.putExtra("response", surveyResponse);
            } catch (IncentivioRestClientException rce) {
                Log.d(TAG, "HttpStatus : " + rce.getHttpStatusCode() + " incentivio code : " + rce.getIncentivioCode());
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", rce.getIncentivioCode());
                localIntent.putExtra("incentivio_message", rce.getIncentivioMessage());
            } catch (Exception e) {
                Log.d(TAG, "Exception : " + e.getMessage(), e);
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", "Exception Occurred.");
                localIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else {
            // Error broadcasts always carry is_error, incentivio_code and incentivio_message, so
            // receivers can check one flag and read two strings.
            localIntent.putExtra("is_error", true);
            localIntent.putExtra("incentivio_code", "Empty Request.");
            localIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }
        /*
         * Broadcasts an Intent containing the results
         */
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

}
