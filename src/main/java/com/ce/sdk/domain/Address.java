/*
 * Carries an address through JSON, Parcels and its string form. Jackson fills it through the
 * no-arg constructor and setters and skips unknown properties. The Parcelable code writes all nine
 * fields and reads them back through the Parcel constructor in the same order.
 */
package com.ce.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user's or a delivery address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Parcelable {

    private String street1;
    private String street2;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    private String aptSuite;
    /**
     * Coordinates stay 0.0 when they are not set, so a missing value looks the same as a real
     * zero.
     */
    private double lat;
    private double lon;

    public Address() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field
     * means changing both methods, or values land in the wrong fields.
     */
    protected Address(Parcel in) {
        street1 = in.readString();
        street2 = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        country = in.readString();
        aptSuite = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAptSuite() {
        return aptSuite;
    }

    public void setAptSuite(String aptSuite) {
        this.aptSuite = aptSuite;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null, and Parcel keeps null apart from an empty string.
        dest.writeString(street1);
        dest.writeString(street2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(country);
        dest.writeString(aptSuite);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    /**
     * Android looks up this field by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            // Used when an array of addresses is unparcelled; the slots start out null.
            return new Address[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field, with nulls printed as "null", so the whole address shows up in one
        // line.
        return "Address [street1::" + street1 + ", street2::" + street2 + ", city::" + city + ", state::" + state
                + ", postalCode::" + postalCode + ", country::" + country + ", aptSuite::" + aptSuite
                + ", lat::" + lat + ", lon::" + lon + "]";
    }
}
