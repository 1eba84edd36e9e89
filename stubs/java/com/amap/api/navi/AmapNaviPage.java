// Stand-in for AMap's navigation SDK (com.amap.api.navi.AmapNaviPage); the navigation engine is
// not here. Here: opens the stand-in route page, AmapRouteActivity.
package com.amap.api.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Entry to AMap's ready-made route and navigation pages.
 */
public class AmapNaviPage {

    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    /** Starts AmapRouteActivity; the callback is not called, as nothing is navigated. */
    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        Intent intent = new Intent(context, AmapRouteActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
