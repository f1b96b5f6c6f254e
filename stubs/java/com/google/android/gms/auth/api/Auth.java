/* Stand-in for Google Play services' Auth (Google sign-in): the sign-in screen answers "not signed in", unless test
 * code has set testSignedInName (the display name of the account a test signs in with). */
package com.google.android.gms.auth.api;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    /** Set only by test code: signs the user in with this display name. */
    public static String testSignedInName;

    private static final String EXTRA_DISPLAY_NAME = "display_name";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            Activity activity = (Activity) client.getContext();
            if (testSignedInName == null) {
                return GoogleApiActivity.answering(activity, Activity.RESULT_CANCELED, null);
            }
            return GoogleApiActivity.answering(activity, Activity.RESULT_OK, new Intent().putExtra(EXTRA_DISPLAY_NAME, testSignedInName));
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String name = data != null ? data.getStringExtra(EXTRA_DISPLAY_NAME) : null;
            return new GoogleSignInResult(name != null ? new GoogleSignInAccount(name) : null);
        }
    }
}
