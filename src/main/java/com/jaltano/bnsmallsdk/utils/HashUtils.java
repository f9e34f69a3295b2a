package com.jaltano.bnsmallsdk.utils;

import java.security.MessageDigest;
import java.util.HashMap;

/**
 * 摘要工具类
 */
public class HashUtils {

    /**
     * md5 of the UTF-8 text as 32 lowercase hex characters; "" on failure (e.g. null text).
     */
    public static String md5(String text) {
        byte[] digest = md516(text);
        if (digest == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff makes negative bytes print as two digits: -1 gives "ff".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * The raw 16-byte md5 digest of the UTF-8 text; null on failure.
     */
    public static byte[] md516(String text) {
        try {
            // Null text throws here and is turned into null.
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean hasKey(HashMap<String, Object> map, String key) {
        // A null map gives false.
        return map != null && map.containsKey(key);
    }
}
