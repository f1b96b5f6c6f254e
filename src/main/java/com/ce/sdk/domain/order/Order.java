/*
 * Models a full order as it is exchanged with the server. Jackson reads it from replies and writes
 * it for creation requests, and writeToParcel with the Parcel constructor lets it travel between
 * Android components. Setters exist for the ids, type, requested time, status, delivery, customer
 * and discounts. The lines, totals, counts, checks and the merchant, location, number,
 * fulfil-time, closed-time and name fields have getters only. The parcel is a fixed sequence of
 * nineteen values, and the constructor and writeToParcel must list them in the same order, so a
 * new field has to go in at matching positions on both sides.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An order: sent to create one, and read back when viewed, copied or listed in the history.
 * orderType is "PICKUP" or "DELIVERY"; requestedFulfillTime is "yyyy-MM-dd'T'HH:mm:ss", or "" for as soon as possible.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Parcelable {

    private String orderId;
    private String clientId;
    private String locationId;
    /**
     * Kept as a plain string rather than the OrderType enum, so any text Jackson reads is accepted
     * as is, with no mapping to a constant.
     */
    private String orderType;
    private String requestedFulfillTime;
    private OrderStatus status;
    private DeliveryInfo delivery;
    private Customer customer;
    private List<OrderItem> orderItems;
    private OrderTotal orderTotal;
    private ItemsCountDetails itemsCountDetails;
    private List<OrderDiscount> orderDiscounts;
    private String merchantId;
    private String locationName;
    private String orderNumber;
    private String orderFulfillTime;
    private String closedTime;
    private String orderName;
    private List<PaymentCheck> checks;

    /**
     * Callers building a new order and Jackson both start from this empty instance; the list
     * fields stay null until they are set or read.
     */
    public Order() {
    }

    protected Order(Parcel in) {
        orderId = in.readString();
        clientId = in.readString();
        locationId = in.readString();
        orderType = in.readString();
        requestedFulfillTime = in.readString();
        // Pairs with writeValue in writeToParcel. Because the value is tagged, a null status comes
        // back as null and the cast still succeeds.
        status = (OrderStatus) in.readValue(OrderStatus.class.getClassLoader());
        delivery = in.readParcelable(DeliveryInfo.class.getClassLoader());
        customer = in.readParcelable(Customer.class.getClassLoader());
        // Each list is rebuilt with its element type's CREATOR; a list written as null is read
        // back as null, not as an empty list.
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        itemsCountDetails = in.readParcelable(ItemsCountDetails.class.getClassLoader());
        orderDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);
        merchantId = in.readString();
        locationName = in.readString();
        orderNumber = in.readString();
        orderFulfillTime = in.readString();
        closedTime = in.readString();
        orderName = in.readString();
        // Checks are the last value in the parcel and must stay last in writeToParcel too.
        checks = in.createTypedArrayList(PaymentCheck.CREATOR);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getRequestedFulfillTime() {
        return requestedFulfillTime;
    }

    public void setRequestedFulfillTime(String requestedFulfillTime) {
        this.requestedFulfillTime = requestedFulfillTime;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public DeliveryInfo getDelivery() {
        return delivery;
    }

    public void setDelivery(DeliveryInfo delivery) {
        this.delivery = delivery;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public ItemsCountDetails getItemsCountDetails() {
        return itemsCountDetails;
    }

    public List<OrderDiscount> getOrderDiscounts() {
        return orderDiscounts;
    }

    public void setOrderDiscounts(List<OrderDiscount> orderDiscounts) {
        this.orderDiscounts = orderDiscounts;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }

    public String getClosedTime() {
        return closedTime;
    }

    public String getOrderName() {
        return orderName;
    }

    public List<PaymentCheck> getChecks() {
        return checks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(clientId);
        dest.writeString(locationId);
        dest.writeString(orderType);
        dest.writeString(requestedFulfillTime);
        // writeValue stores the enum as a tagged serialized value, which readValue in the Parcel
        // constructor turns back into the constant, or into null.
        dest.writeValue(status);
        dest.writeParcelable(delivery, flags);
        dest.writeParcelable(customer, flags);
        // writeTypedList writes each line through its own writeToParcel, after a count, or a null
        // marker when the list is null.
        dest.writeTypedList(orderItems);
        dest.writeParcelable(orderTotal, flags);
        dest.writeParcelable(itemsCountDetails, flags);
        dest.writeTypedList(orderDiscounts);
        dest.writeString(merchantId);
        dest.writeString(locationName);
        dest.writeString(orderNumber);
        dest.writeString(orderFulfillTime);
        dest.writeString(closedTime);
        dest.writeString(orderName);
        dest.writeTypedList(checks);
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public String toString() {
        // Prints only the identifying and scheduling fields and the status; lines, totals,
        // customer, delivery and payment data are left out.
        return "Order [orderId::" + orderId + ", clientId::" + clientId + ", locationId::" + locationId + ", orderType::" + orderType + ", requestedFulfillTime::" + requestedFulfillTime + ", status::" + status + "]";
    }
}
