/*
 * Empty check-in message record that can be read from JSON, with every property ignored, and
 * passed between Android components as a Parcelable carrying no data.
 */
package com.ce.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A message delivered on check-in. Nothing reads its fields, so none are mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Parcelable {

    public Message() {
    }

    protected Message(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes no bytes, mirroring the empty Parcel constructor. Any new field needs a matching
     * write here and read there, in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
