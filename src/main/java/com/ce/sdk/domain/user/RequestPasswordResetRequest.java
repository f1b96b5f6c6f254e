/*
 * Holds the e-mail address for a password-reset request and carries it between Android components
 * in a Parcel. writeToParcel writes the single string and the Parcel constructor reads it back
 * from the same position.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Asks for a password reset for the account with this e-mail address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestPasswordResetRequest implements Parcelable {

	private String userEmail;

	public RequestPasswordResetRequest(String userEmail) {
		this.userEmail = userEmail;
	}

	/**
	 * Rebuilds the request from a parcel written by writeToParcel. CREATOR calls it.
	 */
	protected RequestPasswordResetRequest(Parcel in) {
		userEmail = in.readString();
	}

	public String getUserEmail() {
		return userEmail;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userEmail);
	}

	/**
	 * Android looks up this public static CREATOR field to recreate instances from a parcel.
	 * newArray supplies typed arrays when instances are parcelled in an array.
	 */
	public static final Creator<RequestPasswordResetRequest> CREATOR = new Creator<RequestPasswordResetRequest>() {
		@Override
		public RequestPasswordResetRequest createFromParcel(Parcel in) {
			return new RequestPasswordResetRequest(in);
		}

		@Override
		public RequestPasswordResetRequest[] newArray(int size) {
			return new RequestPasswordResetRequest[size];
		}
	};

	@Override
	public String toString() {
		return "RequestPasswordResetRequest [userEmail::" + userEmail + "]";
	}
}
