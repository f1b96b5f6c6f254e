/* Stand-in for Braintree's TokenizationParametersListener. */
package com.braintreepayments.api.interfaces;

import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;

import java.util.Collection;

public interface TokenizationParametersListener {
    void onResult(PaymentMethodTokenizationParameters parameters, Collection<Integer> allowedCardNetworks);
}
