package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents information about the items belongs to an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderItem implements Parcelable {

    private String orderItemId;

    private String itemId;

    private String extItemId;

    private String itemName;

    private String displayInfoTitle;

    private OrderTotal itemTotal;

    private String notes;

    private String sku;

    private String upc;

    private int unitPrice;

    private String uom;

    private int quantity;

    private DisplayInfo displayInfo;

    private List<OrderDiscount> itemDiscounts;

    private Map<String, String> additionalAttributes = new HashMap<>(0);

    private Map<String, String> privateAttributes = new HashMap<>(0);

    private String externalId;

    private String itemInstructions;

    private ItemType itemType;

    private String catalogId;

    private String brandId;

    private Group group;

    private List<OrderSubItem> options;

    private String categoryId;

    private String groupId;

    public OrderItem() {
    }

    /**
     * Rebuilds an item from the layout written by writeToParcel. Each read must sit at the same
     * position as its write, because one moved or missing step shifts every later value into the
     * wrong field. itemType is not part of the stream, so a rebuilt item has it null.
     */
    protected OrderItem(Parcel in) {
        orderItemId = in.readString();
        itemId = in.readString();
        extItemId = in.readString();
        itemName = in.readString();
        displayInfoTitle = in.readString();
        // The stream does not follow field declaration order. group and options come right after
        // displayInfoTitle, as in writeToParcel.
        group = in.readParcelable(Group.class.getClassLoader());
        // Returns null when a null list was written. writeTypedList marks a null list with a
        // length of -1, and an empty list reads back as an empty list.
        options = in.createTypedArrayList(OrderSubItem.CREATOR);
        notes = in.readString();
        sku = in.readString();
        upc = in.readString();
        unitPrice = in.readInt();
        uom = in.readString();
        quantity = in.readInt();
        catalogId = in.readString();
        brandId = in.readString();
        itemDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);
        // Each attribute map is stored as a count followed by that many key and value pairs. A
        // null map was written as count 0, so it comes back as an empty map, never as null.
        int attrSize = in.readInt();
        additionalAttributes = new HashMap<>(attrSize);
        for (int i = 0; i < attrSize; i++) {
            additionalAttributes.put(in.readString(), in.readString());
        }
        externalId = in.readString();
        itemInstructions = in.readString();
        displayInfo = in.readParcelable(DisplayInfo.class.getClassLoader());
        int privateAttrSize = in.readInt();
        privateAttributes = new HashMap<>(privateAttrSize);
        for (int i = 0; i < privateAttrSize; i++) {
            privateAttributes.put(in.readString(), in.readString());
        }
        // itemTotal, categoryId and groupId are the last three entries. Anything added must be
        // placed at the same position here and in writeToParcel.
        itemTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        categoryId = in.readString();
        groupId = in.readString();
    }

    /**
     * @return the brand_id
     */
    public String getBrandId() {
        return brandId;
    }

    /**
     * @param brandId the brand_id to set
     */
    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    /**
     * @return the catalogId
     */
    public String getCatalogId() {
        return catalogId;
    }

    /**
     * @param catalogId the catalogId to set
     */
    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * @return item Total information
     */
    public OrderTotal getItemTotal() {
        return itemTotal;
    }

    /**
     * @param itemTotal the item total
     */
    public void setItemTotal(OrderTotal itemTotal) {
        this.itemTotal = itemTotal;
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
     * @return the itemType
     */
    public ItemType getItemType() {
        return itemType;
    }

    /**
     * @param itemType the itemType to set
     */
    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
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
    public void setItemId(String value) {
        this.itemId = value;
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
    public void setItemName(String value) {
        this.itemName = value;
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
    public void setDisplayInfoTitle(String value) {
        this.displayInfoTitle = value;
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
    public void setUom(String value) {
        this.uom = value;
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
     * Returns item level discount.
     */
    public List<OrderDiscount> getItemDiscounts() {
        return itemDiscounts;
    }

    /**
     * Sets item level discount.
     */
    public void setItemDiscounts(List<OrderDiscount> discounts) {
        this.itemDiscounts = discounts;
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
     * @return external id of this entity.
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * @param externalId external id of this entity.
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * @return order item instruction.
     */

    public String getItemInstructions() {
        return itemInstructions;
    }

    /**
     * Setter for Order item instruction.
     */

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    /**
     * @return the categoryId
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * @param categoryId the categoryId to set
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Hash and equality depend only on orderItemId. Two items with the same id but a different
     * quantity or price are equal and collapse into one entry of a HashSet. orderItemId must be
     * set before an item is hashed or compared.
     */
    @Override
    public int hashCode() {
        return orderItemId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Only another OrderItem can match. An OrderSubItem with the same orderItemId is never
        // equal to this item.
        if (o instanceof OrderItem) {
            OrderItem item = (OrderItem) o;
            return getOrderItemId().equals(item.getOrderItemId());
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the layout read back by OrderItem(Parcel), so any change here needs the same change
     * there. itemType is not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(orderItemId);
        parcel.writeString(itemId);
        parcel.writeString(extItemId);
        parcel.writeString(itemName);
        parcel.writeString(displayInfoTitle);
        // A null group, displayInfo or itemTotal is written as a null marker and reads back as
        // null.
        parcel.writeParcelable(group, flags);
        parcel.writeTypedList(options);
        parcel.writeString(notes);
        parcel.writeString(sku);
        parcel.writeString(upc);
        parcel.writeInt(unitPrice);
        parcel.writeString(uom);
        parcel.writeInt(quantity);
        parcel.writeString(catalogId);
        parcel.writeString(brandId);
        parcel.writeTypedList(itemDiscounts);
        // A null map writes count 0 so the reader's loop stays aligned. The receiving copy then
        // holds an empty map.
        if (additionalAttributes != null) {
            parcel.writeInt(additionalAttributes.size());
            // HashMap iteration order is unspecified, so pair order in the stream can vary. The
            // reader only relies on the count.
            for (String key : additionalAttributes.keySet()) {
                parcel.writeString(key);
                parcel.writeString(additionalAttributes.get(key));
            }
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(externalId);
        parcel.writeString(itemInstructions);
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
        parcel.writeString(categoryId);
        parcel.writeString(groupId);
    }

    /**
     * Required by the Parcelable contract. OrderItem values nested in other parcels are rebuilt
     * through it.
     */
    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };
}
