/*
 * Asks for one distributed message in a given language, holding its ID and language code as
 * strings. The Parcel constructor reads the two strings in the order writeToParcel writes them, ID
 * then language code, and CREATOR rebuilds instances through that constructor. toString reports
 * both values.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedMessageRequest implements Parcelable {
    private String distributedMessageID;
    private String languageCode;

    public DistributedMessageRequest(String distributedMessageID, String languageCode) {
        this.distributedMessageID = distributedMessageID;
        this.languageCode = languageCode;
    }

    /**
     * The field order here must match writeToParcel exactly, because parcel strings carry no
     * names; swapping either side alone would put the language code into the ID. A null written is
     * read back as null.
     */
    public DistributedMessageRequest(Parcel in) {
        distributedMessageID = in.readString();
        languageCode = in.readString();
    }

    public static final Creator<DistributedMessageRequest> CREATOR = new Creator<DistributedMessageRequest>() {
        @Override
        public DistributedMessageRequest createFromParcel(Parcel in) {
            return new DistributedMessageRequest(in);
        }

        @Override
        public DistributedMessageRequest[] newArray(int size) {
            return new DistributedMessageRequest[size];
        }
    };

    public String getDistributedMessageID() {
        return distributedMessageID;
    }

    public void setDistributedMessageID(String distributedMessageID) {
        this.distributedMessageID = distributedMessageID;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as the text "null".
        return "DistributedMessageRequest [distributedMessageID::" + distributedMessageID + ", languageCode::" + languageCode
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedMessageID);
        dest.writeString(languageCode);
    }
}
