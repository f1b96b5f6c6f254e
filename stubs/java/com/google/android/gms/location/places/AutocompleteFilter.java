/* Stand-in for Google Play services' AutocompleteFilter (the code passes none). */
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
