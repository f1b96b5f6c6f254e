/*
 * Holds one page of past orders together with the paging data, built by Jackson from a reply and
 * passed between components as a Parcelable. Each Order in the list is written and read through
 * Order's own parcel methods, and the paging object follows the list in the parcel.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of the user's past orders.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderHistoryResponse implements Parcelable {

    private List<Order> orders;
    private Paging paging;

    public OrderHistoryResponse() {
    }

    protected OrderHistoryResponse(Parcel in) {
        // A null list written by writeTypedList is read back as null, not as an empty list.
        orders = in.createTypedArrayList(Order.CREATOR);
        paging = in.readParcelable(Paging.class.getClassLoader());
    }

    public List<Order> getOrders() {
        return orders;
    }

    public Paging getPaging() {
        return paging;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(orders);
        dest.writeParcelable(paging, flags);
    }

    public static final Creator<OrderHistoryResponse> CREATOR = new Creator<OrderHistoryResponse>() {
        @Override
        public OrderHistoryResponse createFromParcel(Parcel in) {
            return new OrderHistoryResponse(in);
        }

        @Override
        public OrderHistoryResponse[] newArray(int size) {
            return new OrderHistoryResponse[size];
        }
    };

    @Override
    public String toString() {
        // Prints the paging data only and leaves out the orders.
        return "OrderHistoryResponse [paging::" + paging + "]";
    }
}
