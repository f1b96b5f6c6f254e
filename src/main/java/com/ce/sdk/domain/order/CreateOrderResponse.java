/*
 * Carries the id of a newly created order. It exposes only a getter, moves that single string
 * through a Parcel, and shows it in toString.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to creating an order: the new order's id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateOrderResponse implements Parcelable {

    private String orderId;

    public CreateOrderResponse() {
    }

    /**
     * The only value in the parcel. A null id round-trips as null.
     */
    protected CreateOrderResponse(Parcel in) {
        orderId = in.readString();
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
    }

    public static final Creator<CreateOrderResponse> CREATOR = new Creator<CreateOrderResponse>() {
        @Override
        public CreateOrderResponse createFromParcel(Parcel in) {
            return new CreateOrderResponse(in);
        }

        @Override
        public CreateOrderResponse[] newArray(int size) {
            return new CreateOrderResponse[size];
        }
    };

    @Override
    public String toString() {
        // For an order id "A1", this gives "CreateOrderResponse [orderId::A1]".
        return "CreateOrderResponse [orderId::" + orderId + "]";
    }
}
