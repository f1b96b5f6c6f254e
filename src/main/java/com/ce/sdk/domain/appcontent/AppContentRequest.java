/*
 * Describes an app content request: a language code plus an optional Paging value. Jackson can
 * deserialize it and skips unknown properties. As a Parcelable it writes the language code first
 * and the paging value second, and the protected Parcel constructor reads them back in that order.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppContentRequest implements Parcelable {
    private String languageCode;
    private Paging page;

    /**
     * Both fields start null; Jackson or the setters fill them.
     */
    public AppContentRequest() {

    }

    public AppContentRequest(String languageCode, Paging page) {
        this.languageCode = languageCode;
        this.page = page;
    }

    /**
     * readString takes the string written first. readValue then rebuilds the Paging value from the
     * type information that writeValue stored, using the loader of Paging so the class can be
     * found. A null page comes back as null.
     */
    protected AppContentRequest(Parcel in) {
        languageCode = in.readString();
        page = (Paging) in.readValue(Paging.class.getClassLoader());
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Paging getPage() {
        return page;
    }

    public void setPage(Paging page) {
        this.page = page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(languageCode);
        // writeValue records type information before the value, which lets the Parcel constructor
        // rebuild it without knowing the format in advance.
        dest.writeValue(page);
    }

    /**
     * Android finds this public static field by name; newArray only allocates a null-filled array.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AppContentRequest> CREATOR = new Parcelable.Creator<AppContentRequest>() {
        @Override
        public AppContentRequest createFromParcel(Parcel in) {
            return new AppContentRequest(in);
        }

        @Override
        public AppContentRequest[] newArray(int size) {
            return new AppContentRequest[size];
        }
    };

    @Override
    public String toString() {
        return "AppContentRequest [" + "languageCode::" + languageCode + ", page::" + page + "]";
    }
}
