/* Stand-in for Google Play services' Wallet MaskedWallet: the transaction ids a full wallet request continues. */
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class MaskedWallet implements Parcelable {

    private final String googleTransactionId;
    private final String merchantTransactionId;

    public MaskedWallet(String googleTransactionId, String merchantTransactionId) {
        this.googleTransactionId = googleTransactionId;
        this.merchantTransactionId = merchantTransactionId;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two ids are parceled; the real MaskedWallet also carries payment and address
        // details.
        dest.writeString(googleTransactionId);
        dest.writeString(merchantTransactionId);
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        public MaskedWallet createFromParcel(Parcel in) {
            return new MaskedWallet(in.readString(), in.readString());
        }

        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };
}
