/*
 * Empty message page record. It drops every JSON property and carries no data through a Parcel.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A page of in-app messages. Nothing reads its fields, so none are mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageResponse implements Parcelable {

    public MessageResponse() {
    }

    protected MessageResponse(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the empty Parcel constructor. Any field added must be written and
     * read in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MessageResponse> CREATOR = new Creator<MessageResponse>() {
        @Override
        public MessageResponse createFromParcel(Parcel in) {
            return new MessageResponse(in);
        }

        @Override
        public MessageResponse[] newArray(int size) {
            return new MessageResponse[size];
        }
    };
}
