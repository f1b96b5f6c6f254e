/* Stand-in for Google Play services' Wallet FullWallet: carries the payment method token. */
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class FullWallet implements Parcelable {

    private final PaymentMethodToken paymentMethodToken;

    public FullWallet(PaymentMethodToken paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the token's text; the real FullWallet parcels its other fields as well.
        dest.writeString(paymentMethodToken.getToken());
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        public FullWallet createFromParcel(Parcel in) {
            return new FullWallet(new PaymentMethodToken(in.readString()));
        }

        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
