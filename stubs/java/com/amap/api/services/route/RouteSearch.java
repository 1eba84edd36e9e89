// Stand-in for AMap's search SDK (com.amap.api.services.route.RouteSearch); the online search
// can't be reached here. The app only names the type (an unused field), so it is empty.
package com.amap.api.services.route;

/**
 * Route search; not used by the app.
 */
public class RouteSearch {
}
