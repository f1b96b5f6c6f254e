/*
 * Holds one catalog that Jackson reads from JSON, skipping unknown properties, and carries it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor walk the
 * same fields in the same order, so the two must change together. Order types travel as enum names
 * and extended attributes as a count followed by key and value strings. Nested groups travel
 * through GroupResponse.CREATOR. toString reports collection sizes rather than contents.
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
 * Represents a catalog returned by the MobileList API.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogResponse implements Parcelable {

	private String catalogId;
	private String title;
	private String createdDate;
	private String updatedDate;
	private String startDate;
	private String endDate;
	private int displayRank;
	private List<DisplayInfo> displayInfo;
	private String status;
	/**
	 * Both collections start empty because writeToParcel iterates them with no null check. Passing
	 * null to either setter makes parceling throw a NullPointerException.
	 */
	private List<OrderType> applicableOrderTypes = new ArrayList<OrderType>();
	private Map<String, String> extendedAttributes = new HashMap<String,String>(0);
	private List<GroupResponse> groups;
	private List<String> groupIds;
	private String externalId;

    /**
     * No-argument constructor that Jackson uses before filling fields through the setters.
     */
    public CatalogResponse() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, and reading one out of place
     * shifts every later value. A list written as null by writeTypedList or writeStringList comes
     * back null here, not empty.
     */
    protected CatalogResponse(Parcel in) {
        catalogId = in.readString();
        title = in.readString();
        createdDate = in.readString();
        updatedDate = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        displayRank = in.readInt();
        displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
        status = in.readString();
        List<String> applicableOrderTypeStrings = new ArrayList<String>();
        // The null class loader is enough because the list holds only Strings. valueOf then
        // rebuilds each enum and throws IllegalArgumentException for a name OrderType does not
        // declare.
        in.readList(applicableOrderTypeStrings, null);
        applicableOrderTypes = new ArrayList<OrderType>();
        for(String applicableOrderTypeString : applicableOrderTypeStrings) {
            applicableOrderTypes.add(OrderType.valueOf(applicableOrderTypeString));
        }
        // Reads the pair count written first, then that many key and value strings. Java evaluates
        // put's arguments left to right, so each key is read before its value, and a count of 0
        // leaves an empty map.
        int count = in.readInt();
        extendedAttributes = new HashMap<String,String>();
        for(int i=0; i<count; i++) {
            extendedAttributes.put(in.readString(), in.readString());
        }
        // Each nested group is rebuilt by GroupResponse's own Parcel constructor, which follows
        // that class's field order, not this one's.
        groups = in.createTypedArrayList(GroupResponse.CREATOR);
        groupIds = in.createStringArrayList();
        externalId = in.readString();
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
	 * @return the groupIds
	 */
	public List<String> getGroupIds() {
		return groupIds;
	}

	/**
	 * @param groupIds the groupIds to set
	 */
	public void setGroupIds(List<String> groupIds) {
		this.groupIds = groupIds;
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

	/**
	 * @return the groups
	 */
	public List<GroupResponse> getGroups() {
		return groups;
	}

	/**
	 * @param groups the groups to set
	 */
	public void setGroups(List<GroupResponse> groups) {
		this.groups = groups;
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
	 * @return the externalId
	 */
	public String getExternalId() {
		return externalId;
	}

	/**
	 * @param externalId the externalId to set
	 */
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

    public int getDisplayRank() {
        return displayRank;
    }

    public void setDisplayRank(int displayRank) {
        this.displayRank = displayRank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(catalogId);
        parcel.writeString(title);
        parcel.writeString(createdDate);
        parcel.writeString(updatedDate);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
        parcel.writeInt(displayRank);
        parcel.writeTypedList(displayInfo);
        parcel.writeString(status);
        // Enums are written by name, not ordinal, so reordering OrderType constants keeps the
        // reading side working. Renaming a constant makes valueOf fail when the name is read back.
        List<String> applicableOrderTypeStrings = new ArrayList<String>();
        for(OrderType orderType : applicableOrderTypes) {
            applicableOrderTypeStrings.add(orderType.name());
        }
        parcel.writeList(applicableOrderTypeStrings);
        // Writes the size first so the reader knows how many pairs follow. HashMap key order does
        // not matter because the reader puts each pair back into a map, and a null value is
        // written and read back as null.
        parcel.writeInt(extendedAttributes.size());
        for(String key : extendedAttributes.keySet()) {
            parcel.writeString(key);
            parcel.writeString(extendedAttributes.get(key));
        }
        // Calls GroupResponse.writeToParcel for each group, which in turn writes that group's
        // subgroups.
        parcel.writeTypedList(groups);
        parcel.writeStringList(groupIds);
        parcel.writeString(externalId);
    }

    /**
     * Android finds this public static field by the name CREATOR when unparceling, so it must not
     * be renamed. It delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<CatalogResponse> CREATOR = new Parcelable.Creator<CatalogResponse>() {
        @Override
        public CatalogResponse createFromParcel(Parcel in) {
            return new CatalogResponse(in);
        }

        @Override
        public CatalogResponse[] newArray(int size) {
            return new CatalogResponse[size];
        }
    };

    @Override
	public String toString() {
		// Prints the sizes, not the contents, of the collections, and prints 0 when one is null,
		// so null and empty look the same. For example, two groups and a null groupIds give
		// "groups:2, groupIds:0".
		return "CatalogResponse [catalogId:" + catalogId + ", title:" + title + ", createdDate:"
				+ createdDate + ", updatedDate:" + updatedDate + ", startDate:"
				+ startDate + ", endDate:"+ endDate + ", displayRank:"+ displayRank +", displayInfo:" + (displayInfo != null ? displayInfo.size() : "0") + ", status:" + status
				+ ", applicableOrderTypes:" + (applicableOrderTypes != null ? applicableOrderTypes.size() : "0") 
				+ ", extendedAttributes:" + (extendedAttributes != null ? extendedAttributes.size() :"0")
				+ ", groups:" + (groups != null ? groups.size() : "0") + ", groupIds:" +(groupIds != null ? groupIds.size() : "0")
				+ ", externalId:" + externalId + "]";
	}

}
