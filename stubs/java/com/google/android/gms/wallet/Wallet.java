/* Stand-in for Google Play services' Wallet (Android Pay): billing answers unpaid here. isReadyToPay says no and a
 * wallet request comes back cancelled, unless test code has set testPaid; then the masked and the full wallet come
 * back with a test payment token. */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public final class Wallet {

    /** Set only by test code: Android Pay is ready and pays. */
    public static boolean testPaid;

    public static final Api<WalletOptions> API = new Api<>("Wallet.API");

    public static final Payments Payments = new Payments();

    public static final class WalletOptions {
        public final int environment;

        WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }

    public static final class Payments {

        public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
            return new PendingResult<>(new BooleanResult(Status.SUCCESS, testPaid));
        }

        public void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
            Intent data = new Intent().putExtra(WalletConstants.EXTRA_MASKED_WALLET, new MaskedWallet(UUID.randomUUID().toString(), null));
            answer(client, requestCode, data);
        }

        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            String token = "test-android-pay-token-" + request.googleTransactionId;
            answer(client, requestCode, new Intent().putExtra(WalletConstants.EXTRA_FULL_WALLET, new FullWallet(new PaymentMethodToken(token))));
        }

        private static void answer(GoogleApiClient client, int requestCode, Intent paidData) {
            Activity activity = (Activity) client.getContext();
            activity.startActivityForResult(testPaid ? GoogleApiActivity.answering(activity, Activity.RESULT_OK, paidData)
                    : GoogleApiActivity.answering(activity, Activity.RESULT_CANCELED, null), requestCode);
        }
    }
}
