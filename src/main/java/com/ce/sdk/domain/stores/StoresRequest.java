/*
 * Holds the parameters of a store search (a location, an integer radius and optional paging) and
 * carries them across Android parcels. Paging is filled lazily: getPaging, writeToParcel and
 * toString all go through the same default of 20 items from page 0 when none was set. As a result,
 * a parcelled copy comes back with that default paging rather than null.
 */
package com.ce.sdk.domain.stores;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresRequest implements Parcelable{

	private Paging paging;
	private Location location;
	
	private int radius;
	
	/**
	 * Leaves every field unset; readFromParcel uses it and then fills the fields through the
	 * setters.
	 */
	protected StoresRequest(){
	}
	
	public StoresRequest(Location location, int radius) {
		this(null, location, radius);
	}
	
	public StoresRequest(Paging paging, Location location, int radius) {
		this.paging = paging;
		this.location = location;
		this.radius = radius;
	}

	/**
	 * Reads paging, location, then radius, the same order writeToParcel writes them; changing one
	 * side without the other would misassign the values.
	 */
	private static StoresRequest readFromParcel(Parcel in) {
		StoresRequest storesRequest = new StoresRequest();
		storesRequest.setPaging(in.<Paging> readParcelable(Paging.class.getClassLoader()));
		storesRequest.setLocation(in.<Location> readParcelable(Location.class.getClassLoader()));
		storesRequest.setRadius(in.readInt());
		
		return storesRequest;
	}
	public static final Parcelable.Creator<StoresRequest> CREATOR = new Parcelable.Creator<StoresRequest>() {
		@Override
		public StoresRequest createFromParcel(Parcel in) {
			return StoresRequest.readFromParcel(in);
		}

		@Override
		public StoresRequest[] newArray(int size) {
			return new StoresRequest[size];
		}
	};

	public Paging getPaging() {
		// Example: new StoresRequest(loc, 500) passes null paging, so the first call builds a
		// Paging with count 20 and page 0, stores it in the field and returns that same object on
		// later calls.
		if (paging == null) {
			paging = new Paging();
			paging.setCount(20);
			paging.setCurrentPage(0);
		}
		return paging;
	}

	public void setPaging(Paging offers) {
		this.paging = offers;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(getPaging(),flags);
		out.writeParcelable(location, flags);
		out.writeInt(radius);
		
	}

	@Override
	public String toString() {
		return "StoresRequest [Paging=" + getPaging() + ", Location=" + location + ", radius=" + radius + "]";
	}
	

}
