/*
 * Pairs an app message list with an app offer list, either of which may be null. Jackson can
 * deserialize it from JSON and ignores unknown properties. For Parcel transport each nested object
 * goes through writeValue, messages first and then offers. The protected Parcel constructor reads
 * them back in the same order, casting each result to its type.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppContentResponse implements Parcelable {
    private AppMessagesResponse messageList;
    private AppOffersResponse offerList;

    /**
     * Both lists stay null until set.
     */
    public AppContentResponse() {

    }

    public AppContentResponse(AppMessagesResponse messageList, AppOffersResponse offerList) {
        this.messageList = messageList;
        this.offerList = offerList;
    }

    /**
     * Each readValue gets the class loader of the type it expects, which it needs to resolve that
     * class. Reading in a different order than writeToParcel would make the casts fail.
     */
    protected AppContentResponse(Parcel in) {
        messageList = (AppMessagesResponse) in.readValue(AppMessagesResponse.class.getClassLoader());
        offerList = (AppOffersResponse) in.readValue(AppOffersResponse.class.getClassLoader());
    }

    public AppMessagesResponse getMessageList() {
        return messageList;
    }

    public void setMessageList(AppMessagesResponse messageList) {
        this.messageList = messageList;
    }

    public AppOffersResponse getOfferList() {
        return offerList;
    }

    public void setOfferList(AppOffersResponse offerList) {
        this.offerList = offerList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue accepts null, so a response missing either list survives the Parcel round
        // trip with that field still null.
        dest.writeValue(messageList);
        dest.writeValue(offerList);
    }

    /**
     * Android looks up this static field by name; createFromParcel delegates to the protected
     * Parcel constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppContentResponse> CREATOR = new Parcelable.Creator<AppContentResponse>() {
        @Override
        public AppContentResponse createFromParcel(Parcel in) {
            return new AppContentResponse(in);
        }

        @Override
        public AppContentResponse[] newArray(int size) {
            return new AppContentResponse[size];
        }
    };

    @Override
    public String toString() {
        return "AppContentResponse [" + "messageList::" + messageList + ", offerList::" + offerList + "]";
    }
}
