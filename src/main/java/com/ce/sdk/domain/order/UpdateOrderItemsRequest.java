/*
 * Wraps a list of UpdateOrderItem entries for JSON binding and Parcel transfer; the whole parcel
 * is that one typed list.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Unknown JSON properties are ignored instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateOrderItemsRequest implements Parcelable {

    public static final Creator<UpdateOrderItemsRequest> CREATOR = new Creator<UpdateOrderItemsRequest>()
    {
        @Override
        public UpdateOrderItemsRequest createFromParcel(Parcel in)
        {
            return new UpdateOrderItemsRequest(in);
        }

        @Override
        public UpdateOrderItemsRequest[] newArray(int size)
        {
            return new UpdateOrderItemsRequest[size];
        }
    };

    private List<UpdateOrderItem> orderItems;

    public UpdateOrderItemsRequest()
    {

    }

    /**
     * Rebuilds the list with UpdateOrderItem.CREATOR; a list written as null by writeTypedList
     * comes back null.
     */
    protected UpdateOrderItemsRequest(Parcel in) {
        this.orderItems = in.createTypedArrayList(UpdateOrderItem.CREATOR);
    }

    public List<UpdateOrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<UpdateOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes a count and then each element through its own writeToParcel, which is the layout
        // the constructor reads.
        parcel.writeTypedList(this.orderItems);
    }
}
