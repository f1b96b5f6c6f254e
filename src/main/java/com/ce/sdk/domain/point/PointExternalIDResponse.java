/*
 * Wraps a single integer status code, read from JSON or from a Parcel whose whole content is that
 * one int.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * PointExternalIDResponse
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointExternalIDResponse implements Parcelable {

	/**
	 * Sets statusCode to 0 explicitly, and Jackson then overwrites it if the JSON has a statusCode
	 * property.
	 */
	public PointExternalIDResponse() {
		statusCode = 0;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	private int statusCode;
	
	public PointExternalIDResponse(int statusCode) {
		super();
		this.statusCode = statusCode;
	}


	/**
	 * Builds the object through the int constructor instead of a Parcel constructor. It must read
	 * exactly what writeToParcel writes, which is one int.
	 */
	private static PointExternalIDResponse readFromParcel(Parcel in) {

		return (new PointExternalIDResponse(in.readInt()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(statusCode);
	}

	/**
	 * Interface implementation for Parcelable class
	 * 
	 */
	public static final Parcelable.Creator<PointExternalIDResponse> CREATOR = new Parcelable.Creator<PointExternalIDResponse>() {
		@Override
		public PointExternalIDResponse createFromParcel(Parcel in) {
			return PointExternalIDResponse.readFromParcel(in);
		}

		@Override
		public PointExternalIDResponse[] newArray(int size) {
			return new PointExternalIDResponse[size];
		}
	};
}
