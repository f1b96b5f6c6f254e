/*
 * Models one payment instrument: Jackson fills it from JSON, ignoring unknown properties, and
 * client code sets the fields needed to add a card. It passes between Android components through a
 * Parcel, and the Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them. paymentInstrumentId and image have no setters, so they are filled by Jackson or by
 * the Parcel constructor.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A saved payment card (payment instrument). Without a paymentInstrumentId it is a new card to add.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditCard implements Parcelable {

    private String paymentInstrumentId;
    private String nickname;
    private String lastFour;
    private String image;
    private String paymentToken;
    private String paymentType;
    private String zipCode;
    private String locationId;
    /**
     * The accessors getIsDefault and setIsDefault make Jackson's bean naming bind this field to
     * the JSON property isDefault.
     */
    private boolean isDefault;

    public CreditCard() {
    }

    /**
     * Reads in the same order writeToParcel writes. Swapping two readString calls would silently
     * swap those fields, since they share a type and nothing in the parcel names them.
     */
    protected CreditCard(Parcel in) {
        paymentInstrumentId = in.readString();
        nickname = in.readString();
        lastFour = in.readString();
        image = in.readString();
        paymentToken = in.readString();
        paymentType = in.readString();
        zipCode = in.readString();
        locationId = in.readString();
        // The boolean travels as one byte: 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        isDefault = in.readByte() != 0;
    }

    public String getPaymentInstrumentId() {
        return paymentInstrumentId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getImage() {
        return image;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes sets the parcel layout. A new field needs its write added here
        // and its read added in the Parcel constructor at the same position.
        dest.writeString(paymentInstrumentId);
        dest.writeString(nickname);
        dest.writeString(lastFour);
        dest.writeString(image);
        dest.writeString(paymentToken);
        dest.writeString(paymentType);
        dest.writeString(zipCode);
        dest.writeString(locationId);
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out zipCode, locationId and isDefault. A null field prints as the text null.
        return "CreditCard [paymentInstrumentId::" + paymentInstrumentId + ", nickname::" + nickname + ", lastFour::" + lastFour + ", image::" + image + ", paymentToken::" + paymentToken + ", paymentType::" + paymentType + "]";
    }
}
