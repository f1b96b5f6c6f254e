/*
 * Describes one item to add to an order: ids, quantity, product codes and a list of chosen
 * options. Each option is itself an AddOrderItem, so options can nest to any depth. All fields
 * have getters and setters. Parcelling writes the fields in a fixed order, writing the option list
 * recursively through each option's own writeToParcel. The Parcel constructor reads them back in
 * that order, using CREATOR to rebuild every option.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An item to add to an order, with its chosen options (themselves AddOrderItems).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItem implements Parcelable {

    private String itemId;
    private String groupId;
    private int quantity;
    /**
     * A recursive list. Each option carries its own fields and options, and a null list is allowed
     * and preserved through a parcel.
     */
    private List<AddOrderItem> options;
    private String orderItemId;
    private String sku;
    private String upc;
    private String catalogId;
    private String brandId;

    public AddOrderItem() {
    }

    /**
     * The read order must match writeToParcel field for field. The option list sits between
     * quantity and orderItemId, so reading it out of place would shift every later string.
     */
    protected AddOrderItem(Parcel in) {
        itemId = in.readString();
        groupId = in.readString();
        quantity = in.readInt();
        // createTypedArrayList returns null if a null list was written. Otherwise it calls CREATOR
        // once per element, which in turn reads that option's own nested options.
        options = in.createTypedArrayList(AddOrderItem.CREATOR);
        orderItemId = in.readString();
        sku = in.readString();
        upc = in.readString();
        catalogId = in.readString();
        brandId = in.readString();
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<AddOrderItem> getOptions() {
        return options;
    }

    public void setOptions(List<AddOrderItem> options) {
        this.options = options;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(itemId);
        parcel.writeString(groupId);
        parcel.writeInt(quantity);
        // For an item with two options that have no options of their own, this writes the count 2,
        // then each option's full field set, with its own null or empty option list inside.
        parcel.writeTypedList(options);
        parcel.writeString(orderItemId);
        parcel.writeString(sku);
        parcel.writeString(upc);
        parcel.writeString(catalogId);
        parcel.writeString(brandId);
    }

    public static final Parcelable.Creator<AddOrderItem> CREATOR = new Parcelable.Creator<AddOrderItem>() {
        @Override
        public AddOrderItem createFromParcel(Parcel in) {
            return new AddOrderItem(in);
        }

        @Override
        public AddOrderItem[] newArray(int size) {
            return new AddOrderItem[size];
        }
    };
}
