/*
 * Holds a string attribute map and a list of PaymentConfig entries returned when a payment starts,
 * for JSON binding and Parcel transfer. The parcel stores the map as a count plus key/value pairs,
 * followed by the list written with writeList. The constructor reads them back in that order.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InitPaymentResponse implements Parcelable {

    /**
     * Both start empty, so a default instance parcels a zero count and an empty list.
     */
    private HashMap<String, String> attributes = new HashMap<String, String>(0);
    private List<PaymentConfig> paymentConfigs = new ArrayList<PaymentConfig>(0);

    public static final Creator<InitPaymentResponse> CREATOR = new Creator<InitPaymentResponse>()
    {
        @Override
        public InitPaymentResponse createFromParcel(Parcel in)
        {
            return new InitPaymentResponse(in);
        }

        @Override
        public InitPaymentResponse[] newArray(int size)
        {
            return new InitPaymentResponse[size];
        }
    };

    public InitPaymentResponse() {
        super();
    }

    protected InitPaymentResponse(Parcel in) {
        int size = in.readInt();
        this.attributes = new HashMap<String, String>();
        for(int i = 0; i < size; i++) {
            attributes.put(in.readString(), in.readString());
        }
        // The field initializer has already set paymentConfigs to an empty ArrayList before this
        // body runs, so readList appends into it. Each element is read with PaymentConfig's class
        // loader.
        in.readList(paymentConfigs, PaymentConfig.class.getClassLoader());
    }

    public HashMap<String, String>	getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public List<PaymentConfig> getPaymentConfigs() {
        return paymentConfigs;
    }

    public void setPaymentConfigs(List<PaymentConfig> paymentConfigs) {
        this.paymentConfigs = paymentConfigs;
    }

    @Override
    public int describeContents() {
        //should return 0
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null map is written as count 0, so the constructor's loop then runs zero times and
        // yields an empty map.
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
        parcel.writeList(paymentConfigs);
    }

    @Override
    public String toString() {
        // Shows only the number of attributes, not their contents, and leaves the payment configs
        // out.
        return "InitPaymentResponse [attributes:" +  ( attributes != null ? attributes.size() : "0" ) + "]";
    }

}
