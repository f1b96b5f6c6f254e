/*
 * Describes an offer, including its reward, cost and a list of display information entries, for
 * JSON binding and for passing as a Parcelable. Jackson uses the empty constructor and maps the
 * JSON key "displayInfo" onto the display list, ignoring unknown properties. Parcel reading goes
 * through the static readFromParcel, which reads every value in writeToParcel order into locals
 * and then builds the object through the private all-field constructor. The layout is three
 * strings, two ints, a typed list of DisplayInformation, then six strings.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.DisplayInformation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer implements Parcelable {

    /**
     * Bound from the JSON property "displayInfo" rather than the field name; starts as an empty
     * list.
     */
    @JsonProperty("displayInfo")
    private ArrayList<DisplayInformation> displayInformation = new ArrayList<DisplayInformation>();
    private String offerCode;
    private String codeFormat;
    private String offerId;
    private String rewardType;
    /**
     * Reward and offerCost are ints, so they travel through the Parcel with writeInt and readInt
     * rather than as strings.
     */
    private int reward;
    private int offerCost;
    private String offerTitle;
    private String eligibility;
    private String merchantId;
    private String createdDate;
    private String updatedDate;
    private String offerCostType;

    /**
     * Empty constructor for frameworks such as Jackson that create the object first and fill it
     * afterwards.
     */
    public Offer() {
    }

    /**
     * Only readFromParcel calls this; its argument order differs from the Parcel layout, so values
     * are matched by name, not position.
     */
    private Offer(String offerCode,
                  String offerId,
                  String rewardType,
                  int reward,
                  int offerCost,
                  ArrayList<DisplayInformation> displayInfo,
                  String offerTitle,
                  String eligibility,
                  String merchantId,
                  String createdDate,
                  String updatedDate,
                  String offerCostType,
                  String codeFormat) {
        super();

        this.offerCode = offerCode;
        this.offerId = offerId;
        this.rewardType = rewardType;
        this.reward = reward;
        this.offerCost = offerCost;
        this.displayInformation = displayInfo;
        this.offerTitle = offerTitle;
        this.eligibility = eligibility;
        this.merchantId = merchantId;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.offerCostType = offerCostType;
        this.codeFormat = codeFormat;
    }

    /**
     * Delegates to readFromParcel instead of a Parcel constructor.
     */
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        public Offer createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    private static Offer readFromParcel(Parcel in) {
        String offerCode = in.readString();
        String offerId = in.readString();
        String rewardType = in.readString();
        int reward = in.readInt();
        int offerCost = in.readInt();
        // readTypedList appends into this fresh list, building each entry with
        // DisplayInformation.CREATOR; it must sit at the same position as writeTypedList on the
        // writing side.
        ArrayList<DisplayInformation> displayInfo = new ArrayList<DisplayInformation>();
        in.readTypedList(displayInfo, DisplayInformation.CREATOR);
        // The six remaining strings follow the typed list in the same order they are written.
        String offerTitle = in.readString();
        String eligibility = in.readString();
        String merchantId = in.readString();
        String createdDate = in.readString();
        String updatedDate = in.readString();
        String offerCostType = in.readString();
        String codeFormat = in.readString();

        return new Offer(offerCode,
                offerId,
                rewardType,
                reward,
                offerCost,
                displayInfo,
                offerTitle,
                eligibility,
                merchantId,
                createdDate,
                updatedDate,
                offerCostType,
                codeFormat);
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public void setCodeFormat(String codeFormat) {
        this.codeFormat = codeFormat;
    }

    public String getOfferCode() {
        return offerCode;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getOfferCost() {
        return offerCost;
    }

    public void setOfferCost(int offerCost) {
        this.offerCost = offerCost;
    }

    /**
     * Returns the held list itself, typed as List, while the setter requires an ArrayList.
     */
    public List<DisplayInformation> getDisplayInformation() {
        return displayInformation;
    }

    public void setDisplayInformation(ArrayList<DisplayInformation> displayInformation) {
        this.displayInformation = displayInformation;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public String getEligibility() {
        return eligibility;
    }

    public void setEligibility(String eligibility) {
        this.eligibility = eligibility;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getOfferCostType() {
        return offerCostType;
    }

    public void setOfferCostType(String offerCostType) {
        this.offerCostType = offerCostType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(offerCode);
        out.writeString(offerId);
        out.writeString(rewardType);
        out.writeInt(reward);
        out.writeInt(offerCost);
        // The typed list sits between the two ints and offerTitle; readFromParcel reads it at
        // exactly this point.
        out.writeTypedList(displayInformation);
        out.writeString(offerTitle);
        out.writeString(eligibility);
        out.writeString(merchantId);
        out.writeString(createdDate);
        out.writeString(updatedDate);
        out.writeString(offerCostType);
        out.writeString(codeFormat);
    }
}
