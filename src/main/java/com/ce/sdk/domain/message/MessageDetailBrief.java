/*
 * Holds a message's details without the share fields, all as strings: identifiers, language,
 * texts, image references, status, dates, survey ID and type. It is filled by Jackson from JSON
 * through the no-argument constructor, by the twelve-argument constructor, or from a Parcel.
 * writeToParcel and the Parcel constructor share one sequence of all fourteen fields, ending with
 * surveyId and messageType, and CREATOR rebuilds objects through that constructor.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageDetailBrief implements Parcelable {

    /**
     * Unlike DistributedMessageResponse, this class has no share fields, and messageType comes
     * last rather than right after status, so the parcel layouts of the two classes differ.
     */
    private String distributedMessageId;
    private String merchantId;
    private String messageId;
    private String languageCode;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String smallImage;
    private String mediumImage;
    private String status;
    private String distributedDate;
    private String updatedDate;
    private String surveyId;
    private String messageType;

    /**
     * Leaves all fourteen fields null until setters or JSON fill them.
     */
    public MessageDetailBrief() {

    }

    /**
     * Reads fourteen strings in the order writeToParcel writes them. surveyId and messageType are
     * read last, after updatedDate, so any new field must be added on both sides at matching
     * positions.
     */
    public MessageDetailBrief(Parcel in) {
        distributedMessageId = in.readString();
        merchantId = in.readString();
        messageId = in.readString();
        languageCode = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        smallImage = in.readString();
        mediumImage = in.readString();
        status = in.readString();
        distributedDate = in.readString();
        updatedDate = in.readString();
        surveyId = in.readString();
        messageType = in.readString();
    }

    /**
     * Sets twelve fields from its arguments in declaration order. surveyId and messageType are not
     * parameters and stay null until their setters run.
     */
    public MessageDetailBrief(String distributedMessageId, String merchantId, String messageId, String languageCode, String title,
                              String shortDescription, String longDescription, String smallImage, String mediumImage, String status, String distributedDate,
                              String updatedDate) {
        this.distributedMessageId = distributedMessageId;
        this.merchantId = merchantId;
        this.messageId = messageId;
        this.languageCode = languageCode;
        this.title = title;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.smallImage = smallImage;
        this.mediumImage = mediumImage;
        this.status = status;
        this.distributedDate = distributedDate;
        this.updatedDate = updatedDate;

    }

    /**
     * CREATOR is the field Android looks up to unparcel this type; newArray returns an array of
     * nulls.
     */
    public static final Creator<MessageDetailBrief> CREATOR = new Creator<MessageDetailBrief>() {
        @Override
        public MessageDetailBrief createFromParcel(Parcel in) {
            return new MessageDetailBrief(in);
        }

        @Override
        public MessageDetailBrief[] newArray(int size) {
            return new MessageDetailBrief[size];
        }
    };

    public String getDistributedMessageId() {
        return distributedMessageId;
    }

    public void setDistributedMessageId(String distributedMessageId) {
        this.distributedMessageId = distributedMessageId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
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
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same fourteen-slot order the Parcel constructor reads. For example, an object
     * built by the twelve-argument constructor writes its twelve arguments and then null for
     * surveyId and messageType, which the reader restores as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedMessageId);
        dest.writeString(merchantId);
        dest.writeString(messageId);
        dest.writeString(languageCode);
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(smallImage);
        dest.writeString(mediumImage);
        dest.writeString(status);
        dest.writeString(distributedDate);
        dest.writeString(updatedDate);
        dest.writeString(surveyId);
        dest.writeString(messageType);
    }

    @Override
    public String toString() {
        // Lists the twelve fields set by the long constructor, from distributedMessageId to
        // updatedDate; surveyId and messageType do not appear in this text.
        return "MessageDetailBrief [distributedMessageId::" + distributedMessageId + ", merchantId::" + merchantId + ", messageId::"
                + messageId + ", languageCode::" + languageCode + ", title::" + title + ", shortDescription::" + shortDescription
                + ", longDescription::" + longDescription + ", smallImage::" + smallImage + ", mediumImage::" + mediumImage +
                ", status::" + status + ", distributedDate::" + distributedDate + ", updatedDate::" + updatedDate + "]";
    }

    /**
     * These accessors sit after toString but behave like the others. messageType and surveyId can
     * only be set through these setters, through JSON or from a parcel.
     */
    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }
}
