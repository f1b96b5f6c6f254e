/*
 * Collects changes to the signed-in user's account and moves them through a Parcel. An instance
 * starts empty from the no-argument constructor, each of the eleven fields has its own setter, and
 * any field left unset stays null. writeToParcel and the Parcel constructor go through the fields
 * in one fixed order. That order differs from SignUpRequest and UserDetailsResponse, so each
 * class's read and write pair must be kept matching on its own.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * New details of the signed-in user's account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserDetailsRequest implements Parcelable {

	private String firstName;
	private String lastName;
	private String email;
	private String gender;
	private String phoneNumber;
	private String dateOfBirth;
	private String baseLanguagePreference;
	private String howAcquired;
	/**
	 * Written with writeValue and read back with an unchecked cast. A null map stays null.
	 */
	private HashMap<String, String> extendedAttributes;
	private Address address;
	private String userProfileImageUrl;

	public UpdateUserDetailsRequest() {
	}

	/**
	 * The read order must match writeToParcel field for field. Here gender is fourth and
	 * phoneNumber fifth, whereas SignUpRequest puts phoneNumber last.
	 */
	protected UpdateUserDetailsRequest(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
		gender = in.readString();
		phoneNumber = in.readString();
		dateOfBirth = in.readString();
		baseLanguagePreference = in.readString();
		howAcquired = in.readString();
		extendedAttributes = (HashMap<String, String>) in.readValue(null);
		// Uses Address's class loader so the nested parcelable can be rebuilt. A null address
		// reads back as null.
		address = in.readParcelable(Address.class.getClassLoader());
		userProfileImageUrl = in.readString();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getBaseLanguagePreference() {
		return baseLanguagePreference;
	}

	public String getHowAcquired() {
		return howAcquired;
	}

	public void setHowAcquired(String howAcquired) {
		this.howAcquired = howAcquired;
	}

	public HashMap<String, String> getExtendedAttributes() {
		return extendedAttributes;
	}

	public void setExtendedAttributes(HashMap<String, String> extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getUserProfileImageUrl() {
		return userProfileImageUrl;
	}

	public void setUserProfileImageUrl(String userProfileImageUrl) {
		this.userProfileImageUrl = userProfileImageUrl;
	}

	/**
	 * The only setter for baseLanguagePreference. Its name differs from the getter
	 * getBaseLanguagePreference.
	 */
	public void setBaseLanguagePrefrerence(String baseLanguagePreference) {
		this.baseLanguagePreference = baseLanguagePreference;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the same eleven fields the Parcel constructor reads, in the same order. flags goes on
	 * to the nested Address through writeParcelable.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
		dest.writeString(gender);
		dest.writeString(phoneNumber);
		dest.writeString(dateOfBirth);
		dest.writeString(baseLanguagePreference);
		dest.writeString(howAcquired);
		dest.writeValue(extendedAttributes);
		dest.writeParcelable(address, flags);
		dest.writeString(userProfileImageUrl);
	}

	public static final Creator<UpdateUserDetailsRequest> CREATOR = new Creator<UpdateUserDetailsRequest>() {
		@Override
		public UpdateUserDetailsRequest createFromParcel(Parcel in) {
			return new UpdateUserDetailsRequest(in);
		}

		@Override
		public UpdateUserDetailsRequest[] newArray(int size) {
			return new UpdateUserDetailsRequest[size];
		}
	};

	/**
	 * Prints six fields. Language preference, howAcquired, extended attributes, address and image
	 * URL are left out.
	 */
	@Override
	public String toString() {
		return "UpdateUserDetailsRequest [firstName::" + firstName + ", lastName::" + lastName + ", email::" + email + ", gender::" + gender + ", phoneNumber::" + phoneNumber + ", dateOfBirth::" + dateOfBirth + "]";
	}
}
