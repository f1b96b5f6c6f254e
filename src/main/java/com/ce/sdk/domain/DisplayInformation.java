/*
 * Empty offer display record that travels as JSON and as an Android Parcelable. Because unknown
 * JSON properties are ignored, any reply object deserializes into an empty instance. The Parcel
 * constructor and writeToParcel both move no data, so a parcelled copy comes back empty too.
 */
package com.ce.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Display texts of an offer. Nothing reads its fields, so none are mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DisplayInformation implements Parcelable {

    public DisplayInformation() {
    }

    protected DisplayInformation(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, to match the Parcel constructor, which reads nothing. A field added later
     * must be written here and read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<DisplayInformation> CREATOR = new Creator<DisplayInformation>() {
        @Override
        public DisplayInformation createFromParcel(Parcel in) {
            return new DisplayInformation(in);
        }

        @Override
        public DisplayInformation[] newArray(int size) {
            return new DisplayInformation[size];
        }
    };
}
