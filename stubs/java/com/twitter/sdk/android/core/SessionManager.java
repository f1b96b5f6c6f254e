/* Stand-in for Twitter Kit's SessionManager: the active session, if any. */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }
}
