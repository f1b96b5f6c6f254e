/*
 * Holds the data sent to redeem a distributed offer and lets it travel between Android components
 * as a Parcelable. Each of the three value constructors fills a different subset of fields, and
 * any field it skips stays null. writeToParcel and the Parcel constructor share one fixed layout:
 * six strings (transactionDate, longitude, latitude, localDateTime, distributedOfferId,
 * qrCodeValue), then a Bundle that carries the events map. Jackson ignores unknown JSON properties
 * when binding this type.
 */
package com.ce.sdk.domain.Offers;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * Creates populated object that represents the request to redeem a Distributed Offer
 */
public class DistributedOfferRedeemRequest implements Parcelable {
    /**
     * Android calls this to rebuild instances from a Parcel; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<DistributedOfferRedeemRequest> CREATOR
            = new Parcelable.Creator<DistributedOfferRedeemRequest>() {
        public DistributedOfferRedeemRequest createFromParcel(Parcel in) {
            return new DistributedOfferRedeemRequest(in);
        }

        public DistributedOfferRedeemRequest[] newArray(int size) {
            return new DistributedOfferRedeemRequest[size];
        }
    };
    private String transactionDate;
    private String latitude;
    private String longitude;
    private String localDateTime;
    private String distributedOfferId;
    private String qrCodeValue;
    /**
     * Keys map to lists of strings; only this field goes through a Bundle when parceled.
     */
    private HashMap<String,ArrayList<String>> events;


    /**
     * Location-based form: transactionDate, distributedOfferId and qrCodeValue stay null.
     */
    public DistributedOfferRedeemRequest(String latitude, String longitude, String localDateTime, HashMap<String,ArrayList<String>> events) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.localDateTime = localDateTime;
        this.events = events;
    }

    public DistributedOfferRedeemRequest(String transactionDate, String latitude, String longitude, String distributedOfferId, String qrCodeValue, HashMap<String,ArrayList<String>> events) {
        this.transactionDate = transactionDate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distributedOfferId = distributedOfferId;
        this.qrCodeValue = qrCodeValue;
        this.events = events;
    }

    /**
     * Minimal form: only the transaction date and events are set, and the location and offer
     * fields stay null.
     */
    public DistributedOfferRedeemRequest(String transactionDate,HashMap<String,ArrayList<String>> events) {
        this.transactionDate = transactionDate;
        this.events = events;
    }

    /**
     * The unchecked warning comes from casting the Serializable pulled out of the Bundle back to
     * the generic map type.
     */
    @SuppressWarnings("unchecked")
    public DistributedOfferRedeemRequest(Parcel in) {
        this.transactionDate = in.readString();
        // Longitude is read before latitude because writeToParcel writes it first; swapping either
        // side alone would silently exchange the coordinates.
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.localDateTime = in.readString();
        this.distributedOfferId = in.readString();
        this.qrCodeValue = in.readString();

        Bundle bundle = in.readBundle();
        // The key "events" must match the one used in writeToParcel; if a null map was written,
        // getSerializable yields null here.
        events = (HashMap<String,ArrayList<String>>)bundle.getSerializable("events");
    }

    public String getQrCodeValue() {
        return qrCodeValue;
    }

    public void setQrCodeValue(String qrCodeValue) {
        this.qrCodeValue = qrCodeValue;
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public void setDistributedOfferId(String distributedOfferId) {
        this.distributedOfferId = distributedOfferId;
    }

    public String getLocalDateTime() {
        return localDateTime;
    }

    public void setLocalDateTime(String localDateTime) {
        this.localDateTime = localDateTime;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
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

    public HashMap<String,ArrayList<String>>  getEvents() {
        return events;
    }

    public void setEvents(HashMap<String,ArrayList<String>>  events) {
        this.events = events;
    }

    @Override
    public String toString() {
        // Leaves the events map out of the text.
        return "DistributedOfferRedeemRequest [" + "transactionDate::" + transactionDate + ", longitude::" + longitude + ", latitude::" + latitude + ", localDateTime::" + localDateTime + ", distributedOfferId::" + distributedOfferId + ", qrCodeValue::" + qrCodeValue + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(transactionDate);
        out.writeString(longitude);
        out.writeString(latitude);
        out.writeString(localDateTime);
        out.writeString(distributedOfferId);
        out.writeString(qrCodeValue);

        // Wrapping the map in a Bundle lets the whole HashMap of ArrayLists be written as one
        // Serializable value, after the six strings.
        Bundle bundle = new Bundle();
        bundle.putSerializable("events",events);

        out.writeBundle(bundle);
    }
}
