/*
 * Names the distributed offer to apply to an order, together with the user's position and local
 * time. Jackson sends it as a request body, and it can also travel as a Parcelable. All four
 * values are strings, written and read in the same order: offer id, latitude, longitude, local
 * date-time.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Applies a distributed offer to an order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferApplyRequest implements Parcelable {

    private String distributedOfferId;
    /**
     * Coordinates are stored as strings, so whatever text the caller sets is sent unchanged; this
     * class does no numeric check or formatting.
     */
    private String latitude;
    private String longitude;
    /**
     * A plain string with no format enforced by this class; the caller decides its layout.
     */
    private String localDateTime;

    /**
     * Empty instance that callers fill through the setters before sending.
     */
    public OrderOfferApplyRequest() {
    }

    protected OrderOfferApplyRequest(Parcel in) {
        distributedOfferId = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        localDateTime = in.readString();
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocalDateTime() {
        return localDateTime;
    }

    public void setLocalDateTime(String localDateTime) {
        this.localDateTime = localDateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedOfferId);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(localDateTime);
    }

    public static final Creator<OrderOfferApplyRequest> CREATOR = new Creator<OrderOfferApplyRequest>() {
        @Override
        public OrderOfferApplyRequest createFromParcel(Parcel in) {
            return new OrderOfferApplyRequest(in);
        }

        @Override
        public OrderOfferApplyRequest[] newArray(int size) {
            return new OrderOfferApplyRequest[size];
        }
    };

    @Override
    public String toString() {
        // Prints every field, including the coordinates.
        return "OrderOfferApplyRequest [distributedOfferId::" + distributedOfferId + ", latitude::" + latitude + ", longitude::" + longitude + ", localDateTime::" + localDateTime + "]";
    }
}
