/*
 * Pairs the name of one account attribute with its new value. Both are set through setters after
 * the no-argument constructor, and the pair moves through a Parcel as two strings in the order
 * attribute, then value.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One attribute of the user account to replace, such as "userProfileImageUrl", with its new value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserDetailsForImageUrlRequest implements Parcelable {

	private String attribute;
	private String value;

	/**
	 * Both fields start as null. If either setter is skipped, a null string is written to the
	 * parcel and read back as null.
	 */
	public UpdateUserDetailsForImageUrlRequest() {
	}

	/**
	 * Reads attribute first and value second, the order writeToParcel uses.
	 */
	protected UpdateUserDetailsForImageUrlRequest(Parcel in) {
		attribute = in.readString();
		value = in.readString();
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(attribute);
		dest.writeString(value);
	}

	public static final Creator<UpdateUserDetailsForImageUrlRequest> CREATOR = new Creator<UpdateUserDetailsForImageUrlRequest>() {
		@Override
		public UpdateUserDetailsForImageUrlRequest createFromParcel(Parcel in) {
			return new UpdateUserDetailsForImageUrlRequest(in);
		}

		@Override
		public UpdateUserDetailsForImageUrlRequest[] newArray(int size) {
			return new UpdateUserDetailsForImageUrlRequest[size];
		}
	};

	/**
	 * Prints both fields, so whatever value has been set appears in full in the output.
	 */
	@Override
	public String toString() {
		return "UpdateUserDetailsForImageUrlRequest [attribute::" + attribute + ", value::" + value + "]";
	}
}
