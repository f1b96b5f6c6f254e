/*
 * Holds the sign-up reply's verified flag and carries it in a Parcel as a single byte.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to a sign-up; verified is false while the new account still awaits verification.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignUpResponse implements Parcelable {

	private boolean verified;

	/**
	 * Leaves verified at its default of false, and the class has no setter for it.
	 */
	public SignUpResponse() {
	}

	protected SignUpResponse(Parcel in) {
		// Any non-zero byte reads as true. writeToParcel writes 1 for true and 0 for false.
		verified = in.readByte() != 0;
	}

	public boolean isVerified() {
		return verified;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (verified ? 1 : 0));
	}

	public static final Creator<SignUpResponse> CREATOR = new Creator<SignUpResponse>() {
		@Override
		public SignUpResponse createFromParcel(Parcel in) {
			return new SignUpResponse(in);
		}

		@Override
		public SignUpResponse[] newArray(int size) {
			return new SignUpResponse[size];
		}
	};

	@Override
	public String toString() {
		return "SignUpResponse [verified::" + verified + "]";
	}
}
