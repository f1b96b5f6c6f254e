/*
 * Carries one page of point history: the Paging state and the list of PointHistory entries, filled
 * from JSON or a Parcel. writeToParcel stores paging with writeValue and the entries with
 * writeTypedList. The Parcel constructor reads them back in that order, using PointHistory.CREATOR
 * for each entry.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * PointHistoryResponse
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointHistoryResponse implements Parcelable {

	public PointHistoryResponse(Paging paging, List<PointHistory> loyaltyHistories) {
		super();
		this.paging = paging;
		this.loyaltyHistories = loyaltyHistories;
	}

	/**
	 * Leaves both fields null for Jackson to fill.
	 */
	public PointHistoryResponse() {
	}

	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	public List<PointHistory> getLoyaltyHistories() {
		return loyaltyHistories;
	}

	public void setLoyaltyHistories(List<PointHistory> loyaltyHistories) {
		this.loyaltyHistories = loyaltyHistories;
	}

	private Paging paging;

	private List<PointHistory> loyaltyHistories;

	/**
	 * Creates an instance from a Parcel
	 * 
	 * @param in Parcel
	 */
	protected PointHistoryResponse(Parcel in) {
		paging = (Paging) in.readValue(Paging.class.getClassLoader());
		// readTypedList adds into an existing list, so a new one is made first; a page written
		// with no entries comes back as an empty list.
		loyaltyHistories = new ArrayList<PointHistory>();
		in.readTypedList(loyaltyHistories, PointHistory.CREATOR);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeValue(paging);
		// Typed lists store no class names, which is why the reader must supply
		// PointHistory.CREATOR.
		out.writeTypedList(loyaltyHistories);
	}

	/**
	 * Interface implementation for Parcelable class
	 * 
	 */
	public static final Creator<PointHistoryResponse> CREATOR = new Creator<PointHistoryResponse>() {
		@Override
		public PointHistoryResponse createFromParcel(Parcel source) {
			return new PointHistoryResponse(source);
		}

		@Override
		public PointHistoryResponse[] newArray(int size) {
			return new PointHistoryResponse[size];
		}
	};

	@Override
	public String toString() {
		return "PointHistoryResponse [paging=" + paging + ", loyaltyHistories=" + loyaltyHistories + "]";
	}

}
