package com.tencent.mid.util;

/**
 * Stand-in for the QQ SDK's mid Util: checks a device mid.
 */
public class Util {

    /** A mid is valid when it is set and not the placeholder "0". */
    public static boolean isMidValid(String mid) {
        return mid != null && mid.trim().length() > 0 && !"0".equals(mid);
    }
}
