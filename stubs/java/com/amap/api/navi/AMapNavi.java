// Stand-in for AMap's navigation SDK (com.amap.api.navi.AMapNavi); the navigation engine is not
// here. Here: a single instance that keeps the listeners it is given; no events are ever sent.
package com.amap.api.navi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation engine; it never starts, so its listeners hear nothing.
 */
public class AMapNavi {

    private static AMapNavi sInstance;

    private final List<AMapNaviListener> mListeners = new ArrayList<>();

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AMapNavi();
        }
        return sInstance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        mListeners.remove(listener);
    }
}
