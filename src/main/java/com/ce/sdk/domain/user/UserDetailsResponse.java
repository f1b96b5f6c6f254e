/*
 * Holds the account details returned for the signed-in user and lets them travel in a Parcel.
 * Apart from userProfileImageUrl, which has a setter, the fields have only getters. An instance
 * made by the no-argument constructor therefore keeps them null unless it is read from a parcel.
 * The Parcel constructor reads the nine fields in the order writeToParcel writes them.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * The signed-in user's account details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetailsResponse implements Parcelable {

	private String firstName;
	private String lastName;
	private String email;
	private String gender;
	private String dateOfBirth;
	private String phoneNumber;
	private Address address;
	private HashMap<String, String> extendedAttributes;
	private String userProfileImageUrl;

	public UserDetailsResponse() {
	}

	/**
	 * Reads address before extendedAttributes, the reverse of UpdateUserDetailsRequest. The
	 * sequence must follow this class's own writeToParcel.
	 */
	protected UserDetailsResponse(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
		gender = in.readString();
		dateOfBirth = in.readString();
		phoneNumber = in.readString();
		address = in.readParcelable(Address.class.getClassLoader());
		// An unchecked cast of the map stored by writeValue. A null map stays null.
		extendedAttributes = (HashMap<String, String>) in.readValue(null);
		userProfileImageUrl = in.readString();
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public Address getAddress() {
		return address;
	}

	public HashMap<String, String> getExtendedAttributes() {
		return extendedAttributes;
	}

	public String getUserProfileImageUrl() {
		return userProfileImageUrl;
	}

	/**
	 * userProfileImageUrl is the only field that can be changed on an existing instance.
	 */
	public void setUserProfileImageUrl(String userProfileImageUrl) {
		this.userProfileImageUrl = userProfileImageUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
		dest.writeString(gender);
		dest.writeString(dateOfBirth);
		dest.writeString(phoneNumber);
		dest.writeParcelable(address, flags);
		dest.writeValue(extendedAttributes);
		dest.writeString(userProfileImageUrl);
	}

	public static final Creator<UserDetailsResponse> CREATOR = new Creator<UserDetailsResponse>() {
		@Override
		public UserDetailsResponse createFromParcel(Parcel in) {
			return new UserDetailsResponse(in);
		}

		@Override
		public UserDetailsResponse[] newArray(int size) {
			return new UserDetailsResponse[size];
		}
	};

	/**
	 * Address, extended attributes and the image URL are left out of the output.
	 */
	@Override
	public String toString() {
		return "UserDetailsResponse [firstName::" + firstName + ", lastName::" + lastName + ", email::" + email + ", gender::" + gender + ", dateOfBirth::" + dateOfBirth + ", phoneNumber::" + phoneNumber + "]";
	}
}
