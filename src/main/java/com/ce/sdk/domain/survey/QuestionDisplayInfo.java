/*
 * Holds one display title for a question, read from JSON and parceled as a single string, so
 * Question can rebuild its display list through CREATOR.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Display text of a survey question.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionDisplayInfo implements Parcelable {

	private String title;

	public QuestionDisplayInfo() {
	}

	protected QuestionDisplayInfo(Parcel in) {
		// A null title comes back as null.
		title = in.readString();
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
	}

	public static final Creator<QuestionDisplayInfo> CREATOR = new Creator<QuestionDisplayInfo>() {
		@Override
		public QuestionDisplayInfo createFromParcel(Parcel in) {
			return new QuestionDisplayInfo(in);
		}

		@Override
		public QuestionDisplayInfo[] newArray(int size) {
			return new QuestionDisplayInfo[size];
		}
	};

	@Override
	public String toString() {
		return "QuestionDisplayInfo [title::" + title + "]";
	}
}
