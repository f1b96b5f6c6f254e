/*
 * Holds a title, two descriptions and two lists of image strings. Only the title has a setter. It
 * is parcelled as three strings followed by two string lists, in one fixed order that the Parcel
 * constructor repeats.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Display texts and image lists of a catalog, group or item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DisplayInfo implements Parcelable {

    private String title;
    private String shortDescription;
    private String longDescription;
    /**
     * Each image field is a list of strings, so an entry may list several images or none.
     */
    private List<String> smallImage;
    private List<String> mediumImage;

    public DisplayInfo() {
    }

    protected DisplayInfo(Parcel in) {
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        // createStringArrayList returns null when writeStringList wrote a null list, so a null
        // image list stays null after parcelling. It does not become an empty list.
        smallImage = in.createStringArrayList();
        mediumImage = in.createStringArrayList();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Title is the only field with a setter. The descriptions and images can be read but not
     * changed by callers.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public List<String> getSmallImage() {
        return smallImage;
    }

    public List<String> getMediumImage() {
        return mediumImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeStringList(smallImage);
        dest.writeStringList(mediumImage);
    }

    public static final Creator<DisplayInfo> CREATOR = new Creator<DisplayInfo>() {
        @Override
        public DisplayInfo createFromParcel(Parcel in) {
            return new DisplayInfo(in);
        }

        @Override
        public DisplayInfo[] newArray(int size) {
            return new DisplayInfo[size];
        }
    };

    @Override
    public String toString() {
        // Only title and shortDescription are printed. The long description and image lists are
        // left out of the output.
        return "DisplayInfo [title::" + title + ", shortDescription::" + shortDescription + "]";
    }
}
