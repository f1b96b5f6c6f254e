/*
 * Carries one page of store results, the paging state plus a list of Store objects, and moves it
 * between Android components as a Parcel. writeToParcel and readFromParcel must stay in step:
 * paging goes first as a generic value, then the stores as a typed list rebuilt with
 * Store.CREATOR.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoresResponse implements Parcelable{

	private Paging paging;
	private List<Store> stores;
	
	public StoresResponse() {
		
	}
	
	public StoresResponse(Paging paging, List<Store> stores) {
		this.paging = paging;
		this.stores = stores;
	}
	
	/**
	 * Paging goes through writeValue/readValue, which tag the value's type, so a null paging comes
	 * back as null. Stores are read into a new ArrayList whatever list type was written.
	 */
	private static StoresResponse readFromParcel(Parcel in) {
		Paging paging = (Paging)in.readValue(Paging.class.getClassLoader());
		ArrayList<Store> stores = new ArrayList<Store>();
		in.readTypedList(stores, Store.CREATOR);
		return new StoresResponse(paging, stores);
	}

	public static final Parcelable.Creator<StoresResponse> CREATOR = new Parcelable.Creator<StoresResponse>() {
		@Override
		public StoresResponse createFromParcel(Parcel in) {
			return StoresResponse.readFromParcel(in);
		}

		@Override
		public StoresResponse[] newArray(int size) {
			return new StoresResponse[size];
		}
	};
	
	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	public List<Store> getStores() {
		return stores;
	}

	public void setStores(List<Store> stores) {
		this.stores = stores;
	}

	@Override
	public String toString() {
		return "StoresResponse [paging=" + paging + ", stores=" + stores + "]";
	}

	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeValue(paging);
		out.writeTypedList(stores);
	}
	
}
