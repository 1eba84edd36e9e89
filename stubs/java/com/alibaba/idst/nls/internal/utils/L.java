// Stand-in for the log helper of Alibaba's NLS speech SDK (com.alibaba.idst.nls.internal.utils.L),
// which is not served. Here: L.i writes to android.util.Log.
package com.alibaba.idst.nls.internal.utils;

import android.util.Log;

/**
 * Logs at info level under the tag "NLS".
 */
public class L {

    public static void i(String msg) {
        Log.i("NLS", msg);
    }
}
