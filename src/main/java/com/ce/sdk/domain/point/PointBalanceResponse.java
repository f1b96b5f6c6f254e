/*
 * Carries an account's point balance: account, tier and external IDs, pending and confirmed point
 * counts, and a creation date kept as an unparsed string. It is filled from JSON or a Parcel.
 * Jackson uses the no-arg constructor and the setters, while the six-argument constructor builds
 * it directly. writeToParcel and the Parcel constructor encode the fields in one fixed order, and
 * CREATOR calls that constructor, so a change on one side must be made on the other.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * PointBalanceResponse
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointBalanceResponse implements Parcelable {

	public PointBalanceResponse(String loyaltyAccountId, String loyaltyTierId,
			String externalId, int pendingPoints, int confirmedPoints,
			String createdDate) {
		super();
		this.loyaltyAccountId = loyaltyAccountId;
		this.loyaltyTierId = loyaltyTierId;
		this.externalId = externalId;
		this.pendingPoints = pendingPoints;
		this.confirmedPoints = confirmedPoints;
		this.createdDate = createdDate;
	}

	/**
	 * Leaves the strings null and both point counts at 0 until setters or Jackson fill them.
	 */
	public PointBalanceResponse() {
	}

	public String getLoyaltyAccountId() {
		return loyaltyAccountId;
	}

	public void setLoyaltyAccountId(String loyaltyAccountId) {
		this.loyaltyAccountId = loyaltyAccountId;
	}

	public String getLoyaltyTierId() {
		return loyaltyTierId;
	}

	public void setLoyaltyTierId(String loyaltyTierId) {
		this.loyaltyTierId = loyaltyTierId;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public int getPendingPoints() {
		return pendingPoints;
	}

	public void setPendingPoints(int pendingPoints) {
		this.pendingPoints = pendingPoints;
	}

	public int getConfirmedPoints() {
		return confirmedPoints;
	}

	public void setConfirmedPoints(int confirmedPoints) {
		this.confirmedPoints = confirmedPoints;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	private String loyaltyAccountId;

	private String loyaltyTierId;

	private String externalId;

	private int pendingPoints;

	private int confirmedPoints;

	private String createdDate;
	


	/**
	 * Creates an instance from a Parcel
	 * 
	 * @param in
	 *            Parcel
	 */
	protected PointBalanceResponse(Parcel in) {
		// Reads in the same order writeToParcel writes: the three ID strings, the two ints, then
		// createdDate. Swapping two fields of the same type would silently mix values rather than
		// fail.
		this.loyaltyAccountId = in.readString();
		this.loyaltyTierId = in.readString();
		this.externalId = in.readString();
		this.pendingPoints = in.readInt();
		this.confirmedPoints = in.readInt();
		this.createdDate = in.readString();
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
		// Null strings are allowed here, and readString returns them as null on the other side.
		out.writeString(loyaltyAccountId);
		out.writeString(loyaltyTierId);
		out.writeString(externalId);
		out.writeInt(pendingPoints);
		out.writeInt(confirmedPoints);
		out.writeString(createdDate);
	}

	/**
	 * Interface implementation for Parcelable class
	 * 
	 */
	public static final Parcelable.Creator<PointBalanceResponse> CREATOR = new Parcelable.Creator<PointBalanceResponse>() {
		@Override
		public PointBalanceResponse createFromParcel(Parcel source) {
			return new PointBalanceResponse(source);
		}

		@Override
		public PointBalanceResponse[] newArray(int size) {
			return new PointBalanceResponse[size];
		}
	};

	@Override
	public String toString() {
		// Produces output such as PointBalanceResponse [loyaltyAccountId=a1, loyaltyTierId=null,
		// externalId=x, pendingPoints=5, confirmedPoints=20, createdDate=null] for logging.
		return "PointBalanceResponse [loyaltyAccountId=" + loyaltyAccountId
				+ ", loyaltyTierId=" + loyaltyTierId + ", externalId="
				+ externalId + ", pendingPoints=" + pendingPoints
				+ ", confirmedPoints=" + confirmedPoints + ", createdDate="
				+ createdDate + "]";
	}

}
