/*
 * Carries the id of the offer to take off an order, as a Jackson request body that can also pass
 * between components as a one-field Parcelable.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Removes an applied offer (its discount id) from an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRemoveRequest implements Parcelable {

    private String offerId;

    /**
     * Callers create an empty request and set the id before sending.
     */
    public OrderOfferRemoveRequest() {
    }

    protected OrderOfferRemoveRequest(Parcel in) {
        // The parcel holds only this string, so the constructor reads back exactly what
        // writeToParcel wrote, with null round-tripping as null.
        offerId = in.readString();
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerId);
    }

    public static final Creator<OrderOfferRemoveRequest> CREATOR = new Creator<OrderOfferRemoveRequest>() {
        @Override
        public OrderOfferRemoveRequest createFromParcel(Parcel in) {
            return new OrderOfferRemoveRequest(in);
        }

        @Override
        public OrderOfferRemoveRequest[] newArray(int size) {
            return new OrderOfferRemoveRequest[size];
        }
    };

    @Override
    public String toString() {
        return "OrderOfferRemoveRequest [offerId::" + offerId + "]";
    }
}
