/* Stand-in for Google Play services' Wallet FullWalletRequest. */
package com.google.android.gms.wallet;

public final class FullWalletRequest {

    /**
     * Public fields here; the real request is read through getters such as getCart.
     */
    public String googleTransactionId;
    public String merchantTransactionId;
    public Cart cart;

    public static Builder newBuilder() {
        return new FullWalletRequest().new Builder();
    }

    public final class Builder {
        public Builder setGoogleTransactionId(String id) {
            googleTransactionId = id;
            return this;
        }

        public Builder setMerchantTransactionId(String id) {
            merchantTransactionId = id;
            return this;
        }

        public Builder setCart(Cart cart) {
            FullWalletRequest.this.cart = cart;
            return this;
        }

        public FullWalletRequest build() {
            return FullWalletRequest.this;
        }
    }
}
