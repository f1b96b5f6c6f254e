/*
 * Holds one page of brief offer details together with its Paging value. Jackson can deserialize it
 * and ignores unknown properties. writeToParcel writes paging, then a presence byte, then the
 * offer list only if it exists. The protected Parcel constructor mirrors that sequence, so after a
 * round trip a null offer list stays null and an empty one stays empty.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppOffersResponse implements Parcelable {
    private Paging paging;
    private List<OfferDetailBrief> offers;

    public AppOffersResponse() {

    }

    public AppOffersResponse(Paging paging, List<OfferDetailBrief> offers) {
        this.paging = paging;
        this.offers = offers;
    }

    /**
     * Paging comes back first through readValue with the loader of Paging. The flag byte then
     * decides the list: 0x01 reads offers into a new ArrayList using the loader of
     * OfferDetailBrief, and any other byte gives null. Example: a null list was written as 0x00,
     * so no list data follows and offers stays null.
     */
    protected AppOffersResponse(Parcel in) {
        paging = (Paging) in.readValue(Paging.class.getClassLoader());
        if (in.readByte() == 0x01) {
            offers = new ArrayList<OfferDetailBrief>();
            in.readList(offers, OfferDetailBrief.class.getClassLoader());
        } else {
            offers = null;
        }
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public List<OfferDetailBrief> getOffers() {
        return offers;
    }

    public void setOffers(List<OfferDetailBrief> offers) {
        this.offers = offers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Paging must be written before the flag byte, because the Parcel constructor reads it
        // before the flag; the flag must precede the list so the reader knows whether to call
        // readList.
        dest.writeValue(paging);
        if (offers == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(offers);
        }
    }

    /**
     * Android looks up this public static field by name when recreating the response from a
     * Parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppOffersResponse> CREATOR = new Parcelable.Creator<AppOffersResponse>() {
        @Override
        public AppOffersResponse createFromParcel(Parcel in) {
            return new AppOffersResponse(in);
        }

        @Override
        public AppOffersResponse[] newArray(int size) {
            return new AppOffersResponse[size];
        }
    };

    @Override
    public String toString() {
        return "AppOffers [" + "paging::" + paging + ", offers::" + offers + "]";
    }
}
