/*
 * Asks for a status change on one distributed message, pairing its ID with the new status as
 * strings. The object is built either from both values or from a Parcel holding the ID then the
 * status, and writeToParcel writes them in that same order.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedMessageStatusUpdateRequest implements Parcelable {
    private String distributedMessageId;
    private String status;

    public DistributedMessageStatusUpdateRequest(String distributedMessageId,String status) {
        this.distributedMessageId = distributedMessageId;
        this.status = status;
    }

    /**
     * Reads the ID first and the status second; either comes back null if null was written.
     */
    public DistributedMessageStatusUpdateRequest(Parcel in) {
        distributedMessageId = in.readString();
        status = in.readString();
    }

    public static final Creator<DistributedMessageStatusUpdateRequest> CREATOR = new Creator<DistributedMessageStatusUpdateRequest>() {
        @Override
        public DistributedMessageStatusUpdateRequest createFromParcel(Parcel in) {
            return new DistributedMessageStatusUpdateRequest(in);
        }

        @Override
        public DistributedMessageStatusUpdateRequest[] newArray(int size) {
            return new DistributedMessageStatusUpdateRequest[size];
        }
    };

    public String getDistributedMessageId() {
        return distributedMessageId;
    }

    public void setDistributedMessageId(String distributedMessageId) {
        this.distributedMessageId = distributedMessageId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Concatenation prints null fields as the text "null".
        return "DistributedOfferStatusUpdateRequest [distributedMessageId::" + distributedMessageId + ", status=" + status + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The writing order here fixes the layout the Parcel constructor expects; changing one side
     * alone would swap the two values on arrival.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedMessageId);
        dest.writeString(status);
    }
}
