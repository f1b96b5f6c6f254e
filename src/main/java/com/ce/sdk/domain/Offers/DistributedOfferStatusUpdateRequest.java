/*
 * Carries a request to change the redeem status of a distributed offer, optionally with its offer
 * code. It parcels three strings in the order id, code, status, and the Parcel constructor reads
 * them back in that same order. Fields that a constructor does not set stay null.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedOfferStatusUpdateRequest implements Parcelable {
    /**
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<DistributedOfferStatusUpdateRequest> CREATOR
            = new Parcelable.Creator<DistributedOfferStatusUpdateRequest>() {
        public DistributedOfferStatusUpdateRequest createFromParcel(Parcel in) {
            return new DistributedOfferStatusUpdateRequest(in);
        }

        public DistributedOfferStatusUpdateRequest[] newArray(int size) {
            return new DistributedOfferStatusUpdateRequest[size];
        }
    };
    private String distributedOfferId;
    private String distributedOfferCode;
    private String redeemStatus;

    public DistributedOfferStatusUpdateRequest(String distributedOfferId, String distributedOfferCode, String redeemStatus) {
        this.distributedOfferId = distributedOfferId;
        this.distributedOfferCode = distributedOfferCode;
        this.redeemStatus = redeemStatus;
    }

    /**
     * Shorter form without an offer code; distributedOfferCode stays null and is written to a
     * Parcel as a null string.
     */
    public DistributedOfferStatusUpdateRequest(String distributedOfferId, String redeemStatus) {
        this.distributedOfferId = distributedOfferId;
        this.redeemStatus = redeemStatus;
    }

    /**
     * Reads in the order writeToParcel writes: id, code, then status.
     */
    public DistributedOfferStatusUpdateRequest(Parcel in) {
        this.distributedOfferId = in.readString();
        this.distributedOfferCode = in.readString();
        this.redeemStatus = in.readString();
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    public String getDistributedOfferCode() {
        return distributedOfferCode;
    }

    public void setDistributedOfferCode(String distributedOfferCode) {
        this.distributedOfferCode = distributedOfferCode;
    }

    public String getRedeemStatus() {
        return redeemStatus;
    }

    public void setRedeemStatus(String redeemStatus) {
        this.redeemStatus = redeemStatus;
    }

    @Override
    public String toString() {
        // Mixes "::" and "=" between names and values.
        return "DistributedOfferStatusUpdateRequest [" + "distributedOfferId::" + distributedOfferId + ", distributedOfferCode=" + distributedOfferCode + ", redeemStatus=" + redeemStatus + "]";
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * A field added here must be read at the same position in the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(distributedOfferId);
        out.writeString(distributedOfferCode);
        out.writeString(redeemStatus);
    }
}
