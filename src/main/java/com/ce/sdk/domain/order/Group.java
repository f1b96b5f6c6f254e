/*
 * Wraps the id of the menu group an order line belongs to, read from JSON by Jackson and passed
 * between components as a one-field Parcelable.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The menu group an order line was chosen from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group implements Parcelable {

    private String groupId;

    /**
     * No-argument constructor that Jackson uses before it fills the id from JSON.
     */
    public Group() {
    }

    protected Group(Parcel in) {
        // Reads the single string that writeToParcel writes; a null id round-trips as null.
        groupId = in.readString();
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    @Override
    public String toString() {
        return "Group [groupId::" + groupId + "]";
    }
}
