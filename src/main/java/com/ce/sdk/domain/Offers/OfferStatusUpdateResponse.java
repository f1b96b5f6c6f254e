/*
 * Wraps a single integer status code that Jackson can fill from JSON and Android can pass between
 * components as a Parcelable. The parcel holds only that int.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)

public class OfferStatusUpdateResponse implements Parcelable{

	private int statusCode;

	/**
	 * Used by Jackson, and leaves statusCode at 0 until it is set.
	 */
	public OfferStatusUpdateResponse(){

	}

	public OfferStatusUpdateResponse(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	
	public static final Parcelable.Creator<OfferStatusUpdateResponse> CREATOR = new Parcelable.Creator<OfferStatusUpdateResponse>() {
		
		public OfferStatusUpdateResponse createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public OfferStatusUpdateResponse[] newArray(int size) {
			return new OfferStatusUpdateResponse[size];
		}
	};

	private static OfferStatusUpdateResponse readFromParcel(Parcel in){
		// Reads back the one int that writeToParcel wrote.
		return new OfferStatusUpdateResponse(in.readInt());
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(statusCode);
	}

}
