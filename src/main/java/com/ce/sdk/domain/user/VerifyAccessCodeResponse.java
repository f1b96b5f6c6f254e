/*
 * Holds an HTTP status code and a verified flag for an access-code check. Both can be set, and
 * they pass through a Parcel as an int followed by one byte.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Result of checking a sign-up access code: the HTTP status and whether the code is valid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifyAccessCodeResponse implements Parcelable {

	private int statusCode;
	private boolean verified;

	/**
	 * statusCode starts at 0 and verified at false until the setters or a parcel supply values.
	 */
	public VerifyAccessCodeResponse() {
	}

	protected VerifyAccessCodeResponse(Parcel in) {
		statusCode = in.readInt();
		// Read after statusCode, as writeToParcel writes them. Any non-zero byte means true.
		verified = in.readByte() != 0;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public int getStatusCode() {
		return statusCode;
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
		dest.writeInt(statusCode);
		// Encodes true as 1 and false as 0, so the reader's != 0 test restores the flag.
		dest.writeByte((byte) (verified ? 1 : 0));
	}

	public static final Creator<VerifyAccessCodeResponse> CREATOR = new Creator<VerifyAccessCodeResponse>() {
		@Override
		public VerifyAccessCodeResponse createFromParcel(Parcel in) {
			return new VerifyAccessCodeResponse(in);
		}

		@Override
		public VerifyAccessCodeResponse[] newArray(int size) {
			return new VerifyAccessCodeResponse[size];
		}
	};

	@Override
	public String toString() {
		return "VerifyAccessCodeResponse [statusCode::" + statusCode + ", verified::" + verified + "]";
	}
}
