/*
 * Carries the order lines left after an item is deleted, together with the recalculated total.
 * Jackson builds it from a reply, and it passes between Android components as a Parcelable. The
 * Parcel constructor reads the list first and the total second, the same order writeToParcel
 * writes them, so changing the order on one side only would misread the parcel.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Result of deleting an item: the order's remaining lines and its new totals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteOrderItemResponse implements Parcelable {

    private List<OrderItem> orderItems;
    private OrderTotal orderTotal;

    /**
     * No-argument constructor that Jackson uses to build the object before it fills the fields
     * from JSON.
     */
    public DeleteOrderItemResponse() {
    }

    protected DeleteOrderItemResponse(Parcel in) {
        // A list that writeTypedList wrote as null is read back as null, not as an empty list.
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(orderItems);
        dest.writeParcelable(orderTotal, flags);
    }

    public static final Creator<DeleteOrderItemResponse> CREATOR = new Creator<DeleteOrderItemResponse>() {
        @Override
        public DeleteOrderItemResponse createFromParcel(Parcel in) {
            return new DeleteOrderItemResponse(in);
        }

        @Override
        public DeleteOrderItemResponse[] newArray(int size) {
            return new DeleteOrderItemResponse[size];
        }
    };

    @Override
    public String toString() {
        // Prints only the total and leaves out the item list.
        return "DeleteOrderItemResponse [orderTotal::" + orderTotal + "]";
    }
}
