package com.ce.sdk.services.survey;

import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Notifies the client application of the SurveySubmit replies.
 */
public interface SurveySubmitListener {

    void onSurveySubmitServiceSuccess (SurveySubmitResponse surveySubmitResponse);

    void onSurveySubmitServiceError (IncentivioException incentivioException);
}
