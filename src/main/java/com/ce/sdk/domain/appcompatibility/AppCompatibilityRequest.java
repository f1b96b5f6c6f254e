/*
 * Holds the platform and SDK version strings sent for an app compatibility check. Jackson can
 * build it from JSON, and any unknown JSON properties are skipped instead of failing. As a
 * Parcelable it can also pass between Android components. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order: platform first, then sdkVersion.
 */
package com.ce.sdk.domain.appcompatibility;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppCompatibilityRequest implements Parcelable {
    private String platform;
    private String sdkVersion;

    /**
     * Leaves both fields null so Jackson or a caller can fill them through the setters.
     */
    public AppCompatibilityRequest() {

    }

    public AppCompatibilityRequest(String platform, String sdkVersion) {
        this.platform = platform;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Reads back in write order; swapping the two reads would put the platform value into
     * sdkVersion and the reverse.
     */
    public AppCompatibilityRequest(Parcel in) {
        this.platform = in.readString();
        this.sdkVersion = in.readString();
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public int describeContents() {
        // Zero signals that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(platform);
        parcel.writeString(sdkVersion);
    }

    /**
     * Android finds this public static field by name to rebuild instances from a Parcel; newArray
     * only allocates an array of nulls of the given length.
     */
    public static final Creator<AppCompatibilityRequest> CREATOR = new Creator<AppCompatibilityRequest>() {
        @Override
        public AppCompatibilityRequest createFromParcel(Parcel parcel) {
            return new AppCompatibilityRequest(parcel);
        }

        @Override
        public AppCompatibilityRequest[] newArray(int i) {
            return new AppCompatibilityRequest[i];
        }
    };

    @Override
    public String toString() {
        return "AppCompatibilityRequest [platform::" + platform + ", sdkVersion::" + sdkVersion + "]";
    }
}
