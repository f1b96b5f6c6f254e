package com.ce.sdk.domain.mobilelist;

/**
 * A channel an item can be ordered through. Jackson maps these by constant name; an item that
 * can't be ordered from the app lists no MOBILE.
 */
public enum OrderingChannel {
    MOBILE;
}
