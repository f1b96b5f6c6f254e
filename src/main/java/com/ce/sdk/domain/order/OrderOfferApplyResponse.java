/*
 * An empty reply type: Jackson maps the server's answer onto it, and ignoreUnknown drops every
 * property, so an instance only signals that the call returned. Its parcel form holds no data:
 * writeToParcel writes nothing and the Parcel constructor reads nothing, so the two stay
 * consistent.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to applying an offer to an order; only its arrival is used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferApplyResponse implements Parcelable {

    public OrderOfferApplyResponse() {
    }

    protected OrderOfferApplyResponse(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<OrderOfferApplyResponse> CREATOR = new Creator<OrderOfferApplyResponse>() {
        @Override
        public OrderOfferApplyResponse createFromParcel(Parcel in) {
            return new OrderOfferApplyResponse(in);
        }

        @Override
        public OrderOfferApplyResponse[] newArray(int size) {
            return new OrderOfferApplyResponse[size];
        }
    };
}
