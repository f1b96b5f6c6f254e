/*
 * Mutable record of an order's customer: id, first and last name, email and phone. All five are
 * settable. It is parcelled as five strings in one fixed order, rebuilt in that order, and printed
 * in full by toString.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The customer an order is for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Customer implements Parcelable {

    private String customerId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    /**
     * Callers start from an empty customer and fill it through the setters. Any field left unset
     * stays null.
     */
    public Customer() {
    }

    /**
     * Reads customerId, firstName, lastName, email and phone in the order writeToParcel writes
     * them. Because they are all strings, a misordered read would mix up values without failing.
     */
    protected Customer(Parcel in) {
        customerId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    @Override
    public String toString() {
        // Every field is printed, including email and phone, so logging a Customer writes that
        // contact data to the log.
        return "Customer [customerId::" + customerId + ", firstName::" + firstName + ", lastName::" + lastName + ", email::" + email + ", phone::" + phone + "]";
    }
}
