/*
 * Holds the account identity returned by sign-in (account ID, alias, first and last name) and
 * rebuilds it from a Parcel through a private constructor.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignInResponse implements Parcelable {

	/**
	 * Leaves all four fields null; the four-argument constructor is private and called here only
	 * by readFromParcel.
	 */
	public SignInResponse(){
		
	}
	private String accountID;
	private String accountAlias;
	private String firstName;
	private String lastName;

	private SignInResponse(String accountID, String accountAlias, String firstName, String lastName) {
		super();
		this.accountID = accountID;
		this.accountAlias = accountAlias;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	/**
	 * Relies on left-to-right argument evaluation: the four readString calls return accountID,
	 * accountAlias, firstName and lastName in the order writeToParcel writes them. Because all are
	 * strings, a mismatch would swap values without error.
	 */
	private static SignInResponse readFromParcel(Parcel in) {
		return new SignInResponse(in.readString(), in.readString(), in.readString(), in.readString());
	}

	public static final Parcelable.Creator<SignInResponse> CREATOR = new Parcelable.Creator<SignInResponse>() {
		@Override
		public SignInResponse createFromParcel(Parcel in) {
			return SignInResponse.readFromParcel(in);
		}

		@Override
		public SignInResponse[] newArray(int size) {
			return new SignInResponse[size];
		}
	};

	public String getAccountID() {
		return accountID;
	}

	public String getAccountAlias() {
		return accountAlias;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	@Override
	public String toString() {
		return "SignInResponse [accountID=" + accountID + ", accountAlias=" + accountAlias + ", firstName=" + firstName + ", lastName=" + lastName + "]";
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(accountID);
		out.writeString(accountAlias);
		out.writeString(firstName);
		out.writeString(lastName);
	}

}
