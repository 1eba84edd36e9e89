package com.telredor.www.Utils;

/**
 * The backend's base address (scheme, host and port, no trailing slash). It is read from the
 * system property "baseurl" and can be set directly, e.g. by a test.
 */
public class URLAdd {

    public static String BASEURL = System.getProperty("baseurl", "http://localhost:8090");
}
