/* Stand-in for Braintree drop-in's PaymentRequest: the Intent for the drop-in payment screen. */
package com.braintreepayments.api;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest {

    private final Intent extras = new Intent();

    public PaymentRequest clientToken(String clientToken) {
        extras.putExtra("client_token", clientToken);
        return this;
    }

    public PaymentRequest primaryDescription(String primaryDescription) {
        extras.putExtra("primary_description", primaryDescription);
        return this;
    }

    public PaymentRequest amount(String amount) {
        extras.putExtra("amount", amount);
        return this;
    }

    public PaymentRequest actionBarTitle(String title) {
        extras.putExtra("action_bar_title", title);
        return this;
    }

    public PaymentRequest actionBarLogo(int logo) {
        extras.putExtra("action_bar_logo", logo);
        return this;
    }

    public PaymentRequest submitButtonText(String text) {
        extras.putExtra("submit_button_text", text);
        return this;
    }

    public Intent getIntent(Context context) {
        // The options travel as separate extras here; drop-in instead passes the whole
        // PaymentRequest as one parcelable extra.
        return new Intent(context, BraintreePaymentActivity.class).putExtras(extras);
    }
}
