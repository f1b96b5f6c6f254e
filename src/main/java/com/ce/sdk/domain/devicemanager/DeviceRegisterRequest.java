/*
 * Request body holding the device type and the device's unique id. Both are fixed at construction,
 * since there are no setters. It is parcelled as two strings in a fixed order and rebuilt in that
 * order, and toString shows both values.
 */
package com.ce.sdk.domain.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Registers this device for push messages: the device type ("android") and the device's unique
 * id. The push registration id travels in the URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceRegisterRequest implements Parcelable {

    private String deviceType;
    private String deviceUniqueId;

    /**
     * The only public constructor, so both values must be known when the request is built. Either
     * may be null; writeString and readString carry null through a parcel unchanged.
     */
    public DeviceRegisterRequest(String deviceType, String deviceUniqueId) {
        this.deviceType = deviceType;
        this.deviceUniqueId = deviceUniqueId;
    }

    /**
     * Reads deviceType and then deviceUniqueId, the order writeToParcel uses. Both are strings, so
     * a mismatch would swap them without any error.
     */
    protected DeviceRegisterRequest(Parcel in) {
        deviceType = in.readString();
        deviceUniqueId = in.readString();
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceType);
        dest.writeString(deviceUniqueId);
    }

    public static final Creator<DeviceRegisterRequest> CREATOR = new Creator<DeviceRegisterRequest>() {
        @Override
        public DeviceRegisterRequest createFromParcel(Parcel in) {
            return new DeviceRegisterRequest(in);
        }

        @Override
        public DeviceRegisterRequest[] newArray(int size) {
            return new DeviceRegisterRequest[size];
        }
    };

    @Override
    public String toString() {
        // The unique id is printed as well, so logging this request exposes the device identifier.
        return "DeviceRegisterRequest [deviceType::" + deviceType + ", deviceUniqueId::" + deviceUniqueId + "]";
    }
}
