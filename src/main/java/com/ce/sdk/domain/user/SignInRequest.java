/*
 * Carries sign-in credentials, with the remember-me flag held as the text "true" or "false", and
 * parcels them as three strings in field order.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignInRequest implements Parcelable {

	private String username;
	private String password;
	private String rememberMe;

	/**
	 * String.valueOf turns the boolean into "true" or "false", so rememberMe is set to one of
	 * those two strings here.
	 */
	public SignInRequest(String username, String password, boolean rememberMe) {
		super();
		this.username = username;
		this.password = password;
		this.rememberMe = String.valueOf(rememberMe);
	}

	private static SignInRequest readFromParcel(Parcel in) {
		// Java evaluates arguments left to right, so the three reads map to username, password and
		// rememberMe in the order written. parseBoolean turns the stored text back into the flag.
		return new SignInRequest(in.readString(), in.readString(), Boolean.parseBoolean(in.readString()));
	}

	public static final Parcelable.Creator<SignInRequest> CREATOR = new Parcelable.Creator<SignInRequest>() {
		@Override
		public SignInRequest createFromParcel(Parcel in) {
			return SignInRequest.readFromParcel(in);
		}

		@Override
		public SignInRequest[] newArray(int size) {
			return new SignInRequest[size];
		}
	};

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getRememberMe() {
		return rememberMe;
	}

	@Override
	public String toString() {
		// Masks the password, so the output shows only whether one was set.
		return "SignInReqest [username=" + username + ", password=" + (password == null ? null : "****") + ", rememberMe=" + rememberMe + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(username);
		out.writeString(password);
		out.writeString(rememberMe);
	}

}
