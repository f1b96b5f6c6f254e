package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Contains information about the offers information which are obtained from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOffer implements Parcelable {

    private String offerCode;

    private String offerId;

    private String title;

    private String shortDescription;

    /**
     * Starts at 0 and is never written to or read from the parcel. An unparceled offer therefore
     * always reports 0, whatever value was set before.
     */
    private int offerType = 0;

    private String distributedOfferId;
    private String clientId;
    private String merchantId;
    private String codeFormat;
    private String longDescription;
    private String smallImage;
    private String mediumImage;
    private String status;
    private String redemptionEndDate;
    private String distributedDate;
    private String updatedDate;

    public OrderOffer() {
    }

    /**
     * Reads 19 strings in exactly the order writeToParcel writes them. offerCode, offerId, title
     * and shortDescription each appear twice in the stream, and the later read overwrites the
     * earlier one. Dropping either copy on one side only misaligns every field that follows it.
     */
    private OrderOffer(Parcel in) {
        offerCode = in.readString();
        offerId = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        distributedOfferId = in.readString();
        offerId = in.readString();
        clientId = in.readString();
        merchantId = in.readString();
        offerCode = in.readString();
        codeFormat = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        smallImage = in.readString();
        mediumImage = in.readString();
        status = in.readString();
        redemptionEndDate = in.readString();
        distributedDate = in.readString();
        updatedDate = in.readString();
    }

    /**
     * @return the distributedOfferId
     */
    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    /**
     * @param distributedOfferId the distributedOfferId to set
     */
    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    /**
     * @return the clientId
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * @param clientId the clientId to set
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * @return the merchantId
     */
    public String getMerchantId() {
        return merchantId;
    }

    /**
     * @param merchantId the merchantId to set
     */
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * @return the codeFormat
     */
    public String getCodeFormat() {
        return codeFormat;
    }

    /**
     * @param codeFormat the codeFormat to set
     */
    public void setCodeFormat(String codeFormat) {
        this.codeFormat = codeFormat;
    }

    /**
     * @return the longDescription
     */
    public String getLongDescription() {
        return longDescription;
    }

    /**
     * @param longDescription the longDescription to set
     */
    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    /**
     * @return the smallImage
     */
    public String getSmallImage() {
        return smallImage;
    }

    /**
     * @param smallImage the smallImage to set
     */
    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    /**
     * @return the mediumImage
     */
    public String getMediumImage() {
        return mediumImage;
    }

    /**
     * @param mediumImage the mediumImage to set
     */
    public void setMediumImage(String mediumImage) {
        this.mediumImage = mediumImage;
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
     * @return the redemptionEndDate
     */
    public String getRedemptionEndDate() {
        return redemptionEndDate;
    }

    /**
     * @param redemptionEndDate the redemptionEndDate to set
     */
    public void setRedemptionEndDate(String redemptionEndDate) {
        this.redemptionEndDate = redemptionEndDate;
    }

    /**
     * @return the distributedDate
     */
    public String getDistributedDate() {
        return distributedDate;
    }

    /**
     * @param distributedDate the distributedDate to set
     */
    public void setDistributedDate(String distributedDate) {
        this.distributedDate = distributedDate;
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
     * Returns the offer code associated with the offer.
     */
    public String getOfferCode() {
        return offerCode;
    }

    /**
     * Sets the offer code associated with the offer.
     */
    public void setOfferCode(String value) {
        this.offerCode = value;
    }

    /**
     * Returns offer Id of the offer.
     */
    public String getOfferId() {
        return offerId;
    }

    /**
     * Sets offer Id of the offer.
     */
    public void setOfferId(String value) {
        this.offerId = value;
    }

    /**
     * Returns Offer title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets Offer title.
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Returns offer short description.
     */
    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * Sets Offer short description.
     */
    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 19 strings read by OrderOffer(Parcel). The four repeated fields must stay
     * repeated on both sides, and any new field must be added at the same position in both
     * methods.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(offerCode);
        out.writeString(offerId);
        out.writeString(title);
        out.writeString(shortDescription);
        out.writeString(distributedOfferId);
        out.writeString(offerId);
        out.writeString(clientId);
        out.writeString(merchantId);
        out.writeString(offerCode);
        out.writeString(codeFormat);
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

    /**
     * Needed by the Parcelable contract. OrderOffersResponse also uses it to rebuild both of its
     * offer lists.
     */
    public static final Parcelable.Creator<OrderOffer> CREATOR = new Parcelable.Creator<OrderOffer>() {
        @Override
        public OrderOffer createFromParcel(Parcel in) {
            return new OrderOffer(in);
        }

        @Override
        public OrderOffer[] newArray(int size) {
            return new OrderOffer[size];
        }
    };

    /**
     * offerType is not carried through the parcel, so this value is lost when the offer is passed
     * as a Parcelable.
     */
    public int getOfferType() {
        return offerType;
    }

    public void setOfferType(int offertype) {
        this.offerType = offertype;
    }
}
