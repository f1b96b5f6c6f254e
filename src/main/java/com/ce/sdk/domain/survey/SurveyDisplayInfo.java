/*
 * Holds a survey's title and two descriptions as read-only strings from JSON. They are parceled in
 * a fixed order so SurveyResponse can rebuild its display list through CREATOR.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Display texts of a survey.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveyDisplayInfo implements Parcelable {

	private String title;
	private String shortDescription;
	private String longDescription;

	public SurveyDisplayInfo() {
	}

	protected SurveyDisplayInfo(Parcel in) {
		// Reads the title, then the short description, then the long description, the order
		// writeToParcel writes them.
		title = in.readString();
		shortDescription = in.readString();
		longDescription = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(shortDescription);
		dest.writeString(longDescription);
	}

	public static final Creator<SurveyDisplayInfo> CREATOR = new Creator<SurveyDisplayInfo>() {
		@Override
		public SurveyDisplayInfo createFromParcel(Parcel in) {
			return new SurveyDisplayInfo(in);
		}

		@Override
		public SurveyDisplayInfo[] newArray(int size) {
			return new SurveyDisplayInfo[size];
		}
	};

	@Override
	public String toString() {
		return "SurveyDisplayInfo [title::" + title + ", shortDescription::" + shortDescription + ", longDescription::" + longDescription + "]";
	}
}
