// Stand-in for AMap's search SDK (com.amap.api.services.core.PoiItem); the online search can't be
// reached here. Here: one place found by the stand-in PoiSearch.
package com.amap.api.services.core;

/**
 * A place: its name, city, district and position.
 */
public class PoiItem {

    private final String mTitle;
    private final String mCityName;
    private final String mAdName;
    private final LatLonPoint mLatLonPoint;

    public PoiItem(String title, String cityName, String adName, LatLonPoint latLonPoint) {
        mTitle = title;
        mCityName = cityName;
        mAdName = adName;
        mLatLonPoint = latLonPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getAdName() {
        return mAdName;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    /** The place's name. */
    @Override
    public String toString() {
        return mTitle;
    }
}
