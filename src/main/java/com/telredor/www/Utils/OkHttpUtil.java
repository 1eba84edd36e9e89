package com.telredor.www.Utils;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client that every request of the app goes through.
 */
public class OkHttpUtil {

    public static OkHttpClient okHttpClient = new OkHttpClient();
}
