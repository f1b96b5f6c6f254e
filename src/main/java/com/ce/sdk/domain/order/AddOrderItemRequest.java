/*
 * Extends AddOrderItem with an item type, which defaults to ITEM, and free-text instructions, and
 * carries both through JSON binding and Android Parcel transfer. The parcel constructor must read
 * in the order writeToParcel writes: the superclass state first, then the type's enum name, then
 * the instructions.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItemRequest extends AddOrderItem implements Parcelable {

    /**
     * Starts as ITEM, so a request that never calls setItemType still has a type to write to a
     * parcel.
     */
    private ItemType itemType = ItemType.ITEM;

    private String itemInstructions;

    public AddOrderItemRequest() {
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    protected AddOrderItemRequest(Parcel in) {
        super(in);
        // Rebuilds the enum from the name written by writeToParcel. A name that matches no
        // ItemType constant makes valueOf throw IllegalArgumentException. writeToParcel needs a
        // non-null itemType, because it calls name() on it.
        itemType = ItemType.valueOf(in.readString());
        itemInstructions = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(itemType.name());
        parcel.writeString(itemInstructions);
    }

    public static final Parcelable.Creator<AddOrderItemRequest> CREATOR = new Parcelable.Creator<AddOrderItemRequest>() {
        @Override
        public AddOrderItemRequest createFromParcel(Parcel in) {
            return new AddOrderItemRequest(in);
        }

        @Override
        public AddOrderItemRequest[] newArray(int size) {
            return new AddOrderItemRequest[size];
        }
    };
}
