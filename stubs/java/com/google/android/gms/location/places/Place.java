/* Stand-in for Google Play services' Place. */
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    /**
     * Always null here, as is getWebsiteUri; real places return these when known.
     */
    public CharSequence getPhoneNumber() {
        return null;
    }

    public Uri getWebsiteUri() {
        return null;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
