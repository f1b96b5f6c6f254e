/* Stand-in for Google Play services' Status: success or a failure with its message. */
package com.google.android.gms.common.api;

public final class Status {

    public static final Status SUCCESS = new Status(null);

    private final String failure;

    public Status(String failure) {
        this.failure = failure;
    }

    public boolean isSuccess() {
        return failure == null;
    }

    @Override
    public String toString() {
        return "Status{" + (failure == null ? "SUCCESS" : failure) + "}";
    }
}
