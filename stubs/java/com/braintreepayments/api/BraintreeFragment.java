/* Stand-in for Braintree's BraintreeFragment: holds the activity, client token and nonce listeners for AndroidPay,
 * and gives a GoogleApiClient with the Wallet API (billing answers unpaid: see AndroidPay and Wallet). */
package com.braintreepayments.api;

import android.app.Activity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.Wallet;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment {

    final Activity activity;
    final String authorization;
    final List<PaymentMethodNonceCreatedListener> nonceListeners = new ArrayList<>();

    private BraintreeFragment(Activity activity, String authorization) {
        this.activity = activity;
        this.authorization = authorization;
    }

    public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
        // Only a null or empty string is rejected here, while Braintree also rejects a string that
        // is neither a tokenization key nor a client token.
        if (authorization == null || authorization.isEmpty()) {
            throw new InvalidArgumentException("Tokenization Key or client token was invalid.");
        }
        return new BraintreeFragment(activity, authorization);
    }

    public void addListener(PaymentMethodNonceCreatedListener listener) {
        nonceListeners.add(listener);
    }

    public void getGoogleApiClient(BraintreeResponseListener<GoogleApiClient> listener) {
        listener.onResponse(new GoogleApiClient.Builder(activity).addApi(Wallet.API, new Wallet.WalletOptions.Builder().build()).build());
    }
}
