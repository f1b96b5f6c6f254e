/*
 * Holds one catalog item as a plain data object that Jackson fills from JSON and that Android can
 * pass between components as a Parcelable. Jackson builds it through the no-argument constructor
 * and setters, and skips JSON properties that have no matching field. The Parcel path runs through
 * writeToParcel and then CREATOR, which calls the protected Parcel constructor. That constructor
 * must read the fields in exactly the order, and with exactly the types, that writeToParcel writes
 * them. Enum lists cross the Parcel as their constant names, and the extended attribute map
 * crosses as a count followed by key and value pairs.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.order.OrderType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POJO for Option Item
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Parcelable {

    private String title;

    private String createdDate;

    private String updatedDate;

    private String startDate;

    private String endDate;

    private int displayRank;

    private List<DisplayInfo> displayInfo;

    private String status;

    /**
     * Starts as an empty list so that writeToParcel can loop over it on an object that was only
     * built with the default constructor.
     */
    private List<OrderType> applicableOrderTypes = new ArrayList<OrderType>();

    /**
     * Starts empty. writeToParcel also accepts null here and writes a count of 0, so after a
     * Parcel round trip a null map comes back as an empty map.
     */
    private Map<String, String> extendedAttributes = new HashMap<String, String>(0);

    /**
     * Starts empty for the same reason as applicableOrderTypes: writeToParcel loops over it
     * without a null check.
     */
    private List<OrderingChannel> orderingChannels = new ArrayList<OrderingChannel>();

    private String itemId;

    private int price;

    private List<Discount> discounts;

    private List<SubGroup> optionGroups;

    private String uom;

    private int maxItemSelections;

    private int minItemSelections;

    private boolean inheritParentOptions;

    private String sku;

    private String upc;

    private String brandId;

    private String categoryId;

    private String externalId;

    // Order related fields
    private String orderItemId;

    private String catalogId;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the
     * properties.
     */
    public Item() {

    }

    public int getMinItemSelections() {

        return minItemSelections;
    }

    public void setMinItemSelections(int minItemSelections) {

        this.minItemSelections = minItemSelections;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public String getCreatedDate() {

        return createdDate;
    }

    public void setCreatedDate(String createdDate) {

        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {

        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {

        this.updatedDate = updatedDate;
    }

    public String getStartDate() {

        return startDate;
    }

    public void setStartDate(String startDate) {

        this.startDate = startDate;
    }

    public String getEndDate() {

        return endDate;
    }

    public void setEndDate(String endDate) {

        this.endDate = endDate;
    }

    public int getDisplayRank() {

        return displayRank;
    }

    public void setDisplayRank(int displayRank) {

        this.displayRank = displayRank;
    }

    public String getStatus() {

        return status;
    }

    public void setStatus(String status) {

        this.status = status;
    }

    public List<OrderType> getApplicableOrderTypes() {

        return applicableOrderTypes;
    }

    public void setApplicableOrderTypes(List<OrderType> applicableOrderTypes) {

        this.applicableOrderTypes = applicableOrderTypes;
    }

    public int getPrice() {

        return price;
    }

    public void setPrice(int price) {

        this.price = price;
    }

    public List<Discount> getDiscounts() {

        return discounts;
    }

    public void setDiscounts(List<Discount> discounts) {

        this.discounts = discounts;
    }

    public List<SubGroup> getOptionGroups() {

        return optionGroups;
    }

    public void setOptionGroups(List<SubGroup> optionGroups) {

        this.optionGroups = optionGroups;
    }

    public String getUom() {

        return uom;
    }

    public void setUom(String uom) {

        this.uom = uom;
    }

    public int getMaxItemSelections() {

        return maxItemSelections;
    }

    public void setMaxItemSelections(int maxItemSelections) {

        this.maxItemSelections = maxItemSelections;
    }

    public boolean isInheritParentOptions() {

        return inheritParentOptions;
    }

    public void setInheritParentOptions(boolean inheritParentOptions) {

        this.inheritParentOptions = inheritParentOptions;
    }

    public String getItemId() {

        return itemId;
    }

    public void setItemId(String itemId) {

        this.itemId = itemId;
    }

    public List<DisplayInfo> getDisplayInfo() {

        return displayInfo;
    }

    public void setDisplayInfo(List<DisplayInfo> displayInfo) {

        this.displayInfo = displayInfo;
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

    public String getBrandId() {

        return brandId;
    }

    public void setBrandId(String brandId) {

        this.brandId = brandId;
    }

    public String getCategoryId() {

        return categoryId;
    }

    public void setCategoryId(String categoryId) {

        this.categoryId = categoryId;
    }

    public Map<String, String> getExtendedAttributes() {

        return extendedAttributes;
    }

    public void setExtendedAttributes(Map<String, String> extendedAttributes) {

        this.extendedAttributes = extendedAttributes;
    }

    public String getExternalId() {

        return externalId;
    }

    public void setExternalId(String externalId) {

        this.externalId = externalId;
    }

    public String getOrderItemId() {

        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {

        this.orderItemId = orderItemId;
    }

    public String getCatalogId() {

        return catalogId;
    }

    public void setCatalogId(String catalogId) {

        this.catalogId = catalogId;
    }

    public List<OrderingChannel> getOrderingChannels() {

        return orderingChannels;
    }

    public void setOrderingChannels(List<OrderingChannel> orderingChannels) {

        this.orderingChannels = orderingChannels;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {

        // Returns 0 because none of the fields hold file descriptors.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        // The write order below is a contract with Item(Parcel). Adding, removing or reordering a
        // field on one side without the other shifts every later read.
        parcel.writeString(title);
        parcel.writeString(createdDate);
        parcel.writeString(updatedDate);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
        parcel.writeInt(displayRank);
        // writeTypedList marks a null list, and createTypedArrayList in the reading constructor
        // turns that mark back into null.
        parcel.writeTypedList(displayInfo);
        parcel.writeString(status);

        // Enum constants are written as their name() strings, and the reading constructor turns
        // them back with OrderType.valueOf. This loop needs applicableOrderTypes to be non-null.
        List<String> applicableOrderTypeStrings = new ArrayList<String>();
        for (OrderType orderType : applicableOrderTypes) {
            applicableOrderTypeStrings.add(orderType.name());
        }
        // A List of Strings written with writeList can be read back with readList and a null class
        // loader, because String needs no loader.
        parcel.writeList(applicableOrderTypeStrings);

        // Same name-based encoding as the order types. This loop needs orderingChannels to be
        // non-null.
        List<String> orderingChannelStrings = new ArrayList<String>();
        for (OrderingChannel orderingChannel : orderingChannels) {
            orderingChannelStrings.add(orderingChannel.name());
        }
        parcel.writeList(orderingChannelStrings);

        // The map is written as a count followed by alternating keys and values. For example,
        // {a=1, b=2} is written as 2, "a", "1", "b", "2", in the map's own iteration order.
        if (extendedAttributes != null) {
            parcel.writeInt(extendedAttributes.size());
            for (String key : extendedAttributes.keySet()) {
                parcel.writeString(key);
                parcel.writeString(extendedAttributes.get(key));
            }
        } else {
            // Writing a count of 0 for null keeps the reading constructor's count loop in step; it
            // then builds an empty map.
            parcel.writeInt(0);
        }
        parcel.writeString(itemId);
        parcel.writeInt(price);
        parcel.writeTypedList(discounts);
        parcel.writeTypedList(optionGroups);
        parcel.writeString(uom);
        parcel.writeString(sku);
        parcel.writeString(upc);
        parcel.writeString(brandId);
        parcel.writeString(categoryId);
        parcel.writeInt(maxItemSelections);
        parcel.writeInt(minItemSelections);
        // Parcel has no boolean write here, so the flag is stored as the byte 1 or 0 and read back
        // by comparing with 0.
        parcel.writeByte((byte)(inheritParentOptions ? 1 : 0));
        parcel.writeString(externalId);
        parcel.writeString(orderItemId);
        parcel.writeString(catalogId);
    }

    /**
     * Android uses CREATOR to rebuild Item objects and Item arrays from a Parcel. It hands each
     * Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {

        public Item createFromParcel(Parcel in) {

            return new Item(in);
        }

        public Item[] newArray(int size) {

            return new Item[size];
        }
    };

    /**
     * Reads the fields back in the same sequence that writeToParcel used.
     */
    protected Item(Parcel in) {

        title = in.readString();
        createdDate = in.readString();
        updatedDate = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        displayRank = in.readInt();
        // Returns null if writeToParcel wrote a null list, so displayInfo, discounts and
        // optionGroups can still be null after unparcelling.
        displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
        status = in.readString();

        List<String> applicableOrderTypeStrings = new ArrayList<String>();
        // Fills the temporary list with the enum names written by writeToParcel.
        in.readList(applicableOrderTypeStrings, null);
        applicableOrderTypes = new ArrayList<OrderType>();
        for (String applicableOrderTypeString : applicableOrderTypeStrings) {
            // valueOf throws IllegalArgumentException if a name no longer matches an OrderType
            // constant.
            applicableOrderTypes.add(OrderType.valueOf(applicableOrderTypeString));
        }

        List<String> orderingChannelStrings = new ArrayList<String>();
        in.readList(orderingChannelStrings, null);
        orderingChannels = new ArrayList<OrderingChannel>();
        for (String orderingChannelsString : orderingChannelStrings) {
            // Like the order types, an unknown name here makes OrderingChannel.valueOf throw.
            orderingChannels.add(OrderingChannel.valueOf(orderingChannelsString));
        }

        // The count written by writeToParcel; each pass of the loop then reads one key and its
        // value.
        int count = in.readInt();
        // Always a new map, so extendedAttributes is never null after unparcelling, even when the
        // written count was 0.
        extendedAttributes = new HashMap<String, String>();
        for (int i = 0; i < count; i++) {
            extendedAttributes.put(in.readString(), in.readString());
        }

        itemId = in.readString();
        price = in.readInt();
        discounts = in.createTypedArrayList(Discount.CREATOR);
        optionGroups = in.createTypedArrayList(SubGroup.CREATOR);
        uom = in.readString();
        sku = in.readString();
        upc = in.readString();
        brandId = in.readString();
        categoryId = in.readString();
        maxItemSelections = in.readInt();
        minItemSelections = in.readInt();
        // Any nonzero byte reads as true, which matches the 1/0 encoding used in writeToParcel.
        inheritParentOptions = in.readByte() != 0;
        externalId = in.readString();
        orderItemId = in.readString();
        catalogId = in.readString();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // Collections are shown only as their sizes, with "0" when a list or map is null, so the
        // string never dumps their contents.
        return "Item [itemId:" + this.itemId + ", title:" + this.title + ", createdDate:" + this.createdDate + ", updatedDate:"
                + this.updatedDate + ", startDate:" + this.startDate + ", endDate:" + this.endDate + ", displayRank:" + this.displayRank
                + ", displayInfo:" + (displayInfo != null ? displayInfo.size() : "0") + ", status:" + status + ", applicableOrderTypes:"
                + (applicableOrderTypes != null ? applicableOrderTypes.size() : "0") + ", extendedAttributes:"
                + (extendedAttributes != null ? extendedAttributes.size() : "0") + ", discounts:"
                + (discounts != null ? discounts.size() : "0") + ", optionGroups:"
                + (optionGroups != null ? optionGroups.size() : "0") + ", optionGroups:"
                + (optionGroups != null ? optionGroups.size() : "0") + ", price:" + price + ", uom:" + uom + ", sku:" + sku + ", upc:" + upc + ", brandId:" + brandId + ", categoryId:" + categoryId + ", maxItemSelections:" + maxItemSelections + ", minItemSelections:"
                + minItemSelections + ", inheritParentOptions:" + inheritParentOptions + ", externalId:" + externalId + ", orderingChannels:" + (orderingChannels != null ? orderingChannels.size() : "0") + "]";
    }
}
