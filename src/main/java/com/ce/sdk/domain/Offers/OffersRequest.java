/*
 * Mutable request holding the offer type, user id and page number for one page of offers. Callers
 * fill it through its setters. It can cross Android component boundaries as a Parcelable:
 * writeToParcel stores the three values in a fixed order, and the Parcel constructor reads them
 * back in that same order.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Request for one page of a user's distributed offers of one type (an OfferStatus string).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OffersRequest implements Parcelable {

    private String offerType;
    private String userId;
    /**
     * Stays 0 until setPage is called, so an unset request carries page 0.
     */
    private int page;

    public OffersRequest() {
    }

    /**
     * Reads must follow writeToParcel's order exactly (offerType, userId, page). Swapping the two
     * strings would silently exchange type and user id.
     */
    protected OffersRequest(Parcel in) {
        offerType = in.readString();
        userId = in.readString();
        page = in.readInt();
    }

    public String getOfferType() {
        return offerType;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerType);
        dest.writeString(userId);
        dest.writeInt(page);
    }

    public static final Creator<OffersRequest> CREATOR = new Creator<OffersRequest>() {
        @Override
        public OffersRequest createFromParcel(Parcel in) {
            return new OffersRequest(in);
        }

        @Override
        public OffersRequest[] newArray(int size) {
            return new OffersRequest[size];
        }
    };
}
