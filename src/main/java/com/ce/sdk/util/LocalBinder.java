package com.ce.sdk.util;

import android.os.Binder;

/**
 * Binder that hands a bound client the service instance itself (the services run in the client's
 * process).
 * @param <S> the service type
 */
public class LocalBinder<S> extends Binder {

    private final S service;

    public LocalBinder (S service) {
        this.service = service;
    }

    public S getService () {
        return service;
    }
}
