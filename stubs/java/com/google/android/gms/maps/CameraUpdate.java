/* Stand-in for Google Maps' CameraUpdate: a move of the camera to a position or onto a bounds' centre. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    CameraPosition applyTo(CameraPosition current) {
        return position != null ? position : new CameraPosition(bounds.getCenter(), current.zoom);
    }
}
