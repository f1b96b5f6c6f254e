/* Stand-in for Braintree's AndroidPayCardNonce: a nonce made from an Android Pay wallet. */
package com.braintreepayments.api.models;

public class AndroidPayCardNonce extends PaymentMethodNonce {

    public AndroidPayCardNonce(String nonce) {
        super(nonce);
    }
}
