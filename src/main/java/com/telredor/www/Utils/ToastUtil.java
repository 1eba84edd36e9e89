package com.telredor.www.Utils;

import android.widget.Toast;

/**
 * Shows short toasts through the Application context. Call it on the main thread.
 */
public class ToastUtil {

    public static void ShortToast(String msg) {
        Toast.makeText(UIUtils.getContext(), msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }
}
