/*
 * Records which shared content went to which social media, as two strings that travel as JSON or
 * through an Android Parcel. With the no-argument constructor both fields start as empty strings,
 * and the parcel holds sharedContentId then socialMediaName.
 */
package com.ce.sdk.domain.checkIn;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialMediaShareEvent implements Parcelable {
    private String sharedContentId = "";
    private String socialMediaName = "";

   public SocialMediaShareEvent() {
   }

    public SocialMediaShareEvent(String sharedContentId, String socialMediaName) {
        this.sharedContentId = sharedContentId;
        this.socialMediaName = socialMediaName;
    }

    public static final Creator<SocialMediaShareEvent> CREATOR = new Creator<SocialMediaShareEvent>() {
        @Override
        public SocialMediaShareEvent createFromParcel(Parcel in) {
            return SocialMediaShareEvent.readFromParcel(in);
        }

        @Override
        public SocialMediaShareEvent[] newArray(int size) {
            return new SocialMediaShareEvent[size];
        }
    };

    /**
     * Java evaluates arguments left to right, so the first readString fills sharedContentId and
     * the second fills socialMediaName, matching writeToParcel. A null written on the other side
     * is read back as null, replacing the empty-string default.
     */
    private static SocialMediaShareEvent readFromParcel(Parcel in) {
        return new SocialMediaShareEvent(in.readString(), in.readString());
    }



    public String getSharedContentId() {
        return sharedContentId;
    }

    public void setSharedContentId(String sharedContentId) {
        this.sharedContentId = sharedContentId;
    }

    public String getSocialMediaName() {
        return socialMediaName;
    }

    public void setSocialMediaName(String socialMediaName) {
        this.socialMediaName = socialMediaName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sharedContentId);
        dest.writeString(socialMediaName);
    }
}
