/*
 * Holds an order's delivery address and free-text instructions, filled by Jackson or through the
 * setters, and carries them between Android components as a Parcelable. The address is written
 * first and the instructions second, and the Parcel constructor reads them back in that same
 * order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Where and how an order is delivered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryInfo implements Parcelable {

    private Address deliveryAddress;
    private String deliveryInstructions;

    public DeliveryInfo() {
    }

    protected DeliveryInfo(Parcel in) {
        // Passes Address's class loader so the nested Parcelable can be rebuilt; a null address
        // written by writeParcelable reads back as null.
        deliveryAddress = in.readParcelable(Address.class.getClassLoader());
        // Must follow the address read, because writeToParcel writes the instructions after the
        // address.
        deliveryInstructions = in.readString();
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(deliveryAddress, flags);
        dest.writeString(deliveryInstructions);
    }

    public static final Creator<DeliveryInfo> CREATOR = new Creator<DeliveryInfo>() {
        @Override
        public DeliveryInfo createFromParcel(Parcel in) {
            return new DeliveryInfo(in);
        }

        @Override
        public DeliveryInfo[] newArray(int size) {
            return new DeliveryInfo[size];
        }
    };

    @Override
    public String toString() {
        // Prints both fields, the address through its own toString.
        return "DeliveryInfo [deliveryAddress::" + deliveryAddress + ", deliveryInstructions::" + deliveryInstructions + "]";
    }
}
