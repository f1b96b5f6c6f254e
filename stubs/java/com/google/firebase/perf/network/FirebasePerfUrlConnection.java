/* Stand-in for Firebase Performance's FirebasePerfUrlConnection: no monitoring here, instrument hands back the
 * connection it is given (from URL.openConnection), unchanged. */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object wrapped) {
        return wrapped;
    }
}
