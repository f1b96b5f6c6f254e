/*
 * Enumerates the four payment kinds that payment code can refer to.
 */
package com.ce.sdk.domain.payment;

public enum PaymentType {
    CASH, ANDROID_PAY, CARD_NOT_PRESENT, NO_PAYMENT;
}
