/*
 * Empty discount record for catalog items. Every JSON property is ignored and nothing is moved
 * through a Parcel.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A discount on a catalog item. Nothing reads its fields, so none are mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Discount implements Parcelable {

    public Discount() {
    }

    protected Discount(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * No data is written, to mirror the Parcel constructor. New fields need a write here and a
     * matching read there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Discount> CREATOR = new Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel in) {
            return new Discount(in);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };
}
