package com.ce.sdk.domain.survey;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Body of a survey submission: the answers to its questions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveySubmit {

	private List<Answer> answers;

	public SurveySubmit(List<Answer> answers) {
		this.answers = answers;
	}

	public List<Answer> getAnswers() {
		return answers;
	}
}
