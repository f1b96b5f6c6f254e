/*
 * Holds the answer to a compatibility check: an app id, a compatibility value and a message, all
 * kept as plain strings. Jackson can fill it from JSON and skips unknown properties. It also
 * flattens to and from an Android Parcel. The Parcel constructor and writeToParcel share one field
 * order, appId, sdkCompatibility, message, and changing one without the other shifts every value
 * into the wrong field.
 */
package com.ce.sdk.domain.appcompatibility;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppCompatibilityResponse implements Parcelable {
    private String appId;
    private String sdkCompatibility;
    private String message;

    /**
     * All three fields start null until the setters or Jackson assign them.
     */
    public AppCompatibilityResponse() {

    }

    public AppCompatibilityResponse(String appId, String sdkCompatibility, String message) {
        this.appId = appId;
        this.sdkCompatibility = sdkCompatibility;
        this.message = message;
    }

    /**
     * Each readString takes the next string written by writeToParcel, so a null written for a
     * missing field comes back as null in the same position.
     */
    public AppCompatibilityResponse(Parcel in) {
        this.appId = in.readString();
        this.sdkCompatibility = in.readString();
        this.message = in.readString();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSdkCompatibility() {
        return sdkCompatibility;
    }

    /**
     * Assigns sdkCompatibility, the same field that getSdkCompatibility returns.
     */
    public void setCompatibility(String compatibility) {
        this.sdkCompatibility = compatibility;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(appId);
        parcel.writeString(sdkCompatibility);
        parcel.writeString(message);
    }

    /**
     * Android looks up this public static field by name to recreate responses, and newArray
     * returns a null-filled array of the requested size.
     */
    public static final Creator<AppCompatibilityResponse> CREATOR = new Creator<AppCompatibilityResponse>() {
        @Override
        public AppCompatibilityResponse createFromParcel(Parcel parcel) {
            return new AppCompatibilityResponse(parcel);
        }

        @Override
        public AppCompatibilityResponse[] newArray(int i) {
            return new AppCompatibilityResponse[i];
        }
    };

    @Override
    public String toString() {
        // Prints null fields as the text "null", so a partly filled response is still readable in
        // logs.
        return "AppCompatibilityResponse [appId::" + appId + ", sdkCompatibility::" +
                sdkCompatibility + ", message::" + message + "]";
    }
}
