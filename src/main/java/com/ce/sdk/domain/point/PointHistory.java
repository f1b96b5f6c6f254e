/*
 * Describes one point transaction of an account: status fields, description, point values, offer,
 * IDs and dates, all kept as strings except currentPoints. It is filled from JSON, from the
 * eleven-argument constructor or from a Parcel. writeToParcel and the Parcel constructor handle
 * the twelve fields in the same fixed order. currentPoints goes through writeValue and readValue
 * because it may be null. PointHistoryResponse relies on this class's CREATOR to rebuild a whole
 * list of entries.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * PointHistory
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointHistory implements Parcelable {

	private String loyaltyTransactionStatus;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	private String description;

	/**
	 * A boxed Integer, so null means absent rather than zero, which is why it is parceled with
	 * writeValue instead of writeInt.
	 */
	private Integer currentPoints;

	private String transactionDate;

	private String offerId;

	private String offerTitle;

	private String loyaltyAccountId;

	private String loyaltyTransactionId;

	private String externalTransactionId;

	private String status;

	private String confirmationDate;

	/**
	 * Held as a String even though currentPoints is an Integer. The eleven-argument constructor
	 * does not set it, so it stays null unless setOriginalPoints or Jackson sets it.
	 */
	private String originalPoints;

	public String getOriginalPoints() {
		return originalPoints;
	}

	public void setOriginalPoints(String originalPoints) {
		this.originalPoints = originalPoints;
	}

	public String getConfirmationDate() {
		return confirmationDate;
	}

	public void setConfirmationDate(String confirmationDate) {
		this.confirmationDate = confirmationDate;
	}

	public String getLoyaltyTransactionStatus() {
		return loyaltyTransactionStatus;
	}

	public void setLoyaltyTransactionStatus(String loyaltyTransactionStatus) {
		this.loyaltyTransactionStatus = loyaltyTransactionStatus;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getCurrentPoints() {
		return currentPoints;
	}

	public void setCurrentPoints(Integer currentPoints) {
		this.currentPoints = currentPoints;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getOfferTitle() {
		return offerTitle;
	}

	public void setOfferTitle(String offerTitle) {
		this.offerTitle = offerTitle;
	}

	public String getLoyaltyAccountId() {
		return loyaltyAccountId;
	}

	public void setLoyaltyAccountId(String loyaltyAccountId) {
		this.loyaltyAccountId = loyaltyAccountId;
	}

	public String getLoyaltyTransactionId() {
		return loyaltyTransactionId;
	}

	public void setLoyaltyTransactionId(String loyaltyTransactionId) {
		this.loyaltyTransactionId = loyaltyTransactionId;
	}

	public String getExternalTransactionId() {
		return externalTransactionId;
	}

	public void setExternalTransactionId(String externalTransactionId) {
		this.externalTransactionId = externalTransactionId;
	}

	/**
	 * Assigns every field except originalPoints, storing the arguments as passed with no checks.
	 */
	public PointHistory(String loyaltyTransactionStatus, String description,
			Integer currentPoints, String transactionDate, String offerId,
			String offerTitle, String loyaltyAccountId,
			String loyaltyTransactionId, String externalTransactionId,
			String status, String confirmationDate) {
		super();
		this.loyaltyTransactionStatus = loyaltyTransactionStatus;
		this.description = description;
		this.currentPoints = currentPoints;
		this.transactionDate = transactionDate;
		this.offerId = offerId;
		this.offerTitle = offerTitle;
		this.loyaltyAccountId = loyaltyAccountId;
		this.loyaltyTransactionId = loyaltyTransactionId;
		this.externalTransactionId = externalTransactionId;
		this.status = status;
		this.confirmationDate = confirmationDate;
	}

	/**
	 * Used by Jackson, which then fills the fields through the setters; all fields start null.
	 */
	public PointHistory() {
	}

	/**
	 * Creates an instance from a Parcel
	 * 
	 * @param in
	 *            Parcel
	 */
	protected PointHistory(Parcel in) {
		// Order must match writeToParcel exactly: eleven strings and one value, with currentPoints
		// third and originalPoints last. Any mismatch shifts every later field.
		loyaltyTransactionStatus = in.readString();
		description = in.readString();
		// Read as a nullable Integer, matching the writeValue in writeToParcel.
		currentPoints = (Integer) in.readValue(Integer.class.getClassLoader());
		transactionDate = in.readString();
		offerId = in.readString();
		offerTitle = in.readString();
		loyaltyAccountId = in.readString();
		loyaltyTransactionId = in.readString();
		externalTransactionId = in.readString();
		status = in.readString();
		confirmationDate = in.readString();
		originalPoints = in.readString();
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
		out.writeString(loyaltyTransactionStatus);
		out.writeString(description);
		// writeValue tags the value with its type, so a null currentPoints survives the round
		// trip, whereas writeInt would throw on unboxing null.
		out.writeValue(currentPoints);
		out.writeString(transactionDate);
		out.writeString(offerId);
		out.writeString(offerTitle);
		out.writeString(loyaltyAccountId);
		out.writeString(loyaltyTransactionId);
		out.writeString(externalTransactionId);
		out.writeString(status);
		out.writeString(confirmationDate);
		// Written last to match the Parcel constructor, which reads it after confirmationDate.
		out.writeString(originalPoints);
	}

	/**
	 * Interface implementation for Parcelable class
	 * 
	 */
	public static final Parcelable.Creator<PointHistory> CREATOR = new Parcelable.Creator<PointHistory>() {
		// PointHistoryResponse passes this creator to readTypedList to rebuild each list element.
		@Override
		public PointHistory createFromParcel(Parcel source) {
			return new PointHistory(source);
		}

		@Override
		public PointHistory[] newArray(int size) {
			return new PointHistory[size];
		}
	};

	@Override
	public String toString() {
		// Lists all twelve fields for logging, including both status strings and originalPoints.
		return "PointHistory [loyaltyTransactionStatus="
				+ loyaltyTransactionStatus + ", description=" + description
				+ ", currentPoints=" + currentPoints + ", transactionDate="
				+ transactionDate + ", offerId=" + offerId + ", offerTitle="
				+ offerTitle + ", loyaltyAccountId=" + loyaltyAccountId
				+ ", loyaltyTransactionId=" + loyaltyTransactionId
				+ ", externalTransactionId=" + externalTransactionId
				+ ", status=" + status + ", confirmationDate="
				+ confirmationDate + ", originalPoints=" + originalPoints
				+ "]";
	}

}
