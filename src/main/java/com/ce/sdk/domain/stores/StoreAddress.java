/*
 * Holds a store's postal address as five read-only strings from JSON; nothing here formats or
 * validates them. Store writes it with writeParcelable and reads it back through this CREATOR, so
 * this constructor and writeToParcel must keep the same field order.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Postal address of a store.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreAddress implements Parcelable {

	private String streetAddress1;
	private String streetAddress2;
	private String city;
	private String region;
	private String postalCode;

	public StoreAddress() {
	}

	/**
	 * Reads the strings in writeToParcel's order: both street lines, then city, region and postal
	 * code.
	 */
	protected StoreAddress(Parcel in) {
		streetAddress1 = in.readString();
		streetAddress2 = in.readString();
		city = in.readString();
		region = in.readString();
		postalCode = in.readString();
	}

	public String getStreetAddress1() {
		return streetAddress1;
	}

	public String getStreetAddress2() {
		return streetAddress2;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	public String getPostalCode() {
		return postalCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(streetAddress1);
		dest.writeString(streetAddress2);
		dest.writeString(city);
		dest.writeString(region);
		dest.writeString(postalCode);
	}

	public static final Creator<StoreAddress> CREATOR = new Creator<StoreAddress>() {
		@Override
		public StoreAddress createFromParcel(Parcel in) {
			return new StoreAddress(in);
		}

		@Override
		public StoreAddress[] newArray(int size) {
			return new StoreAddress[size];
		}
	};

	@Override
	public String toString() {
		// Prints all five fields. A missing field shows as the text null.
		return "StoreAddress [streetAddress1::" + streetAddress1 + ", streetAddress2::" + streetAddress2 + ", city::" + city + ", region::" + region + ", postalCode::" + postalCode + "]";
	}
}
