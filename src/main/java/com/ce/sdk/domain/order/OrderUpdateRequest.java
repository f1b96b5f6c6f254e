/*
 * Wraps a list of OrderUpdateItem entries and passes it across a Parcel, delegating each element
 * to OrderUpdateItem's own parcel methods.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderUpdateRequest implements Parcelable {
    private List<OrderUpdateItem> orderUpdateItems;

    public static final Creator<OrderUpdateRequest> CREATOR = new Creator<OrderUpdateRequest>()
    {
        @Override
        public OrderUpdateRequest createFromParcel(Parcel in)
        {
            return new OrderUpdateRequest(in);
        }

        @Override
        public OrderUpdateRequest[] newArray(int size)
        {
            return new OrderUpdateRequest[size];
        }
    };

    public OrderUpdateRequest()
    {
    }

    public List<OrderUpdateItem> getOrderUpdateItems() {
        return orderUpdateItems;
    }

    public void setOrderUpdateItems(List<OrderUpdateItem> orderUpdateItems) {
        this.orderUpdateItems = orderUpdateItems;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Private, so CREATOR is the only way to build an instance from a parcel; a list written as
     * null comes back null, and any other list comes back as a new ArrayList.
     */
    private OrderUpdateRequest(Parcel in)
    {
        this.orderUpdateItems = in.createTypedArrayList(OrderUpdateItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Writes a count and then each item through its writeToParcel; createTypedArrayList in the
        // constructor depends on this layout.
        out.writeTypedList(orderUpdateItems);
    }
}
