/*
 * Holds two lists of offers, one for applicable offers and one for item-required offers, and
 * passes them between Android components as a Parcelable. Unknown JSON properties are ignored when
 * the object is mapped from JSON. writeToParcel and the Parcel constructor handle the two lists in
 * the same order, and each element goes through OrderOffer's own parcel code by way of its
 * CREATOR.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOffersResponse implements Parcelable {

    private List<OrderOffer> applicableOffers;

    private List<OrderOffer> itemRequiredOffers;

    public OrderOffersResponse() {
    }

    /**
     * Must read the lists in the order writeToParcel writes them. A list written as null comes
     * back null, and an empty list comes back as an empty ArrayList.
     */
    protected OrderOffersResponse(Parcel in) {
        applicableOffers = in.createTypedArrayList(OrderOffer.CREATOR);
        itemRequiredOffers = in.createTypedArrayList(OrderOffer.CREATOR);
    }

    /**
     * @return The applicableOffers
     */
    public List<OrderOffer> getApplicableOffers() {
        return applicableOffers;
    }

    /**
     * @param applicableOffers The applicableOffers
     */
    public void setApplicableOffers(List<OrderOffer> applicableOffers) {
        this.applicableOffers = applicableOffers;
    }

    /**
     * @return The itemRequiredOffers
     */
    public List<OrderOffer> getItemRequiredOffers() {
        return itemRequiredOffers;
    }

    /**
     * @param itemRequiredOffers The itemRequiredOffers
     */
    public void setItemRequiredOffers(List<OrderOffer> itemRequiredOffers) {
        this.itemRequiredOffers = itemRequiredOffers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(applicableOffers);
        dest.writeTypedList(itemRequiredOffers);
    }

    public static final Parcelable.Creator<OrderOffersResponse> CREATOR = new Parcelable.Creator<OrderOffersResponse>() {
        @Override
        public OrderOffersResponse createFromParcel(Parcel in) {
            return new OrderOffersResponse(in);
        }

        @Override
        public OrderOffersResponse[] newArray(int size) {
            return new OrderOffersResponse[size];
        }
    };
}
