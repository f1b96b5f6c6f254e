/*
 * Asks for one page of an account's point history by adding a Paging value to the account and
 * client IDs kept by PointRequest. In the Parcel, the parent's data comes first and paging after
 * it, so reads and writes must follow that order.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * PointHistoryRequest
 * <p/>
 * Request for a page of the point history of an account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointHistoryRequest extends PointRequest {
    private Paging paging;

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public PointHistoryRequest(String accountID, String clientID, Paging paging) {
        super(accountID, clientID);
        this.paging = paging;
    }

    /**
     * Copies the account and client IDs from SDKContext.getContextInstance() when the request is
     * built, so later changes to that context do not reach this request.
     */
    public PointHistoryRequest(Paging paging) {
        super(SDKContext.getContextInstance().getAccountID(), SDKContext.getContextInstance().getClientId());

        this.paging = paging;
    }

    protected PointHistoryRequest(Parcel in) {
        super(in);
        // readValue needs Paging's class loader to rebuild the value that writeValue tagged with
        // its type, and a null paging comes back as null.
        this.paging = (Paging) in.readValue(Paging.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(this.paging);
    }

    @Override
    public String toString() {
        return "PointHistoryRequest [Paging:: " + paging + super.toString() + "]";
    }

    public static final Parcelable.Creator<PointHistoryRequest> CREATOR = new Parcelable.Creator<PointHistoryRequest>() {
        @Override
        public PointHistoryRequest createFromParcel(Parcel in) {
            return new PointHistoryRequest(in);
        }

        @Override
        public PointHistoryRequest[] newArray(int size) {
            return new PointHistoryRequest[size];
        }
    };

}
