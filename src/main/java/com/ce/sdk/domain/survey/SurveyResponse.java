/*
 * Holds a survey read from JSON: its name, its question list and its display texts. Parceling
 * nests downward, since each Question parcels its Choice and display lists. One writeToParcel call
 * here therefore carries the questions together with their nested lists.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A survey with its questions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveyResponse implements Parcelable {

	private String name;
	private List<Question> questions;
	private List<SurveyDisplayInfo> surveyDisplayInfos;

	public SurveyResponse() {
	}

	protected SurveyResponse(Parcel in) {
		name = in.readString();
		// The lists come back in writeToParcel's order. A null list comes back as null.
		questions = in.createTypedArrayList(Question.CREATOR);
		surveyDisplayInfos = in.createTypedArrayList(SurveyDisplayInfo.CREATOR);
	}

	public String getName() {
		return name;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public List<SurveyDisplayInfo> getSurveyDisplayInfos() {
		return surveyDisplayInfos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeTypedList(questions);
		dest.writeTypedList(surveyDisplayInfos);
	}

	public static final Creator<SurveyResponse> CREATOR = new Creator<SurveyResponse>() {
		@Override
		public SurveyResponse createFromParcel(Parcel in) {
			return new SurveyResponse(in);
		}

		@Override
		public SurveyResponse[] newArray(int size) {
			return new SurveyResponse[size];
		}
	};

	@Override
	public String toString() {
		// Prints only the name, not the questions or the display texts.
		return "SurveyResponse [name::" + name + "]";
	}
}
