/*
 * Describes a query for the offers that fit a set of order lines, carrying the language, position
 * and local time alongside the lines. Jackson sends it as a request body, and it can also travel
 * as a Parcelable. The four strings are parceled first in a fixed order and the line list last.
 * The Parcel constructor reads them back in that same order, rebuilding each line through
 * OrderItem.CREATOR.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Asks which offers apply to the given order lines, at the user's place and local time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRequest implements Parcelable {

    /**
     * Sent as given; this class does not check or normalise the code.
     */
    private String languageCode;
    private String latitude;
    private String longitude;
    private String localDateTime;
    private List<OrderItem> orderItems;

    /**
     * Callers fill the fields through the setters; nothing here sets a default.
     */
    public OrderOfferRequest() {
    }

    protected OrderOfferRequest(Parcel in) {
        languageCode = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        localDateTime = in.readString();
        // Must stay after the four strings, mirroring writeToParcel; a null list round-trips as
        // null.
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocalDateTime() {
        return localDateTime;
    }

    public void setLocalDateTime(String localDateTime) {
        this.localDateTime = localDateTime;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(languageCode);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(localDateTime);
        dest.writeTypedList(orderItems);
    }

    public static final Creator<OrderOfferRequest> CREATOR = new Creator<OrderOfferRequest>() {
        @Override
        public OrderOfferRequest createFromParcel(Parcel in) {
            return new OrderOfferRequest(in);
        }

        @Override
        public OrderOfferRequest[] newArray(int size) {
            return new OrderOfferRequest[size];
        }
    };

    @Override
    public String toString() {
        // Prints only the four scalar fields and leaves out the order lines.
        return "OrderOfferRequest [languageCode::" + languageCode + ", latitude::" + latitude + ", longitude::" + longitude + ", localDateTime::" + localDateTime + "]";
    }
}
