/*
 * Holds the payment settings for an order type: the order type, the accepted payment modes and two
 * flags. It can be filled from JSON or passed across a Parcel. Jackson uses the no-arg constructor
 * and the setters, and skips any JSON property that has no matching field. writeToParcel and the
 * private Parcel constructor must stay in step: order type name, then the mode list, then each
 * flag as one byte.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.order.OrderType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentConfig implements Parcelable {

    private OrderType orderType;
    /**
     * Starts as an empty list because the Parcel constructor's readList adds into an existing list
     * and does not create one.
     */
    private List<PaymentMode> paymentModes = new ArrayList<PaymentMode>(0);
    private boolean placePOSOrdersAsOpen;
    private boolean guestCheckoutSupported;

    public PaymentConfig() {
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(final OrderType orderType) {
        this.orderType = orderType;
    }

    public List<PaymentMode> getPaymentModes() {
        return paymentModes;
    }

    public void setPaymentModes(final List<PaymentMode> paymentModes) {
        this.paymentModes = paymentModes;
    }

    public boolean isPlacePOSOrdersAsOpen() {
        return placePOSOrdersAsOpen;
    }

    public void setPlacePOSOrdersAsOpen(final boolean placePOSOrdersAsOpen) {
        this.placePOSOrdersAsOpen = placePOSOrdersAsOpen;
    }

    public boolean isGuestCheckoutSupported() {
        return guestCheckoutSupported;
    }

    public void setGuestCheckoutSupported(final boolean guestCheckoutSupported) {
        this.guestCheckoutSupported = guestCheckoutSupported;
    }


    private PaymentConfig(Parcel in) {
        final String orderTypeName = in.readString();
        // A null order type is written as a null string, so it is mapped back to null here instead
        // of being passed to valueOf, which would throw.
        orderType = orderTypeName != null ? OrderType.valueOf(orderTypeName) : null;
        in.readList(paymentModes, PaymentMode.class.getClassLoader());
        placePOSOrdersAsOpen = in.readByte() != 0;
        guestCheckoutSupported = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderType != null ? orderType.name() : null);
        dest.writeList(paymentModes);
        dest.writeByte((byte) (placePOSOrdersAsOpen ? 1 : 0));
        dest.writeByte((byte) (guestCheckoutSupported ? 1 : 0));
    }

    public static final Creator<PaymentConfig> CREATOR = new Creator<PaymentConfig>() {
        @Override
        public PaymentConfig createFromParcel(Parcel in) {
            return new PaymentConfig(in);
        }

        @Override
        public PaymentConfig[] newArray(int size) {
            return new PaymentConfig[size];
        }
    };





}
