/*
 * Pairs a tax's description with the amount applied, as Jackson reads them from an order reply,
 * and carries both as a Parcelable with the description first and the amount second.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One tax applied to an order, with its amount in display form.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tax implements Parcelable {

    private String taxDescription;
    /**
     * A primitive double defaults to 0.0, so a reply without this property yields zero rather than
     * null.
     */
    private double displayTaxAmountApplied;

    public Tax() {
    }

    protected Tax(Parcel in) {
        taxDescription = in.readString();
        // Read with readDouble to pair with writeDouble. The amount travels as a raw double, not
        // as formatted text, and it is the last value in the parcel.
        displayTaxAmountApplied = in.readDouble();
    }

    public String getTaxDescription() {
        return taxDescription;
    }

    public double getDisplayTaxAmountApplied() {
        return displayTaxAmountApplied;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taxDescription);
        dest.writeDouble(displayTaxAmountApplied);
    }

    public static final Creator<Tax> CREATOR = new Creator<Tax>() {
        @Override
        public Tax createFromParcel(Parcel in) {
            return new Tax(in);
        }

        @Override
        public Tax[] newArray(int size) {
            return new Tax[size];
        }
    };

    @Override
    public String toString() {
        return "Tax [taxDescription::" + taxDescription + ", displayTaxAmountApplied::" + displayTaxAmountApplied + "]";
    }
}
