package com.ce.sdk.domain.order;

/**
 * How an order is fulfilled. Jackson maps these by constant name, and the app matches the names
 * with its own order types ("PICKUP", "DELIVERY").
 */
public enum OrderType {
    PICKUP, DELIVERY;
}
