/*
 * An empty reply type for offer removal. Jackson reads the answer into it while ignoreUnknown
 * discards every property, so only the fact that a reply arrived carries meaning. writeToParcel
 * writes nothing and the Parcel constructor reads nothing, so a parceled instance has no content.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to removing an offer from an order; only its arrival is used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRemoveResponse implements Parcelable {

    public OrderOfferRemoveResponse() {
    }

    protected OrderOfferRemoveResponse(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<OrderOfferRemoveResponse> CREATOR = new Creator<OrderOfferRemoveResponse>() {
        @Override
        public OrderOfferRemoveResponse createFromParcel(Parcel in) {
            return new OrderOfferRemoveResponse(in);
        }

        @Override
        public OrderOfferRemoveResponse[] newArray(int size) {
            return new OrderOfferRemoveResponse[size];
        }
    };
}
