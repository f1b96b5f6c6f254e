/* Stand-in for Google Play services' AutocompletePrediction: a predicted place, its name as primary text and its
 * address as secondary text (the styles are not applied). */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final Place place;

    public AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.getId();
    }

    public CharSequence getPrimaryText(CharacterStyle style) {
        return place.getName();
    }

    public CharSequence getSecondaryText(CharacterStyle style) {
        return place.getAddress();
    }

    public CharSequence getFullText(CharacterStyle style) {
        return place.getName() + ", " + place.getAddress();
    }
}
