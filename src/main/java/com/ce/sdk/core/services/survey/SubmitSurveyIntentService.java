/*
 * Submits a user's answers to one survey and reports the outcome through a local broadcast.
 * onHandleIntent reads the survey id and a parcelable list of Answer objects from the starting
 * intent, wraps the list in a SurveySubmit, and passes both to submitSurveyAnswers. That method
 * PUTs the SurveySubmit as the request body to the survey's submitanswers path. It broadcasts
 * either a new SurveySubmitResponse or error extras under "com.incentivio.sdk.core.survey.submit".
 */
package com.ce.sdk.core.services.survey;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveySubmit;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SubmitSurveyIntentService extends IntentService {

    private static final String TAG = SubmitSurveyIntentService.class.getSimpleName();
    /**
     * Extra keys the caller must use when starting this service: the survey id as a String and the
     * answers as a parcelable ArrayList of Answer.
     */
    public static final String SURVEY_ID_KEY = "survey_id_key";
    public static final String SURVEY_SUBMIT_KEY = "survey_submit_key";

    /**
     * {surveyID} is expanded from the urlParams map built in submitSurveyAnswers.
     */
    public static final String SURVEY_URL = "/surveys/{surveyID}/submitanswers";

    public SubmitSurveyIntentService() {
        super("SubmitSurveyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Returns null if the extra is absent; the null list is still wrapped and sent.
            List<Answer> answers = intent.getParcelableArrayListExtra(SURVEY_SUBMIT_KEY);
            String surveyId = intent.getStringExtra(SURVEY_ID_KEY);
            SurveySubmit surveySubmit = new SurveySubmit(answers);
            submitSurveyAnswers(surveySubmit, surveyId);
        }
    }

    private void submitSurveyAnswers(SurveySubmit surveySubmit, String surveyId) {
        /*
         * Creates a new Intent to contain the results
         */
        Intent localIntent = new Intent().setAction("com.incentivio.sdk.core.survey.submit");

        if (surveySubmit != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            Map<String, Object> urlParams = new HashMap<String, Object>();
            // The id travels separately from the body and only fills the path variable.
            urlParams.put("surveyID", surveyId);
            ResponseEntity<String> surveySubmitResponseEntity = null;
            try {
                // No content type is set here, so the message converter chosen for SurveySubmit
                // supplies it.
                HttpHeaders mHeaders = new HttpHeaders();

                HttpEntity<SurveySubmit> entity = new HttpEntity<SurveySubmit>(surveySubmit, mHeaders);

                String apiURL = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + SURVEY_URL;
                // The response body is read as a plain String; nothing in it is parsed.
                surveySubmitResponseEntity = restTemplate.exchange(apiURL, HttpMethod.PUT, entity, String.class, urlParams);
                Log.d(TAG, "Survey response entity : " + surveySubmitResponseEntity);
                Log.d(TAG, "Survey Message response : " + surveySubmitResponseEntity);
                // Success is reported with a fresh, empty SurveySubmitResponse, whatever the
                // server returned, so receivers can only tell that the PUT did not throw.
                localIntent.putExtra("response", new SurveySubmitResponse());
            } catch (IncentivioRestClientException rce) {
                Log.d(TAG, "HttpStatus : " + rce.getHttpStatusCode() + " incentivio code : " + rce.getIncentivioCode());
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", rce.getIncentivioCode());
                localIntent.putExtra("incentivio_message", rce.getIncentivioMessage());
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null" before
                // logging.
                Log.d(TAG, String.valueOf(e.getMessage()));
                localIntent.putExtra("is_error", true);
                localIntent.putExtra("incentivio_code", "Exception Occurred.");
                localIntent.putExtra("incentivio_message", e.getMessage());
            }
        } else {
            // Uses the same three error extras as the other failure paths so one receiver can
            // handle all of them.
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
