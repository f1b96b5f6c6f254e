/* Stand-in for Google Play services' Wallet PaymentMethodTokenizationType. */
package com.google.android.gms.wallet;

public final class PaymentMethodTokenizationType {

    public static final int PAYMENT_GATEWAY = 1;
    public static final int NETWORK_TOKEN = 2;
}
