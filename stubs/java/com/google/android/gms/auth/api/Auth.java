/* Stand-in for Google Play services' Auth (Google sign-in): the sign-in screen answers "not signed in". */
package com.google.android.gms.auth.api;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            return GoogleApiActivity.answering((Activity) client.getContext(), Activity.RESULT_CANCELED, null);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // The Intent is ignored and the result never carries an account, so isSuccess is
            // false; the real API reads the account from the Intent.
            return new GoogleSignInResult(null);
        }
    }
}
