/*
 * Holds a merchant id, a location id and a string attribute map used to start a payment, bound
 * from JSON and passed between components as a Parcel. The parcel layout is merchantId,
 * locationId, a pair count, then key/value strings. The Parcel constructor and writeToParcel must
 * keep that sequence in step.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Set;

/*
 {
   "attributes" : {
    }
    "merchantId" : "11111111-1111-1111-1111-11111111111", // Merchant Id
    "locationId" : "22222222-2222-2222-2222-22222222222", // Location Id
}
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class InitPaymentRequest implements Parcelable {

    /**
     * Starts as an empty map, so a default-constructed request parcels a zero count; the
     * three-argument constructor or the setter can replace it with null.
     */
    private HashMap<String, String>	attributes = new HashMap<String, String>(0);
    private String 		     	    merchantId;
    private String 		     	    locationId;

    public static final Creator<InitPaymentRequest> CREATOR = new Creator<InitPaymentRequest>()
    {
        @Override
        public InitPaymentRequest createFromParcel(Parcel in)
        {
            return new InitPaymentRequest(in);
        }

        @Override
        public InitPaymentRequest[] newArray(int size)
        {
            return new InitPaymentRequest[size];
        }
    };

    public InitPaymentRequest() {
        super();
    }

    /**
     * Reads merchantId and locationId before the map, even though attributes is declared first, to
     * mirror writeToParcel. The map is always recreated, so a null map becomes empty.
     */
    protected InitPaymentRequest(Parcel in) {
        this.merchantId = in.readString();
        this.locationId = in.readString();
        int size = in.readInt();
        this.attributes = new HashMap<String, String>();
        for(int i = 0; i < size; i++) {
            attributes.put(in.readString(), in.readString());
        }
    }

    /**
     * Stores the given map reference directly, without copying it.
     */
    public InitPaymentRequest(HashMap<String, String> attributes, String merchantId, String locationId) {
        super();
        this.attributes = attributes;
        this.merchantId = merchantId;
        this.locationId = locationId;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }
    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    @Override
    public int describeContents() {
        //should return 0
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(merchantId);
        parcel.writeString(locationId);
        // A null map is written as count 0, so the reader never misses the size.
        if (this.attributes != null) {
            parcel.writeInt(attributes.size());
            Set<String> keys = attributes.keySet();
            for(String key: keys) {
                parcel.writeString(key);
                parcel.writeString(attributes.get(key));
            }
        } else {
            parcel.writeInt(0);
        }
    }

    /**
     * Prints the map through HashMap.toString, so every attribute key and value appears in the
     * output.
     */
    @Override
    public String toString() {
        return "InitPaymentRequest [attributes:" +  attributes  + ", locationId:" + locationId
                + ", merchantId:" + merchantId + "]";
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }



}
