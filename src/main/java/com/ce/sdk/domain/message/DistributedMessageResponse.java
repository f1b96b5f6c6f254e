/*
 * Carries the full record of one distributed message as strings: identifiers, language, texts,
 * image references, status, type, sharing texts, dates and survey ID. Instances come from JSON
 * with unknown keys skipped, or from a Parcel, and setters fill or change them afterwards.
 * writeToParcel and the Parcel constructor use one fixed sequence of all eighteen fields, and
 * CREATOR rebuilds objects through that constructor. Adding a field therefore means adding it at
 * the same position on both sides.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedMessageResponse implements Parcelable {
    /**
     * Every field is a string, dates included, so no date or number parsing happens here; values
     * keep whatever text the JSON or parcel held.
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
    private String messageType;
    private String shareTitle;
    private String shareSentence;
    private String shareShortDesc;
    private String shareURL;
    private String distributedDate;
    private String updatedDate;
    private String surveyId;


    /**
     * These share accessors come before the constructors but are ordinary getters and setters. The
     * order of members in the class has no effect on the parcel layout, which is fixed only by the
     * read and write sequences.
     */
    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareSentence() {
        return shareSentence;
    }

    public void setShareSentence(String shareSentence) {
        this.shareSentence = shareSentence;
    }

    public String getShareShortDesc() {
        return shareShortDesc;
    }

    public void setShareShortDesc(String shareShortDesc) {
        this.shareShortDesc = shareShortDesc;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    /**
     * Leaves all eighteen fields null; Jackson creates the object through this constructor and
     * then fills fields from JSON.
     */
    public DistributedMessageResponse() {

    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them: the message fields first,
     * then messageType and the four share fields, then the two dates and surveyId. A mismatch
     * would not throw; each value would silently land in the neighbouring field.
     */
    public DistributedMessageResponse(Parcel in) {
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
        messageType = in.readString();
        shareTitle = in.readString();
        shareSentence = in.readString();
        shareShortDesc = in.readString();
        shareURL = in.readString();
        distributedDate = in.readString();
        updatedDate = in.readString();
        surveyId = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild this type from a parcel.
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<DistributedMessageResponse> CREATOR = new Creator<DistributedMessageResponse>() {
        @Override
        public DistributedMessageResponse createFromParcel(Parcel in) {
            return new DistributedMessageResponse(in);
        }

        @Override
        public DistributedMessageResponse[] newArray(int size) {
            return new DistributedMessageResponse[size];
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

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    @Override
    public String toString() {
        // Builds one line of text from all eighteen fields; null fields appear as "null".
        return "DistributedMessageResponse [distributedMessageID::" + distributedMessageId + ", merchantId::" + merchantId + "messageId::"
                + messageId + ", languageCode::" + languageCode + "title::" + title + ", shortDescription::" + shortDescription
                + "longDescription::" + longDescription + ", smallImage::" + smallImage + "mediumImage::" + mediumImage + ", status::"
                + status + "messageType::" + messageType + ", shareTitle::" + shareTitle + "shareSentence::" + shareSentence
                + ", shareShortDesc::" + shareShortDesc + ", shareURL::" + shareURL + "distributedDate::" + distributedDate
                + ", updatedDate::" + updatedDate + ", surveyId::" + surveyId + "]";
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field as a possibly null string, in the sequence the Parcel constructor reads.
     * For example, a response with only title set writes four nulls, then the title, then thirteen
     * more nulls, and reads back with title in the same fifth slot.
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
        dest.writeString(messageType);
        dest.writeString(shareTitle);
        dest.writeString(shareSentence);
        dest.writeString(shareShortDesc);
        dest.writeString(shareURL);
        dest.writeString(distributedDate);
        dest.writeString(updatedDate);
        dest.writeString(surveyId);
    }
}
