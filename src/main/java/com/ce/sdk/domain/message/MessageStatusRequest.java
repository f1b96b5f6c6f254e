/*
 * Applies one status to a list of message IDs, for sending as JSON or passing through a Parcel.
 * The parcel layout is a presence byte for the list (0x01 present, 0x00 null), then the list when
 * present, then the status string. The Parcel constructor reads exactly that layout.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageStatusRequest implements Parcelable {
    private List<String> messageIds;
    private String status;

    public MessageStatusRequest(List<String> messageIds, String status) {
        this.messageIds = messageIds;
        this.status = status;
    }

    /**
     * A null list stays null after the round trip, while an empty list comes back as an empty
     * ArrayList. The status is read after the list, in the same order it is written.
     */
    protected MessageStatusRequest(Parcel in) {
        if (in.readByte() == 0x01) {
            messageIds = new ArrayList<String>();
            // The IDs are appended into the new list, with String's class loader passed for
            // resolving the elements.
            in.readList(messageIds, String.class.getClassLoader());
        } else {
            messageIds = null;
        }
        status = in.readString();
    }

    public static final Creator<MessageStatusRequest> CREATOR = new Creator<MessageStatusRequest>() {
        @Override
        public MessageStatusRequest createFromParcel(Parcel in) {
            return new MessageStatusRequest(in);
        }

        @Override
        public MessageStatusRequest[] newArray(int size) {
            return new MessageStatusRequest[size];
        }
    };

    public List<String> getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(List<String> messageIds) {
        this.messageIds = messageIds;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (messageIds == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(messageIds);
        }
        dest.writeString(status);
    }
}
