/*
 * Wraps the HTTP status code returned by a message status change. It is built with that code,
 * parcelled as a single int, and shown by toString.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Result of a message status change: the HTTP status of the call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageStatusUpdateResponse implements Parcelable {

    private int statusCode;

    /**
     * The only public constructor takes the status code, so the value is set once and cannot be
     * changed later, as there is no setter.
     */
    public MessageStatusUpdateResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    protected MessageStatusUpdateResponse(Parcel in) {
        // The only value in the parcel, read back as the int that writeToParcel wrote.
        statusCode = in.readInt();
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
    }

    public static final Creator<MessageStatusUpdateResponse> CREATOR = new Creator<MessageStatusUpdateResponse>() {
        @Override
        public MessageStatusUpdateResponse createFromParcel(Parcel in) {
            return new MessageStatusUpdateResponse(in);
        }

        @Override
        public MessageStatusUpdateResponse[] newArray(int size) {
            return new MessageStatusUpdateResponse[size];
        }
    };

    @Override
    public String toString() {
        return "MessageStatusUpdateResponse [statusCode::" + statusCode + "]";
    }
}
