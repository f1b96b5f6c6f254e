/*
 * Holds a store's display title, two descriptions and two image references as read-only values.
 * Jackson fills them from JSON and they round-trip through a Parcel, with no setters for callers.
 * Store keeps a list of these and parcels it as a typed list through CREATOR.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Display texts and images of a store.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DisplayInfo implements Parcelable {

	private String title;
	private String shortDescription;
	private String longDescription;
	private String smallImage;
	private String mediumImage;

	public DisplayInfo() {
	}

	/**
	 * Reads the five strings in the same order writeToParcel writes them. A null string stays
	 * null.
	 */
	protected DisplayInfo(Parcel in) {
		title = in.readString();
		shortDescription = in.readString();
		longDescription = in.readString();
		smallImage = in.readString();
		mediumImage = in.readString();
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

	public String getSmallImage() {
		return smallImage;
	}

	public String getMediumImage() {
		return mediumImage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Adding a field means adding a write here and a read in the Parcel constructor at the
		// same position.
		dest.writeString(title);
		dest.writeString(shortDescription);
		dest.writeString(longDescription);
		dest.writeString(smallImage);
		dest.writeString(mediumImage);
	}

	public static final Creator<DisplayInfo> CREATOR = new Creator<DisplayInfo>() {
		@Override
		public DisplayInfo createFromParcel(Parcel in) {
			return new DisplayInfo(in);
		}

		@Override
		public DisplayInfo[] newArray(int size) {
			return new DisplayInfo[size];
		}
	};

	@Override
	public String toString() {
		// Prints every field. Null fields show as the text null.
		return "DisplayInfo [title::" + title + ", shortDescription::" + shortDescription + ", longDescription::" + longDescription + ", smallImage::" + smallImage + ", mediumImage::" + mediumImage + "]";
	}
}
