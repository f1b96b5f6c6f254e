/*
 * Models one option line nested under an order item: identifiers, name, price and quantity,
 * discounts, two string maps, display data and a total. Jackson can fill it and ignores unknown
 * JSON properties. It also travels as an Android Parcelable: writeToParcel lays the fields out in
 * a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence. Options are a list of this same type, so parceling recurses into each nested
 * option. Getters return the stored lists and maps themselves, so changes made through them alter
 * this object.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents information about a subitem to an order item
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderSubItem implements Parcelable {

    private String orderItemId;

    private String itemId;

    private String extItemId;

    private String itemName;

    private String displayInfoTitle;

    private String notes;

    private String sku;

    private String upc;

    private int unitPrice;

    private String uom;

    private int quantity;

    private OrderTotal itemTotal;

    private DisplayInfo displayInfo;

    private List<OrderDiscount> itemDiscounts;

    /**
     * Starts as an empty map so a new instance has one to fill. A setter can still replace it with
     * null, which writeToParcel writes as zero entries.
     */
    private Map<String, String> additionalAttributes = new HashMap<>(0);

    private Map<String, String> privateAttributes = new HashMap<>(0);

    private String externalId;

    private String itemInstructions;

    private Group group;

    /**
     * Nested options of this same type, so each deeper level adds one more level of recursion when
     * the object is parceled.
     */
    private List<OrderSubItem> options;

    public OrderSubItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The parcel carries no field
     * names, so inserting, dropping or moving a step on one side alone shifts every later read
     * onto the wrong value.
     */
    protected OrderSubItem(Parcel in) {
        orderItemId = in.readString();
        itemId = in.readString();
        extItemId = in.readString();
        itemName = in.readString();
        displayInfoTitle = in.readString();
        // The class loader lets the parcel locate Group when it rebuilds the nested object; a
        // group written as null reads back as null.
        group = in.readParcelable(Group.class.getClassLoader());
        // Each nested option is rebuilt through this class's own CREATOR; a list written as null
        // comes back null.
        options = in.createTypedArrayList(OrderSubItem.CREATOR);
        notes = in.readString();
        sku = in.readString();
        upc = in.readString();
        unitPrice = in.readInt();
        uom = in.readString();
        quantity = in.readInt();
        itemDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);
        // The entry count comes before the pairs. A map that was null when written arrives as 0,
        // so it is rebuilt as an empty map, not null. For example, a count of 2 followed by
        // "a","1","b","2" yields the map {a=1, b=2}.
        int attrSize = in.readInt();
        additionalAttributes = new HashMap<>(attrSize);
        for (int i = 0; i < attrSize; i++) {
            additionalAttributes.put(in.readString(), in.readString());
        }
        externalId = in.readString();
        itemInstructions = in.readString();
        displayInfo = in.readParcelable(DisplayInfo.class.getClassLoader());
        // Uses the same count-then-pairs layout as the additional attributes, and sits after
        // displayInfo because writeToParcel writes it there.
        int privateAttrSize = in.readInt();
        privateAttributes = new HashMap<>(privateAttrSize);
        for (int i = 0; i < privateAttrSize; i++) {
            privateAttributes.put(in.readString(), in.readString());
        }

        // This is the final value in the parcel, matching the last write in writeToParcel.
        itemTotal = in.readParcelable(OrderTotal.class.getClassLoader());

    }

    /**
     * @return the itemTotal
     */
    public OrderTotal getItemTotal() {
        return itemTotal;
    }

    /**
     * @param itemTotal the itemTotal to set
     */
    public void setItemTotal(OrderTotal itemTotal) {
        this.itemTotal = itemTotal;
    }

    /**
     * Returns the id identifying this order item.
     */
    public String getOrderItemId() {
        return orderItemId;
    }

    /**
     * Sets the id identifying this order item.
     */
    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * Returns item id.
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * Sets item id.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Returns extended item ID.
     */
    public String getExtItemId() {
        return extItemId;
    }

    /**
     * Sets extended item Id.
     */
    public void setExtItemId(String value) {
        this.extItemId = value;
    }

    /**
     * Returns item name.
     */
    public String getItemName() {
        return itemName;
    }

    /**
     * Sets item name.
     */
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * Returns display info title.
     */
    public String getDisplayInfoTitle() {
        return displayInfoTitle;
    }

    /**
     * Sets display info title.
     */
    public void setDisplayInfoTitle(String displayInfoTitle) {
        this.displayInfoTitle = displayInfoTitle;
    }

    /**
     * @return the group
     */
    public Group getGroup() {
        return group;
    }

    /**
     * @param group the group to set
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * @return the options
     */
    public List<OrderSubItem> getOptions() {
        return options;
    }

    /**
     * @param options the options to set
     */
    public void setOptions(List<OrderSubItem> options) {
        this.options = options;
    }

    /**
     * Returns item notes.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Sets item notes.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Returns item level discount.
     */
    public List<OrderDiscount> getItemDiscounts() {
        return itemDiscounts;
    }

    /**
     * Sets item level discount.
     */
    public void setItemDiscounts(List<OrderDiscount> itemDiscounts) {
        this.itemDiscounts = itemDiscounts;
    }

    /**
     * Returns item additional attributes.
     */
    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    /**
     * Sets item additional attributes.
     */
    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    /**
     * Returns external Id.
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * Sets external Id.
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Returns order item instruction.
     */
    public String getItemInstructions() {
        return itemInstructions;
    }

    /**
     * Sets item instruction.
     */
    public void setItemInstructions(String itemInstruction) {
        this.itemInstructions = itemInstruction;
    }

    /**
     * @return the privateAttributes
     */
    public Map<String, String> getPrivateAttributes() {
        return privateAttributes;
    }

    /**
     * @param privateAttributes the privateAttributes to set
     */
    public void setPrivateAttributes(Map<String, String> privateAttributes) {
        this.privateAttributes = privateAttributes;
    }

    /**
     * Returns item quantity.
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Sets item quantity.
     */
    public void setQuantity(int value) {
        this.quantity = value;
    }

    /**
     * Returns item Sku.
     */
    public String getSku() {
        return sku;
    }

    /**
     * Sets item Sku.
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Returns item Upc number.
     */
    public String getUpc() {
        return upc;
    }

    /**
     * Sets item Upc number.
     */
    public void setUpc(String upc) {
        this.upc = upc;
    }

    /**
     * Returns item unit price.
     */
    public int getUnitPrice() {
        return unitPrice;
    }

    /**
     * Sets item unit price.
     */
    public void setUnitPrice(int value) {
        this.unitPrice = value;
    }

    /**
     * Returns item Uom value.
     */
    public String getUom() {
        return uom;
    }

    /**
     * Sets item Uom value.
     */
    public void setUom(String uom) {
        this.uom = uom;
    }

    /**
     * Returns display info.
     */
    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    /**
     * Sets display info.
     */
    public void setDisplayInfo(DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    /**
     * Returns 0 because none of the parceled contents are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(orderItemId);
        parcel.writeString(itemId);
        parcel.writeString(extItemId);
        parcel.writeString(itemName);
        parcel.writeString(displayInfoTitle);
        parcel.writeParcelable(group, flags);
        parcel.writeTypedList(options);
        parcel.writeString(notes);
        parcel.writeString(sku);
        parcel.writeString(upc);
        parcel.writeInt(unitPrice);
        parcel.writeString(uom);
        parcel.writeInt(quantity);
        parcel.writeTypedList(itemDiscounts);
        // Pairs are written in the map's iteration order. The reader only needs each key to stay
        // next to its value, so that order does not matter.
        if (additionalAttributes != null) {
            parcel.writeInt(additionalAttributes.size());
            for (String key : additionalAttributes.keySet()) {
                parcel.writeString(key);
                parcel.writeString(additionalAttributes.get(key));
            }
        } else {
            // A null map still needs a count so the reader stays aligned. Writing 0 makes the
            // reader consume no pairs and build an empty map.
            parcel.writeInt(0);
        }
        parcel.writeString(externalId);
        parcel.writeString(itemInstructions);
        // writeParcelable records the concrete class name before the contents, which is why the
        // reading side passes a class loader.
        parcel.writeParcelable(displayInfo, flags);
        if (privateAttributes != null) {
            parcel.writeInt(privateAttributes.size());
            for (String key : privateAttributes.keySet()) {
                parcel.writeString(key);
                parcel.writeString(privateAttributes.get(key));
            }
        } else {
            parcel.writeInt(0);
        }
        parcel.writeParcelable(itemTotal, flags);
    }

    /**
     * Android uses this to rebuild instances. The constructor also passes it to
     * createTypedArrayList for nested options, and newArray supplies typed arrays of the requested
     * size.
     */
    public static final Creator<OrderSubItem> CREATOR = new Creator<OrderSubItem>() {
        @Override
        public OrderSubItem createFromParcel(Parcel in) {
            return new OrderSubItem(in);
        }

        @Override
        public OrderSubItem[] newArray(int size) {
            return new OrderSubItem[size];
        }
    };
}
