/*
 * Carries a content request made of a language code, optional coordinates, an optional local
 * date-time and a map of event lists. Three constructors cover different subsets of these fields,
 * and any field a constructor skips stays null until a setter fills it. For Parcel transport the
 * four strings go first, in a fixed order, followed by a Bundle that holds the event map under a
 * single key. The Parcel constructor must read in exactly that order.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedContentRequest implements Parcelable {
    /**
     * Maps each key to a list of strings. The concrete HashMap and ArrayList types let the whole
     * map pass through Java serialization inside a Bundle.
     */
    private HashMap<String, ArrayList<String>> events;
    private String languageCode;
    private String longitude;
    private String latitude;
    private String localDateTime;

    public ActivityBasedContentRequest(String languageCode,
                                       String latitude,
                                       String longitude,
                                       String localDateTime,
                                       HashMap<String, ArrayList<String>> events) {
        this.languageCode = languageCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.localDateTime = localDateTime;
        this.events = events;
    }

    /**
     * Leaves localDateTime null, so a request built here sends no local time.
     */
    public ActivityBasedContentRequest(String languageCode,
                                       String latitude,
                                       String longitude,
                                       HashMap<String, ArrayList<String>> events) {
        this.languageCode = languageCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.events = events;
    }

    /**
     * Sets only events and languageCode; latitude, longitude and localDateTime stay null.
     */
    public ActivityBasedContentRequest(HashMap<String, ArrayList<String>> events, String languageCode) {
        this.events = events;
        this.languageCode = languageCode;
    }

    /**
     * The order here is languageCode, longitude, latitude, localDateTime, with longitude read
     * before latitude even though the constructors take latitude first. It matches writeToParcel,
     * and both sides must change together. Reading any string out of place would, for example, put
     * a latitude of "12.5" into longitude.
     */
    public ActivityBasedContentRequest(Parcel in) {
        this.languageCode = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.localDateTime = in.readString();
        Bundle bundle = in.readBundle();
        // getSerializable returns a plain Serializable, so the cast to the generic map type is
        // unchecked. If null was stored under "events" when writing, events comes back null.
        this.events = (HashMap<String, ArrayList<String>>) bundle.getSerializable("events");
    }

    public String getLocalDateTime() {
        return localDateTime;
    }

    public void setLocalDateTime(String localDateTime) {
        this.localDateTime = localDateTime;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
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

    public HashMap<String, ArrayList<String>> getEvents() {
        return events;
    }

    public void setEvents(HashMap<String, ArrayList<String>> events) {
        this.events = events;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(languageCode);
        parcel.writeString(longitude);
        parcel.writeString(latitude);
        parcel.writeString(localDateTime);
        // Wraps the map in a fresh one-entry Bundle under the key "events", the same key the
        // Parcel constructor looks up. Renaming it on only one side would make the read return
        // null events.
        Bundle bundle = new Bundle();
        bundle.putSerializable("events", events);
        parcel.writeBundle(bundle);
    }

    /**
     * Android finds this public static field by name; createFromParcel delegates to the Parcel
     * constructor above.
     */
    public static final Creator<ActivityBasedContentRequest> CREATOR = new Creator<ActivityBasedContentRequest>() {
        @Override
        public ActivityBasedContentRequest createFromParcel(Parcel parcel) {
            return new ActivityBasedContentRequest(parcel);
        }

        @Override
        public ActivityBasedContentRequest[] newArray(int i) {
            return new ActivityBasedContentRequest[i];
        }
    };

    @Override
    public String toString() {
        return "ActivityBasedContentRequest [languageCode::" + languageCode +
                ", longitude::" + longitude + ", latitude::" + latitude + ", localDateTime::" + localDateTime
                + ", events::" + events + "]";
    }
}
