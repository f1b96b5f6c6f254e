/*
 * Lists the outcomes of creating, reversing and paying for an order, each with a human-readable
 * message, and parcels each constant by its ordinal.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

public enum OrderStatus implements Parcelable {
	
    ORDER_SUCCESS("Order created successfully"),
	ORDER_REVERSAL_SUCCESS("Order reversal successful"),
    ORDER_REVERSAL_FAILED("Order reversal failed"),
    ORDER_REVERSAL_NOT_SUPPORTED("Order reversal is not supported"),
    ORDER_PROCESSOR_TIMEOUT("Unknown error occurred while creating the order"),
    ORDER_PROCESSING_ERROR("Unknown error occurred while creating the order"),
    PAYMENT_SUCCESS("Payment Successful"),
    PAYMENT_DECLINED("Payment was declined"),
	PAYMENT_PROCESSOR_TIMEOUT("Payment Processor Timeout"),
	PAYMENT_GATEWAY_ERROR("Unknown error returned from payment processing gateway"),
    INSUFFICIENT_FUNDS("Insufficient Funds"),
    INVALID_PAYMENT_DETAILS("Invalid Payment Details"),
    PAYMENT_PROCESSING_ERROR("Unknown error occurred while processing the payment"),
    PAYMENT_REVERSAL_SUCCESS("Payment reversal successful"),
    PAYMENT_REVERSAL_FAILED("Payment reversal failed"),
    INVALID_INPUTS("Invalid inputs provided");
    
    /**
     * Message text for the constant. ORDER_PROCESSOR_TIMEOUT and ORDER_PROCESSING_ERROR share the
     * same text, so the message cannot identify a constant uniquely.
     */
    String value;
    
    private OrderStatus(String value) {
        this.value = value;
    }
    
    public String getValue() {
        return value;
    }
    
    public static final Creator<OrderStatus> CREATOR = new Creator<OrderStatus>()
    {
        @Override
        public OrderStatus createFromParcel(Parcel in)
        {
            // Looks the constant up by ordinal, so reordering or inserting constants changes which
            // status an existing parcel decodes to. For example, 7 maps to PAYMENT_DECLINED, and
            // any value outside 0 to 15 throws ArrayIndexOutOfBoundsException.
            return OrderStatus.values()[in.readInt()];
        }
        
        @Override
        public OrderStatus[] newArray(int size)
        {
            return new OrderStatus[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, never the message, so the message text does not travel in
        // the parcel.
        dest.writeInt(ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Shows the message rather than the constant name; name() still returns the identifier.
     */
    @Override
    public String toString()
    {
        return "OrderStatus [" +  value + "]";
    }
}
