/*
 * Holds a store as Jackson reads it from JSON, with unknown properties ignored, and nests
 * StoreAddress, DisplayInfo and OrderHours objects that each parcel themselves. writeToParcel and
 * the Parcel constructor must walk the fields in one fixed order: five strings, two coordinates,
 * the address, three lists, four ints, then six flags. Ordering uses the title while equality uses
 * storeId, so a TreeSet keeps one store per title and a HashSet keeps one store per storeId.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A store (location): where it is, how to show it, and when and how it takes pickup and
 * delivery orders (processing times and slot intervals in minutes). Stores sort by title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Store implements Parcelable, Comparable<Store> {

	private String storeId;
	private String title;
	private String shortDescription;
	private String longDescription;
	private String phoneNumber;
	/**
	 * Coordinates are plain doubles, so an absent coordinate reads as 0.0.
	 */
	private double latitude;
	private double longitude;
	private StoreAddress address;
	private List<DisplayInfo> displayInfo;
	private List<OrderHours> pickupOrderHours;
	private List<OrderHours> deliveryOrderHours;
	/**
	 * An absent processing time or interval stays 0, since an int has no null.
	 */
	private int pickupProcessingTime;
	private int deliveryProcessingTime;
	private int pickupAvailabilityInterval;
	private int deliveryAvailabilityInterval;
	/**
	 * Each flag is false when the JSON leaves it out.
	 */
	private boolean pickupOrdersAccepted;
	private boolean deliveryOrdersAccepted;
	private boolean pickupAsapSupported;
	private boolean deliveryAsapSupported;
	private boolean showPickupTimeSlots;
	private boolean showDeliveryTimeSlots;

	public Store() {
	}

	protected Store(Parcel in) {
		storeId = in.readString();
		title = in.readString();
		shortDescription = in.readString();
		longDescription = in.readString();
		phoneNumber = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		// readParcelable reads the class name that writeParcelable wrote ahead of the address
		// data, and uses this class loader to find StoreAddress. A null address comes back as
		// null.
		address = in.readParcelable(StoreAddress.class.getClassLoader());
		// Each list is rebuilt with the CREATOR of its element type. A null list written by
		// writeTypedList comes back as null, and an empty list comes back empty.
		displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
		pickupOrderHours = in.createTypedArrayList(OrderHours.CREATOR);
		deliveryOrderHours = in.createTypedArrayList(OrderHours.CREATOR);
		pickupProcessingTime = in.readInt();
		deliveryProcessingTime = in.readInt();
		pickupAvailabilityInterval = in.readInt();
		deliveryAvailabilityInterval = in.readInt();
		// The six flags are one byte each, in the order writeToParcel writes them. A nonzero byte
		// reads as true.
		pickupOrdersAccepted = in.readByte() != 0;
		deliveryOrdersAccepted = in.readByte() != 0;
		pickupAsapSupported = in.readByte() != 0;
		deliveryAsapSupported = in.readByte() != 0;
		showPickupTimeSlots = in.readByte() != 0;
		showDeliveryTimeSlots = in.readByte() != 0;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getTitle() {
		return title;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public StoreAddress getAddress() {
		return address;
	}

	public List<DisplayInfo> getDisplayInfo() {
		return displayInfo;
	}

	public List<OrderHours> getPickupOrderHours() {
		return pickupOrderHours;
	}

	public List<OrderHours> getDeliveryOrderHours() {
		return deliveryOrderHours;
	}

	public int getPickupProcessingTime() {
		return pickupProcessingTime;
	}

	public int getDeliveryProcessingTime() {
		return deliveryProcessingTime;
	}

	public int getPickupAvailabilityInterval() {
		return pickupAvailabilityInterval;
	}

	public int getDeliveryAvailabilityInterval() {
		return deliveryAvailabilityInterval;
	}

	public boolean isPickupOrdersAccepted() {
		return pickupOrdersAccepted;
	}

	public boolean isDeliveryOrdersAccepted() {
		return deliveryOrdersAccepted;
	}

	public boolean isPickupAsapSupported() {
		return pickupAsapSupported;
	}

	public boolean isDeliveryAsapSupported() {
		return deliveryAsapSupported;
	}

	public boolean isShowPickupTimeSlots() {
		return showPickupTimeSlots;
	}

	public boolean isShowDeliveryTimeSlots() {
		return showDeliveryTimeSlots;
	}

	@Override
	public int compareTo(Store another) {
		// String.compareTo compares UTF-16 code units, so it is case-sensitive: "Zeta" sorts
		// before "alpha" because 'Z' (90) is below 'a' (97).
		return title.compareTo(another.getTitle());
	}

	/**
	 * Two stores are equal when they have the same store id, so the same store read from two
	 * pages counts once.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Store && storeId != null && storeId.equals(((Store) o).getStoreId());
	}

	@Override
	public int hashCode() {
		// Agrees with equals: stores that are equal by storeId share its hash, and a null id
		// hashes to 0.
		return storeId != null ? storeId.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(storeId);
		dest.writeString(title);
		dest.writeString(shortDescription);
		dest.writeString(longDescription);
		dest.writeString(phoneNumber);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		// Passes the incoming flags on, so the nested address is written under the same parcel
		// flags.
		dest.writeParcelable(address, flags);
		dest.writeTypedList(displayInfo);
		dest.writeTypedList(pickupOrderHours);
		dest.writeTypedList(deliveryOrderHours);
		dest.writeInt(pickupProcessingTime);
		dest.writeInt(deliveryProcessingTime);
		dest.writeInt(pickupAvailabilityInterval);
		dest.writeInt(deliveryAvailabilityInterval);
		dest.writeByte((byte) (pickupOrdersAccepted ? 1 : 0));
		dest.writeByte((byte) (deliveryOrdersAccepted ? 1 : 0));
		dest.writeByte((byte) (pickupAsapSupported ? 1 : 0));
		dest.writeByte((byte) (deliveryAsapSupported ? 1 : 0));
		dest.writeByte((byte) (showPickupTimeSlots ? 1 : 0));
		dest.writeByte((byte) (showDeliveryTimeSlots ? 1 : 0));
	}

	public static final Creator<Store> CREATOR = new Creator<Store>() {
		@Override
		public Store createFromParcel(Parcel in) {
			return new Store(in);
		}

		@Override
		public Store[] newArray(int size) {
			return new Store[size];
		}
	};

	@Override
	public String toString() {
		// Prints only the id, the texts, the phone and the latitude. Longitude, address, lists and
		// flags are left out.
		return "Store [storeId::" + storeId + ", title::" + title + ", shortDescription::" + shortDescription + ", longDescription::" + longDescription + ", phoneNumber::" + phoneNumber + ", latitude::" + latitude + "]";
	}
}
