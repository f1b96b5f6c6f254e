package com.ce.sdk.domain.Offers;

/**
 * How an offer may be used. Jackson maps these by constant name; no constant is named in the code
 * yet, so a reply may carry only an empty purchaseTypes list.
 */
public enum PurchaseType {
}
