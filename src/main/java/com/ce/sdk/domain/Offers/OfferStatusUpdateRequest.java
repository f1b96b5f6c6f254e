/*
 * Carries the identifiers and redeem status for an offer status change, as JSON through Jackson or
 * across Android IPC as a Parcelable. writeToParcel writes five strings in field order, and
 * CREATOR rebuilds the request from them through readFromParcel and the five-argument constructor.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferStatusUpdateRequest implements Parcelable {

	private String offerId;
	private String distributedOfferCode;
	private String merchantId;
	private String userId;
	private String redeemStatus;

	public OfferStatusUpdateRequest() {

	}

	/**
	 * Leaves redeemStatus null, and that null is still written to and read back from a parcel.
	 */
	public OfferStatusUpdateRequest(String offerId,
			String distributedOfferCode, String merchantId, String userId) {
		super();
		this.offerId = offerId;
		this.distributedOfferCode = distributedOfferCode;
		this.merchantId = merchantId;
		this.userId = userId;
	}

	public OfferStatusUpdateRequest(String offerId,
			String distributedOfferCode, String merchantId, String userId,
			String redeemStatus) {
		super();
		this.offerId = offerId;
		this.distributedOfferCode = distributedOfferCode;
		this.merchantId = merchantId;
		this.userId = userId;
		this.redeemStatus = redeemStatus;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getDistributedOfferCode() {
		return distributedOfferCode;
	}

	public void setDistributedOfferCode(String distributedOfferCode) {
		this.distributedOfferCode = distributedOfferCode;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRedeemStatus() {
		return redeemStatus;
	}

	public void setRedeemStatus(String redeemStatus) {
		this.redeemStatus = redeemStatus;
	}

	public static final Parcelable.Creator<OfferStatusUpdateRequest> CREATOR = new Parcelable.Creator<OfferStatusUpdateRequest>() {

		public OfferStatusUpdateRequest createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public OfferStatusUpdateRequest[] newArray(int size) {
			return new OfferStatusUpdateRequest[size];
		}
	};

	/**
	 * Java evaluates the arguments from left to right, so the five readString calls consume the
	 * parcel in the order writeToParcel wrote it: offerId, distributedOfferCode, merchantId,
	 * userId, redeemStatus. That order also matches the constructor's parameters. Changing either
	 * side without the other swaps values between fields.
	 */
	private static OfferStatusUpdateRequest readFromParcel(Parcel in) {

		return new OfferStatusUpdateRequest(in.readString(), in.readString(),
				in.readString(), in.readString(), in.readString());

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(offerId);
		out.writeString(distributedOfferCode);
		out.writeString(merchantId);
		out.writeString(userId);
		// This is written last to match its place as the fifth read in readFromParcel.
		out.writeString(redeemStatus);

	}

	@Override
	public String toString() {
		return "OfferStatusUpdateRequest [offerId=" + offerId
				+ ", distributedOfferCode=" + distributedOfferCode
				+ ", merchantId=" + merchantId + ", userId=" + userId
				+ ", redeemStatus=" + redeemStatus + "]";
	}

}
