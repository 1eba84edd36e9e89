// Stand-in for AMap's navigation SDK (com.amap.api.navi.AMapNaviViewListener); the navigation view
// here is a plain map, so nothing calls these methods. Declares exactly the callbacks the app
// implements.
package com.amap.api.navi;

/**
 * Navigation view events.
 */
public interface AMapNaviViewListener {

    void onNaviSetting();

    void onNaviMapMode(int mode);

    void onNaviCancel();

    boolean onNaviBackClick();

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean locked);

    void onNaviViewLoaded();

    void onMapTypeChanged(int mapType);

    void onNaviViewShowMode(int showMode);
}
