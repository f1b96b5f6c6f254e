/*
 * Stands for a survey submission result that carries no data but can still be passed through an
 * Android Parcel.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveySubmitResponse implements Parcelable {


	/**
	 * Reads nothing because writeToParcel writes nothing, so a round trip yields a new empty
	 * instance.
	 */
	protected SurveySubmitResponse(Parcel in) {
		super();
	}

	public SurveySubmitResponse() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static final Creator<SurveySubmitResponse> CREATOR=new Creator<SurveySubmitResponse>() {
		@Override
		public SurveySubmitResponse createFromParcel(Parcel source) {
			return new SurveySubmitResponse(source);
		}

		@Override
		public SurveySubmitResponse[] newArray(int size) {
			return new SurveySubmitResponse[size];
		}
	};
	
}
