/* Stand-in for Braintree drop-in's BraintreePaymentActivity: billing answers unpaid here, the screen finishes
 * cancelled; when test code has set testPaid it returns a card nonce in EXTRA_PAYMENT_METHOD_NONCE. */
package com.braintreepayments.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braintreepayments.api.models.PaymentMethodNonce;

public class BraintreePaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT_METHOD_NONCE = "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE";

    /** Set only by test code: the card payment goes through. */
    public static boolean testPaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (testPaid) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PAYMENT_METHOD_NONCE, new PaymentMethodNonce("fake-valid-nonce")));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
