package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.order.OrderType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class SubGroup.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubGroup implements Parcelable{
	
	/** The title. */
	private String title;
	
	/** The created date. */
	private String createdDate;
	
	/** The updated date. */
	private String updatedDate;
	
	/** The start date. */
	private String startDate;
	
	/** The end date. */
	private String endDate;
	
	/** The group id. */
	private String groupId;
	
	/** The group type. */
	private String groupType;
	
	/** The display rank. */
	private int displayRank;
	
	/** The display info. */
	private List<DisplayInfo> displayInfo;
	
	/** The status. */
	private String status;
	
	/** The applicable order types. */
	private List<OrderType> applicableOrderTypes;
	
	/** The extended attributes. */
	private Map<String, String> extendedAttributes;
	
	/** To hold Item objects */
	private List<Item> items;

	/** To hold Item ids */
	private List<String> itemIds;
	
	/** To hold option groups. */
	private List<SubGroup> optionGroups;
	
	/** To hold option group ids. */
	private List<String> optionGroupIds;
	
	/** The sub groups. */
	private List<SubGroup> subGroups;
	
	/** To hold sub group ids. */
	private List<String> subGroupIds;
	
	/** Whether or not selection is mandatory. */
	private boolean selectionMandatory;
	
	/** Whether or not parent options are to be inherited by children. */
	private boolean inheritParentOptions;
	
	/** Maximum number of selections. */
	private int maxItemSelections;
	
	/** Minimum number of selections */
	private int minItemSelections;
	
	/** Option group settings. */
	private OptionGroupSetting optionGroupSetting;
	
	
	/**
	 * Instantiates a new sub group.
	 */
	public SubGroup() {

		// writeToParcel iterates these two without a null check, so they must stay non-null;
		// passing null to either setter makes parceling throw NullPointerException.
		super();
		applicableOrderTypes = new ArrayList<OrderType>();
		extendedAttributes = new HashMap<String,String>();

	}
	
	
	
	
	/**
	 * Gets the sub group ids.
	 *
	 * @return the sub group ids
	 */
	public List<String> getSubGroupIds() {
		return subGroupIds;
	}




	/**
	 * Sets the sub group ids.
	 *
	 * @param subGroupIds the new sub group ids
	 */
	public void setSubGroupIds(final List<String> subGroupIds) {
		this.subGroupIds = subGroupIds;
	}




	/**
	 * Instantiates a new sub group.
	 *
	 * @param in the in
	 */
	protected SubGroup(final Parcel in) {
		
		super();
		applicableOrderTypes = new ArrayList<OrderType>();
		extendedAttributes = new HashMap<String,String>();

		// A Parcel holds values in sequence with no field tags, so every read here must match
		// writeToParcel in order and type; one mismatch shifts every later field.
		title = in.readString();
		createdDate = in.readString();
		updatedDate = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		groupId = in.readString();
		groupType = in.readString();
		displayRank = in.readInt();
		// Pairs with writeTypedList; a null list is written as a length of -1 and comes back as
		// null, not as an empty list.
		displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
		status = in.readString();
		
		// Order types travel as enum constant names, written at 632.
		List<String> orderTypeStrings = new ArrayList<String>();
		in.readList(orderTypeStrings, null);
		
		applicableOrderTypes = new ArrayList<OrderType>();
		for(String orderTypeString : orderTypeStrings){
			// valueOf throws IllegalArgumentException for a name with no matching constant, so
			// renaming an OrderType constant breaks reading of any parcel that holds the old name.
			applicableOrderTypes.add(OrderType.valueOf(orderTypeString));
		}
		
		// Entry count written at 636, followed by that many key/value string pairs. For example,
		// {"a":"1","b":"2"} arrives as 2, "a", "1", "b", "2".
		int size = in.readInt();

		extendedAttributes = new HashMap<String,String>();
		for(int i = 0 ; i < size; i ++){
			// Java evaluates arguments left to right, so the first readString is the key and the
			// second the value, matching the write order at 640-641.
			extendedAttributes.put(in.readString(), in.readString());
		}
		
    	items = in.createTypedArrayList(Item.CREATOR);
      	itemIds = in.createStringArrayList();
		
      	// Option groups and sub groups are SubGroups themselves and are rebuilt through this
      	// class's own CREATOR, so reading recurses as deep as the tree. The tree must have no
      	// cycles, or writeToParcel recurses without end.
      	optionGroups = in.createTypedArrayList(CREATOR);
      	optionGroupIds = in.createStringArrayList();
	    
      	subGroups = in.createTypedArrayList(CREATOR);
      	subGroupIds = in.createStringArrayList();
      	
      	// Booleans travel as one byte; any nonzero byte reads as true.
      	selectionMandatory = in.readByte() != 0;
      	inheritParentOptions = in.readByte() != 0;
      	
      	maxItemSelections = in.readInt();
		minItemSelections = in.readInt();
		// Returns null when null was written at 658.
		optionGroupSetting = in.readParcelable(OptionGroupSetting.class.getClassLoader());
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title.
	 *
	 * @param title the new title
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Gets the created date.
	 *
	 * @return the created date
	 */
	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * Sets the created date.
	 *
	 * @param createdDate the new created date
	 */
	public void setCreatedDate(final String createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * Gets the updated date.
	 *
	 * @return the updated date
	 */
	public String getUpdatedDate() {
		return updatedDate;
	}

	/**
	 * Sets the updated date.
	 *
	 * @param updatedDate the new updated date
	 */
	public void setUpdatedDate(final String updatedDate) {
		this.updatedDate = updatedDate;
	}

	/**
	 * Gets the start date.
	 *
	 * @return the start date
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * Sets the start date.
	 *
	 * @param startDate the new start date
	 */
	public void setStartDate(final String startDate) {
		this.startDate = startDate;
	}

	/**
	 * Gets the end date.
	 *
	 * @return the end date
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * Sets the end date.
	 *
	 * @param endDate the new end date
	 */
	public void setEndDate(final String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets the status.
	 *
	 * @param status the new status
	 */
	public void setStatus(final String status) {
		this.status = status;
	}

	/**
	 * Gets the applicable order types.
	 *
	 * @return the applicable order types
	 */
	public List<OrderType> getApplicableOrderTypes() {
		return applicableOrderTypes;
	}

	/**
	 * Sets the applicable order types.
	 *
	 * @param applicableOrderTypes the new applicable order types
	 */
	public void setApplicableOrderTypes(final List<OrderType> applicableOrderTypes) {
		this.applicableOrderTypes = applicableOrderTypes;
	}

	/**
	 * Gets the extended attributes.
	 *
	 * @return the extended attributes
	 */
	public Map<String,String> getExtendedAttributes() {
		return this.extendedAttributes;
	}

	/**
	 * Sets the extended attributes.
	 *
	 * @param extendedAttributes the extended attributes
	 */
	public void setExtendedAttributes(final Map<String,String> extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}
	

	/**
	 * Gets the item ids.
	 *
	 * @return the item ids
	 */
	public List<String> getItemIds() {
		return itemIds;
	}

	/**
	 * Sets the item ids.
	 *
	 * @param itemIds the new item ids
	 */
	public void setItemIds(final List<String> itemIds) {
		this.itemIds = itemIds;
	}

	/**
	 * Gets the option groups.
	 *
	 * @return the option groups
	 */
	public List<SubGroup> getOptionGroups() {
		return optionGroups;
	}

	/**
	 * Sets the option groups.
	 *
	 * @param optionGroups the new option groups
	 */
	public void setOptionGroups(final List<SubGroup> optionGroups) {
		this.optionGroups = optionGroups;
	}

	/**
	 * Gets the option group ids.
	 *
	 * @return the option group ids
	 */
	public List<String> getOptionGroupIds() {
		return optionGroupIds;
	}

	/**
	 * Sets the option group ids.
	 *
	 * @param optionGroupIds the new option group ids
	 */
	public void setOptionGroupIds(final List<String> optionGroupIds) {
		this.optionGroupIds = optionGroupIds;
	}

	/**
	 * Gets the sub groups.
	 *
	 * @return the sub groups
	 */
	public List<SubGroup> getSubGroups() {
		return subGroups;
	}



	/**
	 * Sets the sub groups.
	 *
	 * @param subGroups the new sub groups
	 */
	public void setSubGroups(final List<SubGroup> subGroups) {
		this.subGroups = subGroups;
	}



	/**
	 * Gets the group id.
	 *
	 * @return the group id
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * Sets the group id.
	 *
	 * @param groupId the new group id
	 */
	public void setGroupId(final String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Gets the group type.
	 *
	 * @return the group type
	 */
	public String getGroupType() {
		return groupType;
	}

	/**
	 * Sets the group type.
	 *
	 * @param groupType the new group type
	 */
	public void setGroupType(final String groupType) {
		this.groupType = groupType;
	}

	/**
	 * Gets the display info.
	 *
	 * @return the display info
	 */
	public List<DisplayInfo> getDisplayInfo() {
		return displayInfo;
	}

	/**
	 * Sets the display info.
	 *
	 * @param displayInfo the new display info
	 */
	public void setDisplayInfo(final List<DisplayInfo> displayInfo) {
		this.displayInfo = displayInfo;
	}

	/**
	 * Gets the items.
	 *
	 * @return the items
	 */
	public List<Item> getItems() {
		return items;
	}

	/**
	 * Sets the items.
	 *
	 * @param items the new items
	 */
	public void setItems(final List<Item> items) {
		this.items = items;
	}

	/**
	 * Checks if is selection mandatory.
	 *
	 * @return true, if is selection mandatory
	 */
	public boolean isSelectionMandatory() {
		return selectionMandatory;
	}



	/**
	 * Sets the selection mandatory.
	 *
	 * @param selectionMandatory the new selection mandatory
	 */
	public void setSelectionMandatory(final boolean selectionMandatory) {
		this.selectionMandatory = selectionMandatory;
	}



	/**
	 * Checks if is inherits the parent options.
	 *
	 * @return true, if is inherits the parent options
	 */
	public boolean isInheritParentOptions() {
		return inheritParentOptions;
	}



	/**
	 * Sets the inherit parent options.
	 *
	 * @param inheritParentOptions the new inherit parent options
	 */
	public void setInheritParentOptions(final boolean inheritParentOptions) {
		this.inheritParentOptions = inheritParentOptions;
	}

	/**
	 * Gets the display rank.
	 *
	 * @return the display rank
	 */
	public int getDisplayRank() {
		return displayRank;
	}



	/**
	 * Sets the display rank.
	 *
	 * @param displayRank the new display rank
	 */
	public void setDisplayRank(final int displayRank) {
		this.displayRank = displayRank;
	}

	/**
	 * Gets the max item selections.
	 *
	 * @return the max item selections
	 */
	public int getMaxItemSelections() {
		return maxItemSelections;
	}



	/**
	 * Sets the max item selections.
	 *
	 * @param maxItemSelections the new max item selections
	 */
	public void setMaxItemSelections(final int maxItemSelections) {
		this.maxItemSelections = maxItemSelections;
	}



	/**
	 * Gets the min item selections.
	 *
	 * @return the min item selections
	 */
	public int getMinItemSelections() {
		return minItemSelections;
	}



	/**
	 * Sets the min item selections.
	 *
	 * @param minItemSelections the new min item selections
	 */
	public void setMinItemSelections(final int minItemSelections) {
		this.minItemSelections = minItemSelections;
	}



	/**
	 * Gets the option group setting.
	 *
	 * @return the option group setting
	 */
	public OptionGroupSetting getOptionGroupSetting() {
		return optionGroupSetting;
	}



	/**
	 * Sets the option group setting.
	 *
	 * @param optionGroupSetting the new option group setting
	 */
	public void setOptionGroupSetting(final OptionGroupSetting optionGroupSetting) {
		this.optionGroupSetting = optionGroupSetting;
	}



	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {

		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel parcel, final int parcelableFlag) {
		// Field order here defines the parcel layout and must stay in step with the Parcel
		// constructor.
		parcel.writeString(title);
		parcel.writeString(createdDate);
		parcel.writeString(updatedDate);
		parcel.writeString(startDate);
		parcel.writeString(endDate);
		parcel.writeString(groupId);
		parcel.writeString(groupType);
		parcel.writeInt(displayRank);
		parcel.writeTypedList(displayInfo);
		parcel.writeString(this.status);
		
		List<String> orderTypeStrings = new ArrayList<String>();
		// Throws NullPointerException if applicableOrderTypes was set to null.
		for(OrderType orderType : this.applicableOrderTypes){
			orderTypeStrings.add(orderType.name());
		}
		parcel.writeList(orderTypeStrings);
		
		// The count goes first so the reader knows how many pairs follow. Throws
		// NullPointerException if extendedAttributes was set to null.
		parcel.writeInt(this.extendedAttributes.size());

		Set<String> keys = this.extendedAttributes.keySet();
		// HashMap iteration order does not matter, because the reader puts the pairs back into a
		// map.
		for(String key : keys){
			parcel.writeString(key);
			parcel.writeString(this.extendedAttributes.get(key));
		}
		
		parcel.writeTypedList(items);
		parcel.writeStringList(itemIds);
		
		parcel.writeTypedList(optionGroups);
		parcel.writeStringList(optionGroupIds);
		
		parcel.writeTypedList(subGroups);
		parcel.writeStringList(subGroupIds);
		
		parcel.writeByte((byte) (selectionMandatory ? 1 : 0));
		parcel.writeByte((byte) (inheritParentOptions ? 1 : 0));
		
		parcel.writeInt(maxItemSelections);
    	parcel.writeInt(minItemSelections);
    	// The caller's flags are passed on to the nested OptionGroupSetting.
    	parcel.writeParcelable(optionGroupSetting, parcelableFlag);
	}

	/**
	 * The CREATOR constant.
	 */
	public static final Parcelable.Creator<SubGroup> CREATOR = new Parcelable.Creator<SubGroup>() {
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public SubGroup createFromParcel(final Parcel parcel) {
			// Also used for nested reads of optionGroups and subGroups.
			return new SubGroup(parcel);
		}
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public SubGroup[] newArray(final int size) {
			return new SubGroup[size];
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		// Collections are shown as sizes, not contents, and a null collection prints as 0, so a
		// large tree still gives a one-line summary.
		builder.append("SubGroup [").append("groupId:").append(groupId)
		.append(", groupType:").append(groupType).append(", title:")
		.append(title).append(", createdDate:").append(createdDate)
		.append(", updatedDate:").append(updatedDate)
		.append(", startDate:").append(startDate).append(", endDate:")
		.append(endDate).append(", displayRank:").append(displayRank).append(", displayInfo:")
		.append((displayInfo != null) ? displayInfo.size() : "0").append(", status:")
		.append(status).append(", applicableOrderTypes:")
		.append((applicableOrderTypes != null) ? applicableOrderTypes.size() : "0")
		.append(", extendedAttributes:")
		.append((extendedAttributes != null) ? extendedAttributes.size() : "0")
		.append(", items:")
		.append((items != null) ? items.size() : "0")
		.append(", itemIds:")
		.append((itemIds != null) ? itemIds.size() : "0")
		.append(", optionGroups:")
		.append((optionGroups != null) ? optionGroups.size() : "0")
		.append(", optionGroupIds:")
		.append((optionGroupIds != null) ? optionGroupIds.size() : "0")
		.append(", subGroups:")
		.append((subGroups != null) ? subGroups.size() : "0")
		.append(", subGroupIds:")
		.append((subGroupIds != null) ? subGroupIds.size() : "0")
		.append(", selectionMandatory:")
		.append(selectionMandatory)
		.append(", inheritParentOptions:")
		.append(inheritParentOptions)
		.append(", maxItemSelections: ")
		.append(maxItemSelections)
		.append(", minItemSelections: ")
		.append(minItemSelections)
		.append("]");
		
		return builder.toString();

	}
}
