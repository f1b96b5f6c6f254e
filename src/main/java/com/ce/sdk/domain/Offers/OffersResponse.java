/*
 * Holds a Paging value together with a list of Offer items. Both start as non-null defaults, so a
 * response built by Jackson without those properties still returns objects rather than null. The
 * parcel holds the paging value first and the offer list second, and readFromParcel reads them
 * back in that order.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OffersResponse implements Parcelable {

	private com.ce.sdk.domain.Paging paging = new com.ce.sdk.domain.Paging();

	public OffersResponse() {
	}

	private OffersResponse(com.ce.sdk.domain.Paging paging,
			ArrayList<Offer> distributedOfferDetails) {
		super();
		this.paging = paging;
		this.distributedOfferDetails = distributedOfferDetails;
	}

	private ArrayList<Offer> distributedOfferDetails = new ArrayList<Offer>();

	public static final Parcelable.Creator<OffersResponse> CREATOR = new Parcelable.Creator<OffersResponse>() {

		public OffersResponse createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public OffersResponse[] newArray(int size) {
			return new OffersResponse[size];
		}
	};

	private static OffersResponse readFromParcel(Parcel in) {

		// writeValue stores a type tag with the value, so readValue needs a class loader that can
		// resolve Paging to rebuild it.
		com.ce.sdk.domain.Paging pr = (com.ce.sdk.domain.Paging) in
				.readValue(com.ce.sdk.domain.Paging.class.getClassLoader());

		ArrayList<Offer> ol = new ArrayList<Offer>();
		// readTypedList fills the list passed in, building each element with Offer.CREATOR, to
		// mirror writeTypedList in writeToParcel.
		in.readTypedList(ol, Offer.CREATOR);
		return new OffersResponse(pr, ol);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeValue(paging);
		out.writeTypedList(distributedOfferDetails);
	}

	public com.ce.sdk.domain.Paging getPaging() {
		return paging;
	}

	public void setPaging(com.ce.sdk.domain.Paging paging) {
		this.paging = paging;
	}

	public ArrayList<Offer> getDistributedOfferDetails() {
		return distributedOfferDetails;
	}

	public void setDistributedOfferDetails(
			ArrayList<Offer> distributedOfferDetails) {
		this.distributedOfferDetails = distributedOfferDetails;
	}

}
