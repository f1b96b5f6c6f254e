/*
 * Groups an order's charges with three int aggregates: taxable, non-taxable and total. The
 * aggregates are stored exactly as set or parsed; nothing here computes totalCharges from the
 * other two or from the list. In the parcel format the three ints come first, then the typed list
 * of Charge.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChargeSummary implements Parcelable {

    private int taxableCharges;
    private int nonTaxableCharges;
    private int totalCharges;
    private List<Charge> charges;

    /**
     * Reads the three ints in the same order as writeToParcel, before the list.
     */
    protected ChargeSummary(Parcel in) {
        taxableCharges = in.readInt();
        nonTaxableCharges = in.readInt();
        totalCharges = in.readInt();
        // Rebuilds each element through Charge.CREATOR, so Charge's own read and write order must
        // also stay in step. A list written as null comes back as null.
        charges = in.createTypedArrayList(Charge.CREATOR);
    }

    public ChargeSummary() {
    }

    public int getTaxableCharges() {
        return taxableCharges;
    }

    public void setTaxableCharges(int taxableCharges) {
        this.taxableCharges = taxableCharges;
    }

    public int getNonTaxableCharges() {
        return nonTaxableCharges;
    }

    public void setNonTaxableCharges(int nonTaxableCharges) {
        this.nonTaxableCharges = nonTaxableCharges;
    }

    public int getTotalCharges() {
        return totalCharges;
    }

    public void setTotalCharges(int totalCharges) {
        this.totalCharges = totalCharges;
    }

    public List<Charge> getCharges() {
        return charges;
    }

    public void setCharges(List<Charge> charges) {
        this.charges = charges;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(taxableCharges);
        parcel.writeInt(nonTaxableCharges);
        parcel.writeInt(totalCharges);
        // writeTypedList calls each Charge's writeToParcel, which nests Charge's layout inside
        // this one.
        parcel.writeTypedList(charges);
    }

    public static final Creator<ChargeSummary> CREATOR = new Creator<ChargeSummary>() {
        @Override
        public ChargeSummary createFromParcel(Parcel in) {
            return new ChargeSummary(in);
        }

        @Override
        public ChargeSummary[] newArray(int size) {
            return new ChargeSummary[size];
        }
    };
}
