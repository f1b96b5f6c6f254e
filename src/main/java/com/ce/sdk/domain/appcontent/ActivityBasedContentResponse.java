/*
 * Pairs an activity-based message list with an activity-based offer list, either of which may be
 * null. Jackson can deserialize it from JSON and ignores unknown properties. For Parcel transport,
 * writeToParcel stores both nested objects with writeValue, messages first and offers second. The
 * Parcel constructor reads them back in the same order.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedContentResponse implements Parcelable {
    private ActivityBasedMessagesResponse messageList;
    private ActivityBasedOffersResponse offerList;

    /**
     * Both lists start null until they are set.
     */
    public ActivityBasedContentResponse() {

    }

    public ActivityBasedContentResponse(ActivityBasedMessagesResponse messageList,
                                        ActivityBasedOffersResponse offerList) {
        this.messageList = messageList;
        this.offerList = offerList;
    }

    /**
     * readValue rebuilds each nested object from the type information that writeValue stored. It
     * needs a class loader that can see the nested class, so each call passes the loader of the
     * type it expects. The order must mirror writeToParcel; otherwise the casts would fail on the
     * wrong type.
     */
    public ActivityBasedContentResponse(Parcel in) {
        messageList = (ActivityBasedMessagesResponse) in.readValue(ActivityBasedMessagesResponse.class.getClassLoader());
        offerList = (ActivityBasedOffersResponse) in.readValue(ActivityBasedOffersResponse.class.getClassLoader());
    }

    public ActivityBasedMessagesResponse getMessageList() {
        return messageList;
    }

    public void setMessageList(ActivityBasedMessagesResponse messageList) {
        this.messageList = messageList;
    }

    public ActivityBasedOffersResponse getOfferList() {
        return offerList;
    }

    public void setOfferList(ActivityBasedOffersResponse offerList) {
        this.offerList = offerList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue also accepts null, so an absent message or offer list goes through the Parcel
        // and comes back as null.
        parcel.writeValue(messageList);
        parcel.writeValue(offerList);
    }

    /**
     * Android looks up this static field by name when recreating the response from a Parcel.
     */
    public static final Creator<ActivityBasedContentResponse> CREATOR = new Creator<ActivityBasedContentResponse>() {
        @Override
        public ActivityBasedContentResponse createFromParcel(Parcel parcel) {
            return new ActivityBasedContentResponse(parcel);
        }

        @Override
        public ActivityBasedContentResponse[] newArray(int i) {
            return new ActivityBasedContentResponse[i];
        }
    };

    @Override
    public String toString() {
        return "ActivityBasedContentRequest [messageList::" + messageList + ", offerList::" + offerList + "]";
    }
}
