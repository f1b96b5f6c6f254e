/*
 * Holds one page of brief message details together with its Paging value. Jackson can build it
 * from JSON and skips unknown properties. In a Parcel the paging value comes first, then a
 * presence byte, then the message list only when it is non-null. The protected Parcel constructor
 * reads in that order, so a null list and an empty list stay distinct.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.message.MessageDetailBrief;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppMessagesResponse implements Parcelable {
    /**
     * Protected rather than private, so subclasses and classes in the same package can reach it
     * directly.
     */
    protected Paging paging;
    private List<MessageDetailBrief> messages;

    public AppMessagesResponse() {

    }

    /**
     * The argument order here is messages then paging, unlike AppOffersResponse, which takes
     * paging first.
     */
    public AppMessagesResponse(List<MessageDetailBrief> messages, Paging paging) {
        this.messages = messages;
        this.paging = paging;
    }

    /**
     * Paging is read first because writeToParcel writes it first. The flag byte follows: 0x01
     * makes readList fill a new ArrayList, using the loader of MessageDetailBrief for its
     * elements, and any other byte leaves messages null. For example, three briefs go out as
     * paging, 0x01 and three entries, and come back as a three-element list.
     */
    protected AppMessagesResponse(Parcel in) {
        paging = (Paging) in.readValue(Paging.class.getClassLoader());
        if (in.readByte() == 0x01) {
            messages = new ArrayList<MessageDetailBrief>();
            in.readList(messages, MessageDetailBrief.class.getClassLoader());
        } else {
            messages = null;
        }
    }

    public List<MessageDetailBrief> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageDetailBrief> messages) {
        this.messages = messages;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of paging, then flag, then list must match the Parcel constructor exactly;
        // moving any step shifts every later read.
        dest.writeValue(paging);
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
    public static final Parcelable.Creator<AppMessagesResponse> CREATOR = new Parcelable.Creator<AppMessagesResponse>() {
        @Override
        public AppMessagesResponse createFromParcel(Parcel in) {
            return new AppMessagesResponse(in);
        }

        @Override
        public AppMessagesResponse[] newArray(int size) {
            return new AppMessagesResponse[size];
        }
    };

    @Override
    public String toString() {
        return "AppMessages [" + "paging::" + paging + ", messages::" + messages + "]";
    }
}
