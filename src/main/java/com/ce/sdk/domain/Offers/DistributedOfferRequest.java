/*
 * Carries a distributed offer id and a language code used to request one distributed offer, and
 * parcels them as exactly two strings. The write order is id then language code, and the Parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedOfferRequest implements Parcelable {
    public static final Parcelable.Creator<DistributedOfferRequest> CREATOR
            = new Parcelable.Creator<DistributedOfferRequest>() {
        public DistributedOfferRequest createFromParcel(Parcel in) {
            return new DistributedOfferRequest(in);
        }

        public DistributedOfferRequest[] newArray(int size) {
            return new DistributedOfferRequest[size];
        }
    };
    private String distributedOfferID;
    private String languageCode;

    public DistributedOfferRequest(String distributedOfferID, String languageCode) {
        this.distributedOfferID = distributedOfferID;
        this.languageCode = languageCode;
    }

    /**
     * Reads in the order writeToParcel writes: distributedOfferID first, then languageCode.
     */
    public DistributedOfferRequest(Parcel in) {
        this.distributedOfferID = in.readString();
        this.languageCode = in.readString();
    }

    public String getDistributedOfferID() {
        return distributedOfferID;
    }

    public void setDistributedOfferID(String distributedOfferID) {
        this.distributedOfferID = distributedOfferID;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public String toString() {
        return "DistributedOfferRequest [" + "distributedOfferID::" + distributedOfferID + ", languageCode::" + languageCode + "]";
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must also be read at the same position in the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(distributedOfferID);
        out.writeString(languageCode);
    }
}
