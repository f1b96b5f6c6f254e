package com.ce.sdk.domain.payment;

/**
 * How an order type may be paid. Jackson maps these by constant name. NO_PAYMENT as the first
 * mode of a payment config means the order is placed without a payment provider.
 */
public enum PaymentMode {
    NO_PAYMENT;
}
