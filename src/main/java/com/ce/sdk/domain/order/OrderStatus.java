package com.ce.sdk.domain.order;

/**
 * State of an order: OPEN while it is being built and paid, CLOSED once done. Jackson maps these
 * by constant name. Not the payment result codes of payment.OrderStatus.
 */
public enum OrderStatus {
    OPEN, CLOSED;
}
