// Stand-in for RxTool 2.x (com.vondear.rxtool.RxTool), which is not served. Here: init only keeps
// the application context.
package com.vondear.rxtool;

import android.content.Context;

/**
 * Library set-up; keeps the application context.
 */
public class RxTool {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
