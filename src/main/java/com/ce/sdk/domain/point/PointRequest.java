package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * PointRequest
 * <p/>
 * Base of the point requests: the account and client the request is for. Each subclass has its
 * own CREATOR and parcels these fields first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class PointRequest implements Parcelable {
    private String accountID;
    private String clientID;

    public PointRequest(String accountID, String clientID) {
        this.accountID = accountID;
        this.clientID = clientID;
    }

    protected PointRequest(Parcel in) {
        this.accountID = in.readString();
        this.clientID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.accountID);
        out.writeString(this.clientID);
    }

    @Override
    public String toString() {
        return " [accountID:: " + accountID + ", clientID:: " + clientID + "]";
    }
}
