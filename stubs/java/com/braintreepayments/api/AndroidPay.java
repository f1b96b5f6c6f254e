/* Stand-in for Braintree's AndroidPay: readiness is the Wallet stand-in's (no unless Wallet.testPaid is set by
 * test code); a full wallet is turned into an Android Pay nonce for the fragment's listeners. */
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.braintreepayments.api.models.AndroidPayCardNonce;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentMethodTokenizationType;
import com.google.android.gms.wallet.Wallet;

import java.util.Arrays;

public class AndroidPay {

    public static void isReadyToPay(BraintreeFragment fragment, BraintreeResponseListener<Boolean> listener) {
        listener.onResponse(Wallet.testPaid);
    }

    public static void getTokenizationParameters(BraintreeFragment fragment, TokenizationParametersListener listener) {
        PaymentMethodTokenizationParameters parameters = PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(PaymentMethodTokenizationType.PAYMENT_GATEWAY)
                .addParameter("gateway", "braintree")
                .addParameter("braintree:clientKey", fragment.authorization)
                .build();
        // The allowed card networks are a fixed list here, while Braintree takes them from the
        // merchant's configuration.
        listener.onResult(parameters, Arrays.asList(1, 2, 3, 4));
    }

    public static void tokenize(BraintreeFragment fragment, FullWallet wallet) {
        // The wallet is ignored here: each call gives every listener the same fixed nonce.
        AndroidPayCardNonce nonce = new AndroidPayCardNonce("fake-android-pay-nonce");
        for (PaymentMethodNonceCreatedListener listener : fragment.nonceListeners) {
            listener.onPaymentMethodNonceCreated(nonce);
        }
    }
}
