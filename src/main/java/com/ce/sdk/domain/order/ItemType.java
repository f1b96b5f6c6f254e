package com.ce.sdk.domain.order;

/**
 * Kind of an order line. Jackson maps these by constant name.
 */
public enum ItemType {
    ITEM;
}
