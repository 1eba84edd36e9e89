// Stand-in for AMap's navigation SDK (com.amap.api.navi.AMapNaviView); the navigation engine is
// not here. Here: a view holding a real 3dmap MapView, with the activity lifecycle forwarded to it,
// whose AMap getMap() returns.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

/**
 * A map filling this view; no navigation overlay is drawn.
 */
public class AMapNaviView extends FrameLayout {

    private final MapView mMapView;
    private AMapNaviViewListener mListener;

    public AMapNaviView(Context context) {
        this(context, null);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMapView = new MapView(context);
        addView(mMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
    }

    public void onResume() {
        mMapView.onResume();
    }

    public void onPause() {
        mMapView.onPause();
    }

    public void onDestroy() {
        mMapView.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    public AMap getMap() {
        return mMapView.getMap();
    }

    /** Kept only; the view sends no events. */
    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        mListener = listener;
    }
}
