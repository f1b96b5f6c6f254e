/*
 * Holds one survey choice from JSON as read-only values, with its display texts nested as
 * ChoiceDisplayInfo objects. Question parcels its choices through CREATOR, and this class in turn
 * parcels its display list through ChoiceDisplayInfo.CREATOR.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One choice of a survey question; isDefault marks a choice selected from the start.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Choice implements Parcelable {

	private String choiceId;
	/**
	 * The getIsDefault accessor makes Jackson bind this field to the JSON property isDefault.
	 */
	private boolean isDefault;
	private List<ChoiceDisplayInfo> choiceDisplayInfos;

	public Choice() {
	}

	protected Choice(Parcel in) {
		choiceId = in.readString();
		// Reads in the same order as writeToParcel: the id, then the flag byte (nonzero means
		// true), then the display list.
		isDefault = in.readByte() != 0;
		choiceDisplayInfos = in.createTypedArrayList(ChoiceDisplayInfo.CREATOR);
	}

	public String getChoiceId() {
		return choiceId;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public List<ChoiceDisplayInfo> getChoiceDisplayInfos() {
		return choiceDisplayInfos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(choiceId);
		dest.writeByte((byte) (isDefault ? 1 : 0));
		dest.writeTypedList(choiceDisplayInfos);
	}

	public static final Creator<Choice> CREATOR = new Creator<Choice>() {
		@Override
		public Choice createFromParcel(Parcel in) {
			return new Choice(in);
		}

		@Override
		public Choice[] newArray(int size) {
			return new Choice[size];
		}
	};

	@Override
	public String toString() {
		return "Choice [choiceId::" + choiceId + ", isDefault::" + isDefault + "]";
	}
}
