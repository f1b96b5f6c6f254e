/* Stand-in for Google Play services' Places (GeoDataApi): no Places server here; it knows the places that test code
 * puts in testPlaces, predicts those whose name or address contains the typed text, and finds them by id. */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Places {

    /** Set only by test code: the places this stand-in knows. */
    public static final List<Place> testPlaces = new ArrayList<>();

    public static final Api<?> GEO_DATA_API = new Api<>("Places.GEO_DATA_API");

    public static final GeoData GeoDataApi = new GeoData();

    public static final class GeoData {

        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                     LatLngBounds bounds, AutocompleteFilter filter) {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            String text = query.toLowerCase(Locale.US);
            for (Place place : testPlaces) {
                if ((place.getName() + " " + place.getAddress()).toLowerCase(Locale.US).contains(text)) {
                    predictions.add(new AutocompletePrediction(place));
                }
            }
            return new PendingResult<>(new AutocompletePredictionBuffer(Status.SUCCESS, predictions));
        }

        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Place> found = new ArrayList<>();
            for (String id : placeIds) {
                for (Place place : testPlaces) {
                    if (place.getId().equals(id)) found.add(place);
                }
            }
            Status status = found.size() == placeIds.length ? Status.SUCCESS : new Status("NOT_FOUND");
            return new PendingResult<>(new PlaceBuffer(status, found));
        }
    }
}
