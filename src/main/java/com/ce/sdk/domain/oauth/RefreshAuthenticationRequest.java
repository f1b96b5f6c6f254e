package com.ce.sdk.domain.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * <code>RefreshAuthenticationRequest</code> contains the authentication credentials of proposed to obtain Refresh Token.
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class RefreshAuthenticationRequest implements Parcelable{

	
	private String refresh_token;
	
	private String grant_type;
	
	private String scope;
	
	
	/**
	 * Only the token varies; grant type and scope are fixed to the values for a token refresh.
	 */
	public RefreshAuthenticationRequest(String refreshToken) {
		this.refresh_token = refreshToken;
		// The OAuth 2.0 grant type for exchanging a refresh token for a new access token.
		this.grant_type = "refresh_token";
		// Stored already percent-encoded, since "%20" is a space, so this requests the two scopes
		// read and write. Encoding it again would send "%2520".
		this.scope = "read%20write";
	}
	
	/**
	 * Reads must follow the order used in writeToParcel: token, grant type, scope.
	 */
	public RefreshAuthenticationRequest(final Parcel in) {

		refresh_token = in.readString();
		grant_type = in.readString();
		scope = in.readString();
		
	}
	
	/**
	 * @return the refreshToken
	 */
	public String getRefreshToken() {
		return refresh_token;
	}

	/**
	 * @param refreshToken the refreshToken to set
	 */
	public void setRefreshToken(final String refreshToken) {
		this.refresh_token = refreshToken;
	}
	
	
	
	public String getGrantType() {
		return grant_type;
	}

	/**
	 * @param grantType the grantType to set
	 */
	public void setGrantType(final String grantType) {
		this.grant_type = grantType;
	}

	/**
	 * @return the scope
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * @param scope the scope to set
	 */
	public void setScope(final String scope) {
		this.scope = scope;
	}

	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {

		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flag) {

		// Order here must match the Parcel constructor.
		out.writeString(refresh_token);
		out.writeString(grant_type);
		out.writeString(scope);
		
	}

	/**
	 * The CREATOR constant.
	 */
	public static final Parcelable.Creator<RefreshAuthenticationRequest> CREATOR = new Parcelable.Creator<RefreshAuthenticationRequest>() {
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public RefreshAuthenticationRequest createFromParcel(final Parcel in) {
			return new RefreshAuthenticationRequest(in);
		}
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public RefreshAuthenticationRequest[] newArray(final int size) {
			return new RefreshAuthenticationRequest[size];
		}
	};
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		builder.append("RefreshAuthenticationRequest [");

		builder.append("refreshToken::")
		.append(refresh_token)
		.append(", grantType::")
		.append(grant_type)
		.append(", scope::")
		.append(scope)
		.append("]");

		return builder.toString();
	}
	

	
}
