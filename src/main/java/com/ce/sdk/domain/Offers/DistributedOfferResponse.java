/*
 * Holds the details of one distributed offer as returned by the service, with Jackson filling it
 * through the empty constructor and ignoring unknown JSON properties. It is also Parcelable, with
 * a fixed layout shared by writeToParcel and the Parcel constructor: twenty strings in declaration
 * order, one byte for loyaltyOffer, then the purchase types as a list of enum names. Changing a
 * field means changing both methods at the same position.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedOfferResponse implements Parcelable {
    /**
     * createFromParcel delegates to the Parcel constructor, which must consume the stream in
     * writeToParcel order.
     */
    public static final Parcelable.Creator<DistributedOfferResponse> CREATOR
            = new Parcelable.Creator<DistributedOfferResponse>() {
        public DistributedOfferResponse createFromParcel(Parcel in) {
            return new DistributedOfferResponse(in);
        }

        public DistributedOfferResponse[] newArray(int size) {
            return new DistributedOfferResponse[size];
        }
    };
    private String distributedOfferId;
    private String offerId;
    private String clientId;
    private String merchantId;
    private String offerCode;
    private String codeFormat;
    private String rewardType;
    private String reward;
    private String offerCostType;
    private String offerCost;
    private String languageCode;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String smallImage;
    private String mediumImage;
    private String status;
    private String redemptionEndDate;
    private String distributedDate;
    private String updatedDate;
    /**
     * The only non-string scalar; it travels through a Parcel as a single byte.
     */
    private boolean loyaltyOffer;
    /**
     * Starts as an empty list, so a freshly built instance parcels as zero purchase types.
     */
    private List<PurchaseType> purchaseTypes = new ArrayList<PurchaseType>();

    /**
     * Empty constructor for frameworks such as Jackson that create the object first and fill it
     * afterwards.
     */
    public DistributedOfferResponse() {

    }

    /**
     * Reads the twenty strings in exactly the order writeToParcel writes them; any mismatch shifts
     * every later value into the wrong field.
     */
    public DistributedOfferResponse(Parcel in) {
        this.distributedOfferId = in.readString();
        this.offerId = in.readString();
        this.clientId = in.readString();
        this.merchantId = in.readString();
        this.offerCode = in.readString();
        this.codeFormat = in.readString();
        this.rewardType = in.readString();
        this.reward = in.readString();
        this.offerCostType = in.readString();
        this.offerCost = in.readString();
        this.languageCode = in.readString();
        this.title = in.readString();
        this.shortDescription = in.readString();
        this.longDescription = in.readString();
        this.smallImage = in.readString();
        this.mediumImage = in.readString();
        this.status = in.readString();
        this.redemptionEndDate = in.readString();
        this.distributedDate = in.readString();
        this.updatedDate = in.readString();
        // Any nonzero byte means true; writeToParcel only writes 1 or 0.
        this.loyaltyOffer = in.readByte() != 0;

        // The enum values were written as their names, so they come back first as a list of
        // strings.
        List<String> purchaseTypeStrings = new ArrayList<String>();
        in.readList(purchaseTypeStrings, null);

        // A new list replaces the empty default before it is filled.
        purchaseTypes = new ArrayList<PurchaseType>();
        // Each name is turned back into a constant with valueOf, so a name that the PurchaseType
        // enum does not contain throws IllegalArgumentException. For example, two names written in
        // list order come back as the same two constants in the same order.
        for (String purchaseTypeString : purchaseTypeStrings)
            purchaseTypes.add(PurchaseType.valueOf(purchaseTypeString));
    }

    public boolean isLoyaltyOffer() {
        return loyaltyOffer;
    }

    public void setLoyaltyOffer(boolean loyaltyOffer) {
        this.loyaltyOffer = loyaltyOffer;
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

    public String getRedemptionEndDate() {
        return redemptionEndDate;
    }

    public void setRedemptionEndDate(String redemptionEndDate) {
        this.redemptionEndDate = redemptionEndDate;
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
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


    @Override
    public String toString() {
        // The purchase types appear only as a count, shown as "0" when the list is null.
        return "DistributedMessageResponse ["
                + "distributedMessageID::" + distributedOfferId
                + ", offerId::" + offerId
                + ", clientId::" + clientId
                + ", merchantId::" + merchantId
                + ", offerCode::" + offerCode
                + ", codeFormat::" + codeFormat
                + ", rewardType::" + rewardType
                + ", reward::" + reward
                + ", offerCostType::" + offerCostType
                + ", offerCost::" + offerCost
                + ", languageCode::" + languageCode
                + "title::" + title
                + ", shortDescription::" + shortDescription
                + ", longDescription::" + longDescription
                + ", smallImage::" + smallImage
                + ", mediumImage::" + mediumImage
                + ", status::" + status
                + ", redemptionEndDate::" + redemptionEndDate
                + ", distributedDate::" + distributedDate
                + ", updatedDate::" + updatedDate
                + ", loyaltyOffer::" + loyaltyOffer
                + ", purchaseTypes:" + (purchaseTypes != null ? purchaseTypes.size() : "0")
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
        out.writeString(languageCode);
        out.writeString(title);
        out.writeString(shortDescription);
        out.writeString(longDescription);
        out.writeString(smallImage);
        out.writeString(mediumImage);
        out.writeString(status);
        out.writeString(redemptionEndDate);
        out.writeString(distributedDate);
        out.writeString(updatedDate);
        // Encodes the boolean as 1 for true and 0 for false, matching the != 0 test on the reading
        // side.
        out.writeByte((byte) (loyaltyOffer ? 1 : 0));

        // Each constant is stored by name() so the reading side can rebuild it with valueOf; list
        // order is kept.
        List<String> purchaseTypeStrings = new ArrayList<String>();
        for (PurchaseType purchaseType : purchaseTypes) {
            purchaseTypeStrings.add(purchaseType.name());
        }

        out.writeList(purchaseTypeStrings);

    }

    /**
     * Returns the held list itself, so changes through it affect this object and what it parcels
     * next.
     */
    public List<PurchaseType> getPurchaseTypes() {
        return purchaseTypes;
    }

    public void setPurchaseTypes(List<PurchaseType> purchaseTypes) {
        this.purchaseTypes = purchaseTypes;
    }
}
