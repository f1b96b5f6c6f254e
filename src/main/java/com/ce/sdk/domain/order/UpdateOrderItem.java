/*
 * Builds the payload for changing an order's lines. Each instance names a line by item,
 * order-line, group and catalog ids, with a quantity and instructions, and holds its options as
 * nested instances of the same type, so a line and its options form a tree. Jackson serializes
 * that tree as the request body. The Parcelable methods write and read the same eight values in
 * one fixed order and recurse into the options through CREATOR.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * New state of an order line (or of one of its options) for an update of the order's items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateOrderItem implements Parcelable {

    /**
     * Options are built without a type, so this may be null.
     */
    private ItemType itemType;
    private String itemId;
    private String orderItemId;
    private String groupId;
    private String catalogId;
    /**
     * A primitive int, so an unset quantity is sent and parceled as 0 rather than null.
     */
    private int quantity;
    private String itemInstructions;
    /**
     * Each option is itself an UpdateOrderItem and may carry further options; null means no option
     * list was set.
     */
    private List<UpdateOrderItem> options;

    public UpdateOrderItem() {
    }

    protected UpdateOrderItem(Parcel in) {
        itemType = (ItemType) in.readValue(ItemType.class.getClassLoader());
        itemId = in.readString();
        orderItemId = in.readString();
        groupId = in.readString();
        catalogId = in.readString();
        // Must pair with writeInt at the same position; on both sides quantity sits between
        // catalogId and itemInstructions.
        quantity = in.readInt();
        itemInstructions = in.readString();
        // Reads the options with this class's own CREATOR, so nested options are rebuilt
        // recursively; a null list comes back as null.
        options = in.createTypedArrayList(UpdateOrderItem.CREATOR);
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * No range check is made, so zero or negative values are stored and sent unchanged.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    public List<UpdateOrderItem> getOptions() {
        return options;
    }

    public void setOptions(List<UpdateOrderItem> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue tags the value, so a null type is written and read back as null.
        parcel.writeValue(itemType);
        parcel.writeString(itemId);
        parcel.writeString(orderItemId);
        parcel.writeString(groupId);
        parcel.writeString(catalogId);
        parcel.writeInt(quantity);
        parcel.writeString(itemInstructions);
        // Each option writes its own fields the same way, so the whole tree goes into the parcel
        // depth first, every level of options after its parent's fields.
        parcel.writeTypedList(options);
    }

    public static final Creator<UpdateOrderItem> CREATOR = new Creator<UpdateOrderItem>() {
        @Override
        public UpdateOrderItem createFromParcel(Parcel in) {
            return new UpdateOrderItem(in);
        }

        @Override
        public UpdateOrderItem[] newArray(int size) {
            return new UpdateOrderItem[size];
        }
    };
}
