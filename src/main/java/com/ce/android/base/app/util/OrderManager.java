/*
 * Holds the state of the order being built as one shared instance: store, customer, addresses,
 * times, notes, tip, and the totals and items set from elsewhere. Most members are plain
 * accessors. Setting an order ID or calling clearInstance wipes the per-order totals, items,
 * notes, delivery address, tip and catalog ID, but keeps the store, customer, order type and time
 * fields. The total methods combine the stored order total with the tip.
 */
package com.ce.android.base.app.util;

import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.ItemsCountDetails;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.stores.Store;

import java.util.Calendar;
import java.util.List;

public class OrderManager {
	/**
	 * Created on first request by getOrderManagerInstance.
	 */
	private static OrderManager orderManagerInstance = null;
	private static final String TAG = OrderManager.class.getSimpleName();

	private String orderID = null;
	private String catalogId;
	private String merchantId;

	private String orderNumber;
	private String orderLocation;
	private String tableNumber;
	private Calendar pickupTime;
	private Calendar deliveryTime;

	/**
	 * Package-private, so classes in this package can read it without the getter.
	 */
	Customer customer = null;

	private String deliveryInstructions = null;

	private String orderNote = null;

	private Store selectedStore = null;

	private String aptSuite;

	private Address address = null;

	private String fullAddress;

	private OrdersBaseFragment.OrderType orderType;

	private String requestedFulFillTime = null;

	private String orderFulfillTime = null;

	private ItemsCountDetails itemsCountDetails;
	private OrderTotal orderTotal;
	private List<OrderItem> orderItems;
	/**
	 * Added directly to OrderTotal.getTotal in getTotalAmount, so it is in the same integer units;
	 * getDisplayTotalAmount divides it by 1000.
	 */
	private int tipAmount = 0;

	private OrderManager() {

	}

	public static OrderManager getOrderManagerInstance() {
		if (orderManagerInstance == null) {
			orderManagerInstance = new OrderManager();
		}

		return orderManagerInstance;
	}

	public int getTipAmount() {
		return tipAmount;
	}

	public void setTipAmount(int tipAmount) {
		this.tipAmount = tipAmount;
	}

	public String getOrderFulfillTime() {
		return orderFulfillTime;
	}

	public void setOrderFulfillTime(String orderFulfillTime) {
		this.orderFulfillTime = orderFulfillTime;
	}

	public String getRequestedFulFillTime() {
		return requestedFulFillTime;
	}

	public void setRequestedFulFillTime(String requestedFulFillTime) {
		this.requestedFulFillTime = requestedFulFillTime;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getAptSuite() {
		return aptSuite;
	}

	public void setAptSuite(String aptSuite) {
		this.aptSuite = aptSuite;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDeliveryInstructions() {
		return deliveryInstructions;
	}

	public void setDeliveryInstructions(String deliveryInstructions) {
		this.deliveryInstructions = deliveryInstructions;
	}

	public String getOrderNote() {
		return orderNote;
	}

	public void setOrderNote(String orderNote) {
		this.orderNote = orderNote;
	}

	public Store getSelectedStore() {
		return selectedStore;
	}

	public void setSelectedStore(Store selectedStore) {
		this.selectedStore = selectedStore;
	}

	public OrdersBaseFragment.OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrdersBaseFragment.OrderType orderType) {
		this.orderType = orderType;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public void setItemsCountDetails(ItemsCountDetails itemsCountDetails) {
		this.itemsCountDetails = itemsCountDetails;
	}

	public void setOrderTotal(OrderTotal orderTotal) {
		this.orderTotal = orderTotal;
	}

	public void setOrderItems(List<OrderItem> orderItems) {
		this.orderItems = orderItems;
	}

	public String getOrderID() {
		return orderID;
	}

	/**
	 * Any order ID, even the same one or null, resets the per-order fields listed in
	 * initializeOrderManager.
	 */
	public void setOrderID(String orderID) {
		this.orderID = orderID;
		// Calls initialize manager at this point
		initializeOrderManager();
	}

	/**
	 * Also clears the order ID, so hasOrderID returns false afterwards.
	 */
	public void clearInstance() {
		orderID = null;

		// Calls initialize manager at this point
		initializeOrderManager();
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	/**
	 * Fields not listed here, such as customer, selected store, order type, full address, times,
	 * table and merchant data, survive the reset.
	 */
	private void initializeOrderManager() {
		orderTotal = null;
		orderItems = null;
		itemsCountDetails = null;
		deliveryInstructions = null;
		address = null;
		tipAmount = 0;
		orderNote = null;
		catalogId = null;
	}

	public boolean hasOrderID() {
		return (orderID != null);
	}

	/**
	 * A missing or non-positive order total counts as zero before the tip is added: a total of
	 * 1500 with a tip of 200 gives 1700, and no total with a tip of 200 gives 200.
	 */
	public int getTotalAmount() {
		int total = 0;
		if (orderTotal != null && orderTotal.getTotal() > 0) {
			total = orderTotal.getTotal();
		}
		if (total >= 0) {
			total = total + tipAmount;
		}
		return total;
	}

	public double getDisplayTotalAmount() {
		double total = 0D;
		if (orderTotal != null && orderTotal.getDisplayTotal() > 0) {
			total = orderTotal.getDisplayTotal();
		}
		if (total >= 0) {
			// The tip is divided by 1000 before it is added: a display total of 12.5 with a tip of
			// 250 gives 12.75.
			total = total + tipAmount / 1000D;
		}
		return total;
	}

	public int getTotalItemCount() {
		int totalItemCount = 0;
		// The count details win when their count is positive; otherwise the number of entries in
		// the item list is used, and 0 if both are missing or empty.
		if (itemsCountDetails != null && itemsCountDetails.getTotalItemsCount() > 0) {
			totalItemCount = itemsCountDetails.getTotalItemsCount();
		} else if (orderItems != null && orderItems.size() > 0) {
			totalItemCount = orderItems.size();
		}

		return totalItemCount;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderLocation() {
		return orderLocation;
	}

	public void setOrderLocation(String orderLocation) {
		this.orderLocation = orderLocation;
	}

	public String getTableNumber() {
		return tableNumber;
	}

	public void setTableNumber(String tableNumber) {
		this.tableNumber = tableNumber;
	}

	public Calendar getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(Calendar pickupTime) {
		this.pickupTime = pickupTime;
	}

	public Calendar getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(Calendar deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

}
