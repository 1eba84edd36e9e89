// Stand-in for RxTool 2.x (com.vondear.rxtool.RxSPTool), which is not served. Here: stores a
// string in the app's SharedPreferences.
package com.vondear.rxtool;

import android.content.Context;

/**
 * Saves strings in the SharedPreferences file "rxtool".
 */
public class RxSPTool {

    public static void putContent(Context context, String key, String value) {
        context.getSharedPreferences("rxtool", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
