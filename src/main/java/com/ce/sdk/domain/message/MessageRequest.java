/*
 * Request pairing a user id with a Paging object that says which page of messages to fetch. It is
 * parcelled as the user id followed by the nested Paging, and rebuilt in that order. toString
 * embeds Paging's own toString.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Request for one page of a user's in-app messages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageRequest implements Parcelable {

    private String userId;
    /**
     * The page size and page number travel inside this object rather than as loose ints.
     */
    private Paging page;

    public MessageRequest() {
    }

    protected MessageRequest(Parcel in) {
        userId = in.readString();
        // Paging's class loader is passed so the nested Paging can be found when the parcel is
        // read. If a null Paging was written, this returns null.
        page = in.readParcelable(Paging.class.getClassLoader());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Paging getPage() {
        return page;
    }

    public void setPage(Paging page) {
        this.page = page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        // writeParcelable records the class name before the content, so the nested object can be
        // rebuilt with its own CREATOR. A null page is written as a null marker.
        dest.writeParcelable(page, flags);
    }

    public static final Creator<MessageRequest> CREATOR = new Creator<MessageRequest>() {
        @Override
        public MessageRequest createFromParcel(Parcel in) {
            return new MessageRequest(in);
        }

        @Override
        public MessageRequest[] newArray(int size) {
            return new MessageRequest[size];
        }
    };

    @Override
    public String toString() {
        return "MessageRequest [userId::" + userId + ", page::" + page + "]";
    }
}
