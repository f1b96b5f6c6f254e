/*
 * Wraps one string for a request body that Jackson serializes, and parcels it as that single
 * string so it can pass between Android components.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * PointExternalIDRequest
 * <p/>
 * Sets the external id (the loyalty card number) of the user's loyalty account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointExternalIDRequest implements Parcelable {
    private String externalId;

    /**
     * This is the only public constructor and it requires the id. With no setter, the value is
     * fixed once the object is built.
     */
    public PointExternalIDRequest(String externalId) {
        this.externalId = externalId;
    }

    protected PointExternalIDRequest(Parcel in) {
        // Mirrors the single writeString in writeToParcel, so a null id comes back as null.
        this.externalId = in.readString();
    }

    public String getExternalId() {
        return externalId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.externalId);
    }

    @Override
    public String toString() {
        return "PointExternalIDRequest [externalId:: " + externalId + "]";
    }

    public static final Parcelable.Creator<PointExternalIDRequest> CREATOR = new Parcelable.Creator<PointExternalIDRequest>() {
        @Override
        public PointExternalIDRequest createFromParcel(Parcel in) {
            return new PointExternalIDRequest(in);
        }

        @Override
        public PointExternalIDRequest[] newArray(int size) {
            return new PointExternalIDRequest[size];
        }
    };
}
