/*
 * Feeds an AutoCompleteTextView with Places address predictions. Typing triggers the filter, whose
 * performFiltering blocks on a Places request built from the text, the bounds and the autocomplete
 * filter. publishResults then swaps in the predictions list on the UI thread, and getCount,
 * getItem and getView read that list rather than ArrayAdapter's own storage.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Address suggestions for an AutoCompleteTextView: each typed text is sent to the Places
 * autocomplete API (on the filter's background thread) and the predictions are listed with their
 * primary and secondary text.
 */
public class AddressAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private GoogleApiClient googleApiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter autocompleteFilter;
    /**
     * Starts empty and is replaced wholesale by each non-empty result.
     */
    private List<AutocompletePrediction> predictions = new ArrayList<>();

    public AddressAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter autocompleteFilter) {
        // The two-line system layout supplies text1 and text2 for the primary and secondary text.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.autocompleteFilter = autocompleteFilter;
    }

    @Override
    public int getCount() {
        // The size comes from predictions, not from the ArrayAdapter's own items.
        return predictions.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row; both text views are then overwritten, with
        // null meaning no highlight style.
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getPrimaryText(null));
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSecondaryText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<AutocompletePrediction> list = null;
                // Runs on the filter's worker thread, so blocking is allowed here; a null text or
                // an unconnected client yields empty results.
                if (constraint != null && googleApiClient != null && googleApiClient.isConnected()) {
                    // await blocks for up to 60 seconds waiting for the predictions.
                    AutocompletePredictionBuffer buffer = Places.GeoDataApi
                            .getAutocompletePredictions(googleApiClient, constraint.toString(), bounds, autocompleteFilter)
                            .await(60, TimeUnit.SECONDS);
                    if (buffer.getStatus().isSuccess()) {
                        // freezeAndClose copies the predictions into a list and closes the buffer;
                        // a failed buffer is released without copying.
                        list = DataBufferUtils.freezeAndClose(buffer);
                    } else {
                        buffer.release();
                    }
                }
                if (list != null) {
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a non-empty result replaces predictions; an empty or failed one invalidates
                // the view and leaves the last list in the field.
                if (results != null && results.count > 0) {
                    predictions = (List<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The full text of a chosen prediction is what goes into the text box.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                }
                return super.convertResultToString(resultValue);
            }
        };
    }
}
