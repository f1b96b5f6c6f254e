/*
 * Holds the body of a password grant token request: username, password, client id, grant type and
 * scope. The constructor fixes the last three, so callers supply only the credentials, and no
 * setters exist. It is parcelled as five strings in a fixed order. toString leaves out the
 * password.
 */
package com.ce.sdk.domain.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * <code>AuthenticationRequest</code> contains the user's credentials for a password grant token.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationRequest implements Parcelable{

	private String username;

	private String password;

	private String clientId;

	private String grantType;

	private String scope;

	/**
	 * The client id is taken from the SDKContext when the request is built; grant type and scope
	 * are fixed to those of a password grant.
	 */
	public AuthenticationRequest(String username, String password) {
		this.username = username;
		this.password = password;
		// The client id is copied from the SDKContext singleton at construction. A later change to
		// the context does not update a request that was already built.
		this.clientId = SDKContext.getContextInstance().getClientId();
		this.grantType = Constants.OAUTH_GRANT_TYPE_PASSWORD;
		this.scope = Constants.OAUTH_SCOPE_READ_AND_WRITE;
	}

	/**
	 * Reads the five strings in writeToParcel's order: username, password, clientId, grantType,
	 * scope. They are all strings, so a misordered read would silently swap credentials.
	 */
	protected AuthenticationRequest(Parcel in) {
		username = in.readString();
		password = in.readString();
		clientId = in.readString();
		grantType = in.readString();
		scope = in.readString();
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getClientId() {
		return clientId;
	}

	public String getGrantType() {
		return grantType;
	}

	public String getScope() {
		return scope;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(username);
		out.writeString(password);
		out.writeString(clientId);
		out.writeString(grantType);
		out.writeString(scope);
	}

	public static final Parcelable.Creator<AuthenticationRequest> CREATOR = new Parcelable.Creator<AuthenticationRequest>() {
		@Override
		public AuthenticationRequest createFromParcel(Parcel in) {
			return new AuthenticationRequest(in);
		}

		@Override
		public AuthenticationRequest[] newArray(int size) {
			return new AuthenticationRequest[size];
		}
	};

	@Override
	public String toString() {
		// The password is not included, so logging this request does not print it.
		return "AuthenticationRequest [username::" + username + ", clientId::" + clientId + ", grantType::"
				+ grantType + ", scope::" + scope + "]";
	}
}
