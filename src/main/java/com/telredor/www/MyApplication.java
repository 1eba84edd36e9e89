package com.telredor.www;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.telredor.www.Utils.UIUtils;

/**
 * The app's Application: hands UIUtils the application context and a main-thread handler.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UIUtils.init(this, new Handler(Looper.getMainLooper()));
    }
}
