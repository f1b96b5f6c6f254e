/*
 * Empty in-app message detail record. It ignores every JSON property and moves no data through a
 * Parcel, so both paths yield an empty instance.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One in-app message in detail. Nothing reads its fields, so none are mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageDetailResponse implements Parcelable {

    public MessageDetailResponse() {
    }

    protected MessageDetailResponse(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, to match the empty Parcel constructor. New fields need a write here and
     * a read there, in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MessageDetailResponse> CREATOR = new Creator<MessageDetailResponse>() {
        @Override
        public MessageDetailResponse createFromParcel(Parcel in) {
            return new MessageDetailResponse(in);
        }

        @Override
        public MessageDetailResponse[] newArray(int size) {
            return new MessageDetailResponse[size];
        }
    };
}
