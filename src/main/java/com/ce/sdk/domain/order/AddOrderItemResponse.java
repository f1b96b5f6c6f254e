/*
 * Holds the result of adding an order item: the order's item list, its totals and its item counts.
 * It is bound from JSON, with unknown properties ignored, and is passed between Android components
 * as a Parcelable. The parcel format writes the total, then the items, then the counts. That
 * differs from declaration order, so writeToParcel and the parcel constructor must change
 * together.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItemResponse implements Parcelable {

    private List<OrderItem> orderItems;

    private OrderTotal orderTotal;

    private ItemsCountDetails itemsCountDetails;

    public AddOrderItemResponse() {
    }

    protected AddOrderItemResponse(Parcel in) {
        // Each nested Parcelable is read with its own class's loader so that the concrete type can
        // be resolved. The reads follow the write order in writeToParcel exactly.
        orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        // Pairs with writeTypedList at write time and rebuilds each element through
        // OrderItem.CREATOR. A list written as null reads back as null.
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        itemsCountDetails = in.readParcelable(ItemsCountDetails.class.getClassLoader());
    }

    public static final Creator<AddOrderItemResponse> CREATOR = new Creator<AddOrderItemResponse>() {
        @Override
        public AddOrderItemResponse createFromParcel(Parcel in) {
            return new AddOrderItemResponse(in);
        }

        @Override
        public AddOrderItemResponse[] newArray(int size) {
            return new AddOrderItemResponse[size];
        }
    };

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(OrderTotal orderTotal) {
        this.orderTotal = orderTotal;
    }

    public ItemsCountDetails getItemsCountDetails() {
        return itemsCountDetails;
    }

    public void setItemsCountDetails(ItemsCountDetails itemsCountDetails) {
        this.itemsCountDetails = itemsCountDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Sets the order that the parcel constructor must mirror: total, item list, counts.
        parcel.writeParcelable(orderTotal, i);
        parcel.writeTypedList(orderItems);
        parcel.writeParcelable(itemsCountDetails, i);
    }
}
