package com.ce.sdk.domain.checkIn;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A shared message, sent to the check-in endpoint. No caller builds one yet, so it carries no fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareMessageRequest implements Request {

    public ShareMessageRequest() {
    }

    protected ShareMessageRequest(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ShareMessageRequest> CREATOR = new Creator<ShareMessageRequest>() {
        @Override
        public ShareMessageRequest createFromParcel(Parcel in) {
            return new ShareMessageRequest(in);
        }

        @Override
        public ShareMessageRequest[] newArray(int size) {
            return new ShareMessageRequest[size];
        }
    };
}
