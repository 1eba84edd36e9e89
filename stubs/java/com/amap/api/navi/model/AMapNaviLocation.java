// Stand-in for AMap's navigation SDK (com.amap.api.navi.model.AMapNaviLocation); the navigation engine is not
// here. The app names this type only in navigation callbacks that never fire, so it is empty.
package com.amap.api.navi.model;

/**
 * Navigation data type; carries nothing in this stand-in.
 */
public class AMapNaviLocation {
}
