// Stand-in for AMap's navigation SDK (com.amap.api.navi.AmapNaviParams); the navigation engine is
// not here. Here: the route page's parameters, only the end point (the app passes null).
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

/**
 * Parameters for the route page.
 */
public class AmapNaviParams {

    private final Poi mEnd;

    public AmapNaviParams(Poi end) {
        mEnd = end;
    }
}
