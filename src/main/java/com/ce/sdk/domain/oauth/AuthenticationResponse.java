/*
 * Maps the token reply into access and refresh tokens, account id and lifetime. All four are
 * read-only after mapping. It is parcelled as three strings followed by an int, and toString shows
 * only the account id and lifetime.
 */
package com.ce.sdk.domain.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * <code>AuthenticationResponse</code> is the token endpoint's answer, under the OAuth 2.0 names
 * (access_token, refresh_token, expires_in) plus the signed-in account's id (account_id).
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationResponse implements Parcelable{

	@JsonProperty("access_token")
	private String accessToken;

	@JsonProperty("refresh_token")
	private String refreshToken;

	@JsonProperty("account_id")
	private String accountId;

	/**
	 * Lifetime of the access token in seconds.
	 */
	@JsonProperty("expires_in")
	private int expiresIn;

	public AuthenticationResponse() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them: the three strings, then
	 * expiresIn as an int.
	 */
	protected AuthenticationResponse(Parcel in) {
		accessToken = in.readString();
		refreshToken = in.readString();
		accountId = in.readString();
		expiresIn = in.readInt();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getAccountId() {
		return accountId;
	}

	/**
	 * If the reply omits expires_in, the int keeps its default 0. A value of 3600 means the token
	 * lasts one hour.
	 */
	public int getExpiresIn() {
		return expiresIn;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(accessToken);
		out.writeString(refreshToken);
		out.writeString(accountId);
		out.writeInt(expiresIn);
	}

	public static final Parcelable.Creator<AuthenticationResponse> CREATOR = new Parcelable.Creator<AuthenticationResponse>() {
		@Override
		public AuthenticationResponse createFromParcel(Parcel in) {
			return new AuthenticationResponse(in);
		}

		@Override
		public AuthenticationResponse[] newArray(int size) {
			return new AuthenticationResponse[size];
		}
	};

	@Override
	public String toString() {
		// Both tokens are left out, so logging this response does not print them.
		return "AuthenticationResponse [accountId::" + accountId + ", expiresIn::" + expiresIn + "]";
	}
}
