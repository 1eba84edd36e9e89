// Stand-in for the Baidu OCR UI module (com.baidu.ocr.ui.camera.CameraNativeHelper); its native
// quality-control library is not here. Here: init does nothing and reports no error.
package com.baidu.ocr.ui.camera;

import android.content.Context;

/**
 * Set-up of the camera's native quality control; nothing to set up in this stand-in.
 */
public class CameraNativeHelper {

    public static void init(Context context, String license, CameraNativeInitCallback callback) {
    }

    /** Told when the native set-up fails. */
    public interface CameraNativeInitCallback {

        void onError(int errorCode, Throwable e);
    }
}
