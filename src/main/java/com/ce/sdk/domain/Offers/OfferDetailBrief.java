/*
 * Holds one offer's summary as nineteen string fields. Jackson can fill it from JSON, through the
 * no-arg constructor and setters, and skips unknown properties. The all-fields constructor builds
 * it directly. For Android IPC, writeToParcel writes the fields in a fixed order and CREATOR
 * rebuilds the object through the Parcel constructor, which reads them back in that same order.
 * Those two field lists must stay in step.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)

public class OfferDetailBrief implements Parcelable{
	
	/**
	 * Every field is a plain string, including the ids, cost, reward and dates, and nothing here
	 * parses or validates them.
	 */
	private String distributedOfferId;
	private String 	offerId;
	private String 	clientId;
	private String 	merchantId;
	private String 	offerCode;
	private String 	codeFormat;
	private String 	rewardType;
	private String 	reward;
	private String 	offerCostType;
	private String 	offerCost;
	private String 	title;
	private String 	shortDescription;
	private String 	longDescription;
	private String 	smallImage;
	private String 	mediumImage;
	private String 	status;
	private String 	redemptionEndDate;
	private String 	distributedDate;
	private String 	updatedDate;
		
	/**
	 * Jackson needs this empty constructor to create the object before it applies JSON values
	 * through the setters.
	 */
	public OfferDetailBrief(){

	}
	/**
	 * Parcel values are positional, so these reads must match the writes in writeToParcel one for
	 * one. Adding, removing or reordering a field on only one side shifts every later value into
	 * the wrong field. readString returns null where writeString wrote null, so absent values
	 * survive the round trip.
	 */
	public OfferDetailBrief(Parcel data){
		distributedOfferId = data.readString();
		offerId = data.readString();
		clientId = data.readString();
		merchantId = data.readString();
		offerCode = data.readString();
		codeFormat = data.readString();
		rewardType = data.readString();
		reward = data.readString();
		offerCostType = data.readString();
		offerCost = data.readString();
		title  = data.readString();
		shortDescription = data.readString();
		longDescription = data.readString();
		smallImage = data.readString();
		mediumImage = data.readString();
		status = data.readString();
		redemptionEndDate = data.readString();
		distributedDate = data.readString();
		updatedDate = data.readString();
	
	}

	/**
	 * Stores each argument exactly as passed, with no checks. The parameter order matches the
	 * parcel layout, from distributedOfferId through updatedDate.
	 */
	public OfferDetailBrief(String distributedOfferId, String offerId,
			String clientId, String merchantId, String offerCode,
			String codeFormat, String rewardType, String reward,
			String offerCostType, String offerCost, String title,
			String shortDescription, String longDescription, String smallImage,
			String mediumImage, String status, String redemptionEndDate,
			String distributedDate, String updatedDate) {
		super();
		this.distributedOfferId = distributedOfferId;
		this.offerId = offerId;
		this.clientId = clientId;
		this.merchantId = merchantId;
		this.offerCode = offerCode;
		this.codeFormat = codeFormat;
		this.rewardType = rewardType;
		this.reward = reward;
		this.offerCostType = offerCostType;
		this.offerCost = offerCost;
		this.title = title;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
		this.smallImage = smallImage;
		this.mediumImage = mediumImage;
		this.status = status;
		this.redemptionEndDate = redemptionEndDate;
		this.distributedDate = distributedDate;
		this.updatedDate = updatedDate;
	}
	
	

	public String getDistributedOfferId() {
		return distributedOfferId;
	}
	public void setDistributedOfferId(String distributedOfferId) {
		this.distributedOfferId = distributedOfferId;
	}
	public String getOfferId() {
		return offerId;
	}
	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public String getOfferCode() {
		return offerCode;
	}
	public void setOfferCode(String offerCode) {
		this.offerCode = offerCode;
	}
	public String getCodeFormat() {
		return codeFormat;
	}
	public void setCodeFormat(String codeFormat) {
		this.codeFormat = codeFormat;
	}
	public String getRewardType() {
		return rewardType;
	}
	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}
	public String getReward() {
		return reward;
	}
	public void setReward(String reward) {
		this.reward = reward;
	}
	public String getOfferCostType() {
		return offerCostType;
	}
	public void setOfferCostType(String offerCostType) {
		this.offerCostType = offerCostType;
	}
	public String getOfferCost() {
		return offerCost;
	}
	public void setOfferCost(String offerCost) {
		this.offerCost = offerCost;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShortDescription() {
		return shortDescription;
	}
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}
	public String getLongDescription() {
		return longDescription;
	}
	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}
	public String getSmallImage() {
		return smallImage;
	}
	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}
	public String getMediumImage() {
		return mediumImage;
	}
	public void setMediumImage(String mediumImage) {
		this.mediumImage = mediumImage;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRedemptionEndDate() {
		return redemptionEndDate;
	}
	public void setRedemptionEndDate(String redemptionEndDate) {
		this.redemptionEndDate = redemptionEndDate;
	}
	public String getDistributedDate() {
		return distributedDate;
	}
	public void setDistributedDate(String distributedDate) {
		this.distributedDate = distributedDate;
	}
	public String getUpdatedDate() {
		return updatedDate;
	}
	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
	/**
	 * Android looks up this static field by the exact name CREATOR when unparcelling.
	 * createFromParcel hands the parcel to the Parcel constructor, and newArray supplies typed
	 * arrays of the requested size.
	 */
	public static final Parcelable.Creator<OfferDetailBrief> CREATOR = new Parcelable.Creator<OfferDetailBrief>() {
		
		public OfferDetailBrief createFromParcel(Parcel in) {
			
			return new OfferDetailBrief(in);
		}

		public OfferDetailBrief[] newArray(int size) {
			return new OfferDetailBrief[size];
		}

				
	};

	/**
	 * Zero means the parcelled contents carry no file descriptors, since every field is a string.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The writes follow the same order the Parcel constructor reads in, and the flags argument is
	 * not used.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeString(distributedOfferId);
		out.writeString(offerId);
		out.writeString(clientId);
		out.writeString(merchantId);
		out.writeString(offerCode);
		out.writeString(codeFormat);
		out.writeString(rewardType);
		out.writeString(reward);
		out.writeString(offerCostType);
		out.writeString(offerCost);
		out.writeString(title);
		out.writeString(shortDescription);
		out.writeString(longDescription);
		out.writeString(smallImage);
		out.writeString(mediumImage);
		out.writeString(status);
		out.writeString(redemptionEndDate);
		out.writeString(distributedDate);
		out.writeString(updatedDate);
		
	}

	@Override
	public String toString() {
		return "OfferDetailBrief [distributedOfferId::" + distributedOfferId
				+ ", offerId::" + offerId + ", clientId::" + clientId
				+ ", merchantId::" + merchantId + ", offerCode::" + offerCode
				+ ", codeFormat::" + codeFormat + ", rewardType::" + rewardType
				+ ", reward::" + reward + ", offerCostType::" + offerCostType
				+ ", offerCost::" + offerCost + ", title::" + title
				+ ", shortDescription::" + shortDescription
				+ ", longDescription::" + longDescription + ", smallImage::"
				+ smallImage + ", redemptionEndDate::" + redemptionEndDate
				+ ", distributedDate::" + distributedDate + ", updatedDate::"
				+ updatedDate + "]";
	}


}
