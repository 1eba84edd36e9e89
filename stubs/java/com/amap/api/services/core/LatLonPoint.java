// Stand-in for AMap's search SDK (com.amap.api.services.core.LatLonPoint); the online search
// can't be reached here. Here: a latitude/longitude pair of a found place.
package com.amap.api.services.core;

/**
 * A point in degrees.
 */
public class LatLonPoint {

    private final double mLatitude;
    private final double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public String toString() {
        return mLatitude + "," + mLongitude;
    }
}
