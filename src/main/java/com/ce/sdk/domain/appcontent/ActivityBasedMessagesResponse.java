/*
 * Wraps a list of distributed message responses for Jackson and for Parcel transport. Across a
 * Parcel it keeps the difference between a null list and an empty one. writeToParcel first writes
 * a presence byte, then the list only when it exists, and the Parcel constructor reads the byte to
 * decide whether to read a list at all.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedMessagesResponse implements Parcelable {
    private List<DistributedMessageResponse> messages;

    public ActivityBasedMessagesResponse() {

    }

    public ActivityBasedMessagesResponse(List<DistributedMessageResponse> messages) {
        this.messages = messages;
    }

    /**
     * A byte of 0x01 means a list follows, and readList fills a new ArrayList using the element
     * class's loader. Any other byte leaves messages null. Example: an empty list is written as
     * 0x01 plus a count of zero and comes back empty, while a null list is written as 0x00 and
     * comes back null.
     */
    protected ActivityBasedMessagesResponse(Parcel in) {
        if (in.readByte() == 0x01) {
            messages = new ArrayList<DistributedMessageResponse>();
            in.readList(messages, DistributedMessageResponse.class.getClassLoader());
        } else {
            messages = null;
        }
    }

    public List<DistributedMessageResponse> getMessages() {
        return messages;
    }

    public void setMessages(List<DistributedMessageResponse> messages) {
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written before the list because the reader needs it before it can decide to
        // call readList.
        if (messages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(messages);
        }
    }

    /**
     * Android finds this public static field by name to rebuild instances; newArray returns an
     * array of nulls.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ActivityBasedMessagesResponse> CREATOR = new Parcelable.Creator<ActivityBasedMessagesResponse>() {
        @Override
        public ActivityBasedMessagesResponse createFromParcel(Parcel in) {
            return new ActivityBasedMessagesResponse(in);
        }

        @Override
        public ActivityBasedMessagesResponse[] newArray(int size) {
            return new ActivityBasedMessagesResponse[size];
        }
    };

    @Override
    public String toString() {
        return "AppMessages [" + "messages::" + messages + "]";
    }
}
