/*
 * Holds the result of a payment: an OrderStatus, order identifiers and number, creation and fulfil
 * times as strings, the tendered amount as an int, and a location name. It can be bound from JSON,
 * ignoring unknown properties, and passed as a Parcel whose layout is the status, four strings,
 * the int, then two strings. The Parcel constructor and writeToParcel must list the fields in that
 * same order.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MakePaymentResponse implements Parcelable
{
    /**
     * Parcelled as a nested Parcelable, so OrderStatus's own methods write it and read it back as
     * its ordinal.
     */
    private OrderStatus orderStatus;
    /**
     * Dates and times are kept as strings exactly as received; nothing here parses them or checks
     * their format.
     */
    private String 		orderCreatedDate;
    private String		externalOrderId;
    private String 		orderId;
    private String 		orderNumber;
    /**
     * Plain int amount; this class performs no unit conversion on it.
     */
    private int 		amountTendered;
    private String 		orderFulfillTime;
    private String 		locationName;
    
    public static final Creator<MakePaymentResponse> CREATOR = new Creator<MakePaymentResponse>()
    {
        @Override
        public MakePaymentResponse createFromParcel(Parcel in)
        {
            return new MakePaymentResponse(in);
        }
        
        @Override
        public MakePaymentResponse[] newArray(int size)
        {
            return new MakePaymentResponse[size];
        }
    };
    
    public MakePaymentResponse()
    {
        super();
    }
    
    /**
     * Each read must line up with a write in writeToParcel; adding a field on one side only would
     * shift all later strings and the int.
     */
    protected MakePaymentResponse(Parcel in)
    {
        // Uses OrderStatus's class loader so the enum's CREATOR can be found; a status written as
        // null comes back null.
        this.orderStatus       = in.readParcelable(OrderStatus.class.getClassLoader());
        this.orderCreatedDate  = in.readString();
        this.externalOrderId   = in.readString();
        this.orderId           = in.readString();
        this.orderNumber       = in.readString();
        // The only non-string, non-nested value, sitting between orderNumber and orderFulfillTime
        // in both read and write.
        this.amountTendered    = in.readInt();
        this.orderFulfillTime  = in.readString();
        this.locationName      = in.readString();
    }
    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderCreatedDate() {
        return orderCreatedDate;
    }

    public void setOrderCreatedDate(String orderCreatedDate) {
        this.orderCreatedDate = orderCreatedDate;
    }

    public String getExternalOrderId() {
        return externalOrderId;
    }

    public void setExternalOrderId(String externalOrderId) {
        this.externalOrderId = externalOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getAmountTendered() {
        return amountTendered;
    }

    public void setAmountTendered(int amountTendered) {
        this.amountTendered = amountTendered;
    }

    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }

    public void setOrderFulfillTime(String orderFulfillTime) {
        this.orderFulfillTime = orderFulfillTime;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    @Override
    public int describeContents()
    {
        //should return 0
        return 0;
    }

    /**
     * The flags argument is forwarded to the nested status; every other field is a primitive or
     * string write.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(orderStatus, i);
        parcel.writeString(orderCreatedDate);
        parcel.writeString(externalOrderId);
        parcel.writeString(orderId);
        parcel.writeString(orderNumber);
        parcel.writeInt(amountTendered);
        parcel.writeString(orderFulfillTime);
        parcel.writeString(locationName);
    }

    /**
     * Joins field names and values for logging; a null status prints as the text null.
     */
    @Override
    public String toString() {
        return "MakePaymentResponse [orderStatus:" +  orderStatus  + ", orderCreatedDate:" + orderCreatedDate
                + ", externalOrderId:" + externalOrderId + ", orderId:" + orderId
                + ", orderNumber:" + orderNumber + ", amountTendered:" + amountTendered
                + ", orderFulfillTime:" + orderFulfillTime + "]";
    }

}
