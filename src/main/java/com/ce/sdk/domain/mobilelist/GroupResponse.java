/*
 * Holds one group of a catalog, read from JSON by Jackson with unknown properties skipped and
 * passed between Android components as a Parcelable. Groups nest: subGroups is a list of this same
 * type, so parceling a group recursively writes and reads its whole subtree through this class's
 * CREATOR. Items, display info and option groups use their own creators. writeToParcel and the
 * Parcel constructor share one field order, which differs from CatalogResponse's because title
 * comes before groupId here. toString reports collection sizes and the plain flag and limit
 * values.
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
 * Represents a group item of a catalog returned by the MobileList API
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupResponse implements Parcelable {

	private String groupId;
	private String groupType;
	private String title;
	private String createdDate;
	private String updatedDate;
	private String startDate;
	private String endDate;
	private int displayRank;
	private List<DisplayInfo> displayInfo;
	private String status;
	/**
	 * Both constructors leave these two collections non-null. writeToParcel iterates
	 * applicableOrderTypes without a null check, so that list must stay non-null, while a null
	 * extendedAttributes is written as an empty map.
	 */
	private List<OrderType> applicableOrderTypes = new ArrayList<OrderType>();
	private Map<String, String> extendedAttributes = new HashMap<String, String>();
	private List<Item> items;
	private List<String> defaultSelectedItems;
	private List<String> mandatoryItems;
	/**
	 * Children of this same type, parceled recursively. optionGroups below is a separate list that
	 * holds SubGroup objects.
	 */
	private List<GroupResponse> subGroups;
	private List<SubGroup> optionGroups;
    /**
     * These primitives default to false and 0 when the JSON or the caller leaves them unset, and
     * they parcel as those values.
     */
    private boolean selectionMandatory;
    private boolean inheritParentOptions;
    private int maxItemSelections;
    private int minItemSelections;

    /**
     * No-argument constructor for Jackson. It leaves both collections empty so a group can be
     * parceled before any setter runs.
     */
    public GroupResponse() {
        applicableOrderTypes = new ArrayList<OrderType>();
        extendedAttributes = new HashMap<String, String>();
    }

    /**
     * Reads fields in the same order writeToParcel writes them: the five strings from title to
     * endDate, then groupId and groupType, then the rest. Moving a read without moving its write
     * shifts every later value. A list written as null comes back null, not empty.
     */
    protected GroupResponse(Parcel in) {
        applicableOrderTypes = new ArrayList<OrderType>();
        extendedAttributes = new HashMap<String, String>();
        title = in.readString();
        createdDate = in.readString();
        updatedDate = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        groupId = in.readString();
        groupType = in.readString();
        displayRank = in.readInt();
        displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
        status = in.readString();
        List<String> applicableOrderTypeStrings = new ArrayList<String>();
        // The null class loader is enough because only Strings were written. valueOf throws
        // IllegalArgumentException for a name OrderType does not declare.
        in.readList(applicableOrderTypeStrings, null);
        applicableOrderTypes = new ArrayList<OrderType>();
        for(String applicableOrderTypeString : applicableOrderTypeStrings) {
            applicableOrderTypes.add(OrderType.valueOf(applicableOrderTypeString));
        }
        // Reads the count first, then the pairs. put's arguments are evaluated left to right, so
        // each key is read before its value. A group parceled with a null map arrives with an
        // empty one, since the writer sends a count of 0.
        int count = in.readInt();
        extendedAttributes = new HashMap<String,String>();
        for(int i=0; i<count; i++) {
            extendedAttributes.put(in.readString(), in.readString());
        }
        items = in.createTypedArrayList(Item.CREATOR);
        defaultSelectedItems = in.createStringArrayList();
        mandatoryItems = in.createStringArrayList();
        // optionGroups is read before subGroups to match the write order. Swapping them would hand
        // SubGroup data to this class's creator.
        optionGroups = in.createTypedArrayList(SubGroup.CREATOR);
        // Each child goes back through this same constructor, so the read recurses as deep as the
        // groups were nested when written.
        subGroups = in.createTypedArrayList(CREATOR);
        // Booleans travel as single bytes, 1 for true and 0 for false, and any nonzero byte reads
        // as true.
        selectionMandatory = in.readByte() != 0;
        inheritParentOptions = in.readByte() != 0;
        // maxItemSelections is written and read before minItemSelections, and both sides must keep
        // that order.
        maxItemSelections = in.readInt();
        minItemSelections = in.readInt();
    }

    /**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the createdDate
	 */
	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * @return the updatedDate
	 */
	public String getUpdatedDate() {
		return updatedDate;
	}

	/**
	 * @param updatedDate the updatedDate to set
	 */
	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	/**
	 * @return the startDate
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the applicableOrderTypes
	 */
	public List<OrderType> getApplicableOrderTypes() {
		return applicableOrderTypes;
	}

	/**
	 * @param applicableOrderTypes the applicableOrderTypes to set
	 */
	public void setApplicableOrderTypes(List<OrderType> applicableOrderTypes) {
		this.applicableOrderTypes = applicableOrderTypes;
	}

	/**
	 * @return the extendedAttributes
	 */
	public Map<String, String> getExtendedAttributes() {
		return extendedAttributes;
	}

	/**
	 * @param extendedAttributes the extendedAttributes to set
	 */
	public void setExtendedAttributes(Map<String, String> extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}

	/**
	 * @return the defaultSelectedItems
	 */
	public List<String> getDefaultSelectedItems() {
		return defaultSelectedItems;
	}

	/**
	 * @param defaultSelectedItems the defaultSelectedItems to set
	 */
	public void setDefaultSelectedItems(List<String> defaultSelectedItems) {
		this.defaultSelectedItems = defaultSelectedItems;
	}

	/**
	 * @return the mandatoryItems
	 */
	public List<String> getMandatoryItems() {
		return mandatoryItems;
	}

	/**
	 * @param mandatoryItems the mandatoryItems to set
	 */
	public void setMandatoryItems(List<String> mandatoryItems) {
		this.mandatoryItems = mandatoryItems;
	}

	/**
	 * @return the subGroups
	 */
	public List<GroupResponse> getSubGroups() {
		return subGroups;
	}

	/**
	 * @param subGroups the subGroups to set
	 */
	public void setSubGroups(List<GroupResponse> subGroups) {
		this.subGroups = subGroups;
	}

	/**
	 * @return the items
	 */
	public List<Item> getItems() {
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<Item> items) {
		this.items = items;
	}

	

	/**
	 * @return the optionGroups
	 */
	public List<SubGroup> getOptionGroups() {
		return optionGroups;
	}

	/**
	 * @param optionGroups the optionGroups to set
	 */
	public void setOptionGroups(List<SubGroup> optionGroups) {
		this.optionGroups = optionGroups;
	}

	public int getDisplayRank() {
		return displayRank;
	}

	public void setDisplayRank(int displayRank) {
		this.displayRank = displayRank;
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
	 * @return the groupType
	 */
	public String getGroupType() {
		return groupType;
	}

	/**
	 * @param groupType the groupType to set
	 */
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	/**
	 * @return the displayInfo
	 */
	public List<DisplayInfo> getDisplayInfo() {
		return displayInfo;
	}

	/**
	 * @param displayInfo the displayInfo to set
	 */
	public void setDisplayInfo(List<DisplayInfo> displayInfo) {
		this.displayInfo = displayInfo;
	}

    public boolean isSelectionMandatory() {
        return selectionMandatory;
    }

    public void setSelectionMandatory(boolean selectionMandatory) {
        this.selectionMandatory = selectionMandatory;
    }

    public boolean isInheritParentOptions() {
        return inheritParentOptions;
    }

    public void setInheritParentOptions(boolean inheritParentOptions) {
        this.inheritParentOptions = inheritParentOptions;
    }

    public int getMaxItemSelections() {
        return maxItemSelections;
    }

    public void setMaxItemSelections(int maxItemSelections) {
        this.maxItemSelections = maxItemSelections;
    }

    public int getMinItemSelections() {
        return minItemSelections;
    }

    public void setMinItemSelections(int minItemSelections) {
        this.minItemSelections = minItemSelections;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(createdDate);
        parcel.writeString(updatedDate);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
        parcel.writeString(groupId);
        parcel.writeString(groupType);
        parcel.writeInt(displayRank);
        parcel.writeTypedList(displayInfo);
        parcel.writeString(status);
        // applicableOrderTypes is looped over without a null check, so a null passed to
        // setApplicableOrderTypes throws here. Names rather than ordinals are written so the
        // reader can use valueOf.
        List<String> applicableOrderTypeStrings = new ArrayList<String>();
        for(OrderType orderType : applicableOrderTypes) {
            applicableOrderTypeStrings.add(orderType.name());
        }
        parcel.writeList(applicableOrderTypeStrings);
        // A null map is written as a count of 0, so after a round trip the reader holds an empty
        // map rather than null. For example, three attributes write 3 followed by three key and
        // value pairs.
        if(extendedAttributes != null) {
            parcel.writeInt(extendedAttributes.size());
            for(String key : extendedAttributes.keySet()) {
                parcel.writeString(key);
                parcel.writeString(extendedAttributes.get(key));
            }
        } else {
            parcel.writeInt(0);
        }
        // writeTypedList calls each element's writeToParcel and writes a marker for a null list,
        // which createTypedArrayList turns back into null.
        parcel.writeTypedList(items);
        parcel.writeStringList(defaultSelectedItems);
        parcel.writeStringList(mandatoryItems);
        parcel.writeTypedList(optionGroups);
        // Each subgroup's writeToParcel runs in turn. A group with two children that each have one
        // child makes five writeToParcel calls in total: this group, two children and two
        // grandchildren.
        parcel.writeTypedList(subGroups);
        parcel.writeByte((byte) (selectionMandatory ? 1 : 0));
        parcel.writeByte((byte) (inheritParentOptions ? 1 : 0));
        parcel.writeInt(maxItemSelections);
        parcel.writeInt(minItemSelections);
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling. The Parcel
     * constructor also passes it to createTypedArrayList to rebuild subGroups.
     */
    public static final Creator<GroupResponse> CREATOR = new Creator<GroupResponse>() {
        @Override
        public GroupResponse createFromParcel(Parcel in) {
            return new GroupResponse(in);
        }

        @Override
        public GroupResponse[] newArray(int size) {
            return new GroupResponse[size];
        }
    };

    @Override
	public String toString() {
		// Prints the sizes of collections, with 0 for null so null and empty look alike. The two
		// flags and two selection limits print as raw values, so a group with no subgroups shows
		// "subGroups:0".
		return "GroupResponse [groupId:" + groupId + ", groupType:" + groupType + ", title:" + title + ", createdDate:"
				+ createdDate + ", updatedDate:" + updatedDate + ", startDate:"
				+ startDate + ", endDate:" + endDate + ", displayRank:"+ displayRank +", displayInfo:" + (displayInfo != null ? displayInfo.size() : "0") + ", status:" + status
				+ ", applicableOrderTypes:" + (applicableOrderTypes != null ? applicableOrderTypes.size() : "0") 
				+ ", extendedAttributes:" + (extendedAttributes != null ? extendedAttributes.size() :"0")
				+ ", items:" + (items != null ? items.size() : "0") + ", defaultSelectedItems:" + (defaultSelectedItems != null ? defaultSelectedItems.size() : "0")
				+ ", mandatoryItems:" + (mandatoryItems != null ? mandatoryItems.size() : "0") + ", subGroups:" + (subGroups != null ? subGroups.size() : "0")
				+ ", optionGroups:" + (optionGroups != null ? optionGroups.size() : "0") + ", selectionMandatory:" +
                selectionMandatory + ", inheritParentOptions:" + inheritParentOptions + ", maxItemSelections: " +
                maxItemSelections + ", minItemSelections: " + minItemSelections + "]";
	}

}
