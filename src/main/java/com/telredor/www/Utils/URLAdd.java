package com.telredor.www.Utils;

/**
 * The backend's base address (scheme, host and port, no trailing slash). It is read from the
 * system property "baseurl" and can be set directly, e.g. by a test. WXURL is WeChat's web API
 * (system property "wxurl").
 */
public class URLAdd {

    public static String BASEURL = System.getProperty("baseurl", "http://localhost:8090");

    public static String WXURL = System.getProperty("wxurl", "https://api.weixin.qq.com");
}
