package com.ce.android.base.app.model;

/**
 * A beacon region a brand lists in IBrandProperties.getBeaconRegions.
 */
public class Beacon {
}
