/*
 * Wraps a list of distributed offer responses for Jackson and for Parcel transport. writeToParcel
 * writes a presence byte and then the list only when it is non-null. The Parcel constructor reads
 * that byte first, so a null list and an empty list stay distinct on the other side.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedOffersResponse implements Parcelable {
    private List<DistributedOfferResponse> offers;

    public ActivityBasedOffersResponse() {

    }

    public ActivityBasedOffersResponse(List<DistributedOfferResponse> offers) {
        this.offers = offers;
    }

    /**
     * 0x01 triggers readList into a new ArrayList, using the loader of DistributedOfferResponse to
     * recreate each element; any other byte yields null. For example, a list of two offers is
     * written as 0x01 followed by the two entries and comes back with those two entries.
     */
    protected ActivityBasedOffersResponse(Parcel in) {
        if (in.readByte() == 0x01) {
            offers = new ArrayList<DistributedOfferResponse>();
            in.readList(offers, DistributedOfferResponse.class.getClassLoader());
        } else {
            offers = null;
        }
    }

    public List<DistributedOfferResponse> getOffers() {
        return offers;
    }

    public void setOffers(List<DistributedOfferResponse> offers) {
        this.offers = offers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag must come first; the Parcel constructor relies on it to know whether list data
        // follows.
        if (offers == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(offers);
        }
    }

    /**
     * Android looks up this static field by name when recreating instances from a Parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ActivityBasedOffersResponse> CREATOR = new Parcelable.Creator<ActivityBasedOffersResponse>() {
        @Override
        public ActivityBasedOffersResponse createFromParcel(Parcel in) {
            return new ActivityBasedOffersResponse(in);
        }

        @Override
        public ActivityBasedOffersResponse[] newArray(int size) {
            return new ActivityBasedOffersResponse[size];
        }
    };

    @Override
    public String toString() {
        return "AppOffers [" + "offers::" + offers + "]";
    }
}
