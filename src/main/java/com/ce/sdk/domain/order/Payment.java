/*
 * Describes one payment on a check by card type and last four digits, filled by Jackson from an
 * order reply and carried between components as a Parcelable. It holds no full card number. Its
 * two strings are parceled with the card type first and the last four second.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One payment on a check of an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payment implements Parcelable {

    private String cardType;
    private String lastFour;

    public Payment() {
    }

    protected Payment(Parcel in) {
        cardType = in.readString();
        // Kept as a string, so any leading zeros in the digits are preserved.
        lastFour = in.readString();
    }

    public String getCardType() {
        return cardType;
    }

    public String getLastFour() {
        return lastFour;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardType);
        dest.writeString(lastFour);
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    @Override
    public String toString() {
        return "Payment [cardType::" + cardType + ", lastFour::" + lastFour + "]";
    }
}
