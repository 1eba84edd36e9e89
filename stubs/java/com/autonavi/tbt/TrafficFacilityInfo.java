// Stand-in for the old AMap navigation SDK's com.autonavi.tbt.TrafficFacilityInfo; the navigation
// engine is not here. The app names this type only in a callback that never fires, so it is empty.
package com.autonavi.tbt;

/**
 * Traffic facility data; carries nothing in this stand-in.
 */
public class TrafficFacilityInfo {
}
