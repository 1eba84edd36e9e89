// Stand-in for AMap's search SDK (com.amap.api.services.poisearch.PoiResult); the online search
// can't be reached here. Here: one page of places found by the stand-in PoiSearch.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * The places of one result page.
 */
public class PoiResult {

    private final ArrayList<PoiItem> mPois;

    public PoiResult(ArrayList<PoiItem> pois) {
        mPois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return mPois;
    }
}
