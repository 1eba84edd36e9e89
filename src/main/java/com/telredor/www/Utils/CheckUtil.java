package com.telredor.www.Utils;

/**
 * String checks: null and "" both count as empty.
 */
public class CheckUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
