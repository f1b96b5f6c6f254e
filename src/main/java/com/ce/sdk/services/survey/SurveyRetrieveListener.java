package com.ce.sdk.services.survey;

import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the SurveyRetrieve replies.
 */
public interface SurveyRetrieveListener {

    void onSurveyRequestServiceSuccess (SurveyResponse surveyResponse);

    void onSurveyRequestServiceError (IncentivioException incentivioException);
}
