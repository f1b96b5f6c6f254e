/*
 * Asks for an account's point balance using only the account and client IDs held by PointRequest.
 * Every override delegates to the parent, so its JSON and Parcel forms are exactly the parent's.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * PointBalanceRequest
 * <p/>
 * Request for the point balance of an account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointBalanceRequest extends PointRequest {
    public PointBalanceRequest(String accountID, String clientID) {
        super(accountID, clientID);
    }

    protected PointBalanceRequest(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Needed even though no field is added, because Android looks up CREATOR on the concrete
     * class. Without it, a parceled instance could not come back as a PointBalanceRequest.
     */
    public static final Parcelable.Creator<PointBalanceRequest> CREATOR = new Parcelable.Creator<PointBalanceRequest>() {
        @Override
        public PointBalanceRequest createFromParcel(Parcel in) {
            return new PointBalanceRequest(in);
        }

        @Override
        public PointBalanceRequest[] newArray(int size) {
            return new PointBalanceRequest[size];
        }
    };
}
