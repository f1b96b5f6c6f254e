/*
 * Bound service that fetches a survey and relays the result to a SurveyRetrieveListener. It passes
 * the survey id and language code to GetSurveyIntentService and receives the outcome as a local
 * broadcast. onCreate builds the binder that onBind returns and registers the receiver, which
 * stays registered until onDestroy. A client binds, sets the listener and then calls
 * retrieveSurvey. The receiver turns the broadcast extras into either a SurveyResponse or an
 * IncentivioException, and it drops any broadcast that arrives while the listener is null.
 */
package com.ce.sdk.services.survey;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.survey.GetSurveyIntentService;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class GetSurveyQuestionService extends Service {

    private static final String TAG = GetSurveyQuestionService.class.getSimpleName();
    /**
     * Action the receiver is registered for; a result broadcast must carry exactly this string to
     * reach the listener.
     */
    static public final String BROADCAST_ACTION_REQUEST_SURVEY = "com.incentivio.sdk.core.survey";
    private LocalBinder<? extends Service> binder;
    private SurveyRetrieveListener surveyListener = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // Built once per service instance, so every onBind call hands out the same binder around
        // this service.
        binder = new LocalBinder<>(GetSurveyQuestionService.this);
        // Registered for the whole lifetime of the service, so results from several retrieveSurvey
        // calls all reach whichever listener is current.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION_REQUEST_SURVEY));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public void retrieveSurvey(String surveyId, String surveyLanguageCode)
    {

        // Only starts the work and returns nothing; the outcome arrives later through
        // broadcastReceiver. Neither argument is checked for null before it is put into the
        // intent.
        Intent intent = new Intent(this.getApplicationContext(), GetSurveyIntentService.class);
        intent.putExtra("survey_id_key", surveyId);
        intent.putExtra("survey_language_code_key", surveyLanguageCode);

        startService(intent);
    }


    public void setRetrieveMessageListener (SurveyRetrieveListener retrieveSurveyListener)
    {
        this.surveyListener = retrieveSurveyListener;
    }


    BroadcastReceiver broadcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a listener the result is discarded, not queued, so the listener has to be
            // set before the broadcast arrives.
            if (surveyListener == null) {
                return;
            }
            Bundle bundle = intent.getExtras();

            if (bundle != null)
            {

                Log.d(TAG, "Survey response broadcast received. " + bundle.toString());

                // A "response" key takes precedence over any error flag. If the extras hold
                // neither "response" nor a true "is_error", no listener method is called at all.
                if (bundle.containsKey("response")) {

                    SurveyResponse responseBundle = intent.getParcelableExtra("response");
                    surveyListener.onSurveyRequestServiceSuccess(responseBundle);
                }
                else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")==true)
                {
                    // With "incentivio_code" the error is code 1004, built from that code and
                    // "incentivio_message". Otherwise it is code 1003, built from the
                    // exception fields. Missing strings come through as null.
                    if (bundle.containsKey("incentivio_code")) {
                        surveyListener.onSurveyRequestServiceError(new IncentivioException(1004,
                                (String) bundle.getString("incentivio_code"), (String) bundle.getString("incentivio_message")));
                    }
                    else
                    {
                        surveyListener.onSurveyRequestServiceError(new IncentivioException(1003,
                                (String) bundle.getString("exception_code"), (String) bundle.getString("exception")));
                    }
                }

            }
            else {

                // Only a broadcast with no extras at all reaches this branch, and it is reported
                // with the fixed "Empty Response" code 1003.
                surveyListener.onSurveyRequestServiceError(new IncentivioException(1003,
                        "Empty Response", "Error survey response is empty."));
            }
        }

    };
}
