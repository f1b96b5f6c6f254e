/*
 * Bound service that submits survey answers and reports the outcome to a SurveySubmitListener. It
 * hands the survey id and an ArrayList of Answer objects to SubmitSurveyIntentService and waits
 * for a local broadcast on BROADCAST_ACTION_SUBMIT_SURVEY. The receiver is registered in onCreate
 * and removed in onDestroy, so it covers every submit made while the service is alive. It maps a
 * "response" extra to SurveySubmitResponse and an "is_error" flag to an IncentivioException.
 * Results that arrive before setSubmitMessageListener has been called are ignored.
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

import com.ce.sdk.core.services.survey.SubmitSurveyIntentService;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;

public class SubmitSurveyAnswersService extends Service {

    private static final String TAG = SubmitSurveyAnswersService.class.getSimpleName();
    /**
     * Differs from the retrieve action only by its ".submit" suffix, so submit results and
     * retrieve results go to separate receivers.
     */
    static public final String BROADCAST_ACTION_SUBMIT_SURVEY = "com.incentivio.sdk.core.survey.submit";
    private LocalBinder<? extends Service> binder;
    private SurveySubmitListener surveyListener = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // The same binder instance is returned to every client that binds, for as long as this
        // service lives.
        binder = new LocalBinder<>(SubmitSurveyAnswersService.this);
        // Registering here rather than in submitSurvey means one registration serves any number of
        // submits and never needs to be renewed.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION_SUBMIT_SURVEY));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public void submitSurvey(String surveyId, ArrayList<Answer> answerList)
    {

        // Fire-and-forget: the method returns as soon as the intent service is started, and
        // success or failure arrives only through the listener.
        Intent intent = new Intent(this.getApplicationContext(), SubmitSurveyIntentService.class);
        intent.putExtra("survey_id_key", surveyId);
        // The answers travel as a Parcelable list, so the list and its Answer items must survive
        // parcelling; a null list or id is passed on unchecked.
        intent.putParcelableArrayListExtra("survey_submit_key", answerList);

        startService(intent);
    }



    public void setSubmitMessageListener (SurveySubmitListener submitSurveyListener)
    {
        this.surveyListener = submitSurveyListener;
    }


    BroadcastReceiver broadcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener is read at delivery time, so a listener replaced between submit and
            // result receives the result instead of the old one.
            if (surveyListener == null) {
                return;
            }
            Bundle bundle = intent.getExtras();

            if (bundle != null)
            {

                Log.d(TAG, "Survey response broadcast received. " + bundle.toString());

                // A "response" extra is tried first. When "is_error" is false or absent and there
                // is no response, the broadcast produces no callback.
                if (bundle.containsKey("response")) {

                    SurveySubmitResponse responseBundle = intent.getParcelableExtra("response");
                    surveyListener.onSurveySubmitServiceSuccess(responseBundle);
                }
                else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")==true)
                {
                    // With "incentivio_code" the error is code 1004, built from that code and
                    // "incentivio_message". Otherwise it is code 1003, built from the
                    // exception fields. Missing strings become null.
                    if (bundle.containsKey("incentivio_code")) {
                        surveyListener.onSurveySubmitServiceError(new IncentivioException(1004,
                                (String) bundle.getString("incentivio_code"), (String) bundle.getString("incentivio_message")));
                    }
                    else
                    {
                        surveyListener.onSurveySubmitServiceError(new IncentivioException(1003,
                                (String) bundle.getString("exception_code"), (String) bundle.getString("exception")));
                    }
                }

            }
            else {

                // The only case that reports an error without an error flag is a broadcast whose
                // extras bundle is null.
                surveyListener.onSurveySubmitServiceError(new IncentivioException(1003,
                        "Empty Response", "Error survey response is empty."));
            }
        }

    };

}
