/*
 * Groups the payments made on one check of an order; Order holds a list of these. Jackson builds
 * it from an order reply, and it is carried as a Parcelable. The parcel holds only the payment
 * list, written with writeTypedList and read back element by element through Payment.CREATOR.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A check of an order and the payments made on it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentCheck implements Parcelable {

    private List<Payment> payments;

    public PaymentCheck() {
    }

    protected PaymentCheck(Parcel in) {
        // A null payment list comes back as null, not as an empty list.
        payments = in.createTypedArrayList(Payment.CREATOR);
    }

    public List<Payment> getPayments() {
        return payments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(payments);
    }

    public static final Creator<PaymentCheck> CREATOR = new Creator<PaymentCheck>() {
        @Override
        public PaymentCheck createFromParcel(Parcel in) {
            return new PaymentCheck(in);
        }

        @Override
        public PaymentCheck[] newArray(int size) {
            return new PaymentCheck[size];
        }
    };
}
