/*
 * Holds the display text of a survey choice, a title with a language code, and lets it travel
 * inside an Android Parcel.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChoiceDisplayInfo implements Parcelable{

	private String languageCode;
	
	private String title;
	
	public ChoiceDisplayInfo(){
		
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public static final Parcelable.Creator<ChoiceDisplayInfo> CREATOR = new Parcelable.Creator<ChoiceDisplayInfo>() {
		@Override
		public ChoiceDisplayInfo createFromParcel(Parcel in) {
			return new ChoiceDisplayInfo(in);
		}

		@Override
		public ChoiceDisplayInfo[] newArray(int size) {
			return new ChoiceDisplayInfo[size];
		}
	};
	@Override
	public int describeContents() {		
		return 0;
	}

	/**
	 * languageCode is written before title, and the Parcel constructor reads them back in that
	 * order; languageCode has no accessor here, so only the parcel carries it.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(languageCode);
		out.writeString(title);
		
	}
	public ChoiceDisplayInfo(Parcel in)
    {
		this.languageCode=in.readString();
		this.title=in.readString();
	}
	
}
