/*
 * Wraps the identifier of a survey to request and parcels it as a single string.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveyRequest implements Parcelable{

	private String surveyId;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This is the only value written, and the Parcel constructor reads it back with one
	 * readString. Any further field must be written and read in matching order.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(surveyId);
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}
	
	public static final Parcelable.Creator<SurveyRequest> CREATOR = new Parcelable.Creator<SurveyRequest>() {
		@Override
		public SurveyRequest createFromParcel(Parcel in) {
			return new SurveyRequest(in);
		}

		@Override
		public SurveyRequest[] newArray(int size) {
			return new SurveyRequest[size];
		}
	};
	public SurveyRequest(Parcel in)
    {
		this.surveyId=in.readString();
    }
	
	public SurveyRequest(String surveyId) {
		this.surveyId = surveyId;
	}
}
