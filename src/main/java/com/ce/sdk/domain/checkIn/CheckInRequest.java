/*
 * Empty check-in body that satisfies the Request interface, so it can be passed wherever a Request
 * is expected. It is parcelled with no data and ignores every JSON property it is given.
 */
package com.ce.sdk.domain.checkIn;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user's check-in. No caller builds one yet, so it carries no fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckInRequest implements Request {

    public CheckInRequest() {
    }

    protected CheckInRequest(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the Parcel constructor. Added fields must be written here and read
     * there in one order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CheckInRequest> CREATOR = new Creator<CheckInRequest>() {
        @Override
        public CheckInRequest createFromParcel(Parcel in) {
            return new CheckInRequest(in);
        }

        @Override
        public CheckInRequest[] newArray(int size) {
            return new CheckInRequest[size];
        }
    };
}
