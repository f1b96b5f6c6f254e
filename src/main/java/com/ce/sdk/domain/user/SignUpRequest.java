/*
 * Carries the data for creating a user account and lets it travel in a Parcel. The constructor
 * fills ten fields. Address and phone number are set only through their setters afterwards and
 * stay null until then. writeToParcel and the Parcel constructor handle all twelve fields in one
 * fixed order, so the two must always change together.
 */
package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * A new user account: the user's details and password, how the user came (howAcquired), an
 * optional referral code and brand-specific extended attributes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignUpRequest implements Parcelable {

	private String firstName;
	private String lastName;
	private String email;
	private String baseLanguagePreference;
	private String howAcquired;
	private String gender;
	private String dateOfBirth;
	private String password;
	private String referralCode;
	/**
	 * Brand-specific key/value pairs. They are written with writeValue, so a null map comes back
	 * as null after the parcel round trip.
	 */
	private HashMap<String, String> extendedAttributes;
	private Address address;
	private String phoneNumber;

	/**
	 * Address and phoneNumber are not parameters. Call setAddress and setPhoneNumber after
	 * construction when they are needed.
	 */
	public SignUpRequest(String firstName, String lastName, String email, String baseLanguagePreference,
			String howAcquired, String gender, String dateOfBirth, String password, String referralCode,
			HashMap<String, String> extendedAttributes) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.baseLanguagePreference = baseLanguagePreference;
		this.howAcquired = howAcquired;
		this.gender = gender;
		this.dateOfBirth = dateOfBirth;
		this.password = password;
		this.referralCode = referralCode;
		this.extendedAttributes = extendedAttributes;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. One read out of place
	 * shifts every later value; for example, swapping the first two readString calls would put the
	 * last name into firstName.
	 */
	protected SignUpRequest(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
		baseLanguagePreference = in.readString();
		howAcquired = in.readString();
		gender = in.readString();
		dateOfBirth = in.readString();
		password = in.readString();
		referralCode = in.readString();
		// readValue with a null class loader returns the map that writeValue stored. The cast to
		// HashMap<String, String> is unchecked.
		extendedAttributes = (HashMap<String, String>) in.readValue(null);
		// Passes Address's own class loader so its CREATOR can be found. A null address written by
		// writeParcelable reads back as null.
		address = in.readParcelable(Address.class.getClassLoader());
		phoneNumber = in.readString();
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

	public String getBaseLanguagePreference() {
		return baseLanguagePreference;
	}

	public String getHowAcquired() {
		return howAcquired;
	}

	public String getGender() {
		return gender;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public String getPassword() {
		return password;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public HashMap<String, String> getExtendedAttributes() {
		return extendedAttributes;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all twelve fields, including the password, in the order the Parcel constructor reads
	 * them. flags is passed on to the nested Address.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
		dest.writeString(baseLanguagePreference);
		dest.writeString(howAcquired);
		dest.writeString(gender);
		dest.writeString(dateOfBirth);
		dest.writeString(password);
		dest.writeString(referralCode);
		dest.writeValue(extendedAttributes);
		dest.writeParcelable(address, flags);
		dest.writeString(phoneNumber);
	}

	public static final Creator<SignUpRequest> CREATOR = new Creator<SignUpRequest>() {
		@Override
		public SignUpRequest createFromParcel(Parcel in) {
			return new SignUpRequest(in);
		}

		@Override
		public SignUpRequest[] newArray(int size) {
			return new SignUpRequest[size];
		}
	};

	/**
	 * Prints only the first six fields. Password, date of birth, referral code, extended
	 * attributes, address and phone number never appear in the output.
	 */
	@Override
	public String toString() {
		return "SignUpRequest [firstName::" + firstName + ", lastName::" + lastName + ", email::" + email + ", baseLanguagePreference::" + baseLanguagePreference + ", howAcquired::" + howAcquired + ", gender::" + gender + "]";
	}
}
