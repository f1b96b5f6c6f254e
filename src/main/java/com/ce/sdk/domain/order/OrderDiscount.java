/*
 * Pairs a discount's id with its description, read from JSON by Jackson and carried between
 * components as a Parcelable. Neither field has a setter. The parcel holds the id first and the
 * description second, matching the constructor's read order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A discount applied to an order or to one of its lines.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDiscount implements Parcelable {

    private String discountId;
    private String description;

    public OrderDiscount() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them; swapping these two lines would
     * swap the id and the description without raising any error.
     */
    protected OrderDiscount(Parcel in) {
        discountId = in.readString();
        description = in.readString();
    }

    public String getDiscountId() {
        return discountId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(discountId);
        dest.writeString(description);
    }

    public static final Creator<OrderDiscount> CREATOR = new Creator<OrderDiscount>() {
        @Override
        public OrderDiscount createFromParcel(Parcel in) {
            return new OrderDiscount(in);
        }

        @Override
        public OrderDiscount[] newArray(int size) {
            return new OrderDiscount[size];
        }
    };

    @Override
    public String toString() {
        return "OrderDiscount [discountId::" + discountId + ", description::" + description + "]";
    }
}
