/* Stand-in for the Facebook Android SDK's FacebookSdk: Facebook is not reachable here, so sharing answers
 * "cancelled" (share dialog) or an error (Graph post), unless test code has set testShareSucceeds. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** Set only by test code: shares and Graph posts succeed (a Graph post also needs a current AccessToken). */
    public static boolean testShareSucceeds;

    public static void sdkInitialize(Context context) {
    }
}
