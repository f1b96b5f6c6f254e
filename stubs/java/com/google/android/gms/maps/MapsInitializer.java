/* Stand-in for Google Maps' MapsInitializer: nothing to set up for the stand-in map. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
