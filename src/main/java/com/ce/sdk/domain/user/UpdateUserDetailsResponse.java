/*
 * Holds the integer status code of a user-details update and parcels it as a single int.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserDetailsResponse  implements Parcelable{

	private int statusCode;

	/**
	 * Without an argument, statusCode keeps Java's default of 0.
	 */
	public UpdateUserDetailsResponse() {
		super();
	}

	
	public UpdateUserDetailsResponse(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Reads back the one int that writeToParcel writes. For example, a response with status 200 is
	 * written as 200 and rebuilt through the int constructor with the same value.
	 */
	private static UpdateUserDetailsResponse readFromParcel(Parcel in) {
		return new UpdateUserDetailsResponse(in.readInt());
	}

	public static final Parcelable.Creator<UpdateUserDetailsResponse> CREATOR = new Parcelable.Creator<UpdateUserDetailsResponse>() {
		@Override
		public UpdateUserDetailsResponse createFromParcel(Parcel in) {
			return UpdateUserDetailsResponse.readFromParcel(in);
		}

		@Override
		public UpdateUserDetailsResponse[] newArray(int size) {
			return new UpdateUserDetailsResponse[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(statusCode);
	}


}
