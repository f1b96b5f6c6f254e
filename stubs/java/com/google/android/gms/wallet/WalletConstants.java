/* Stand-in for Google Play services' WalletConstants: the result extras. */
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final String EXTRA_MASKED_WALLET = "com.google.android.gms.wallet.EXTRA_MASKED_WALLET";
    public static final String EXTRA_FULL_WALLET = "com.google.android.gms.wallet.EXTRA_FULL_WALLET";
}
