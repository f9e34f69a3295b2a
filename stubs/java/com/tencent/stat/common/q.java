package com.tencent.stat.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's JSON helper (com.tencent.stat.common.q).
 */
public class q {

    /** Puts the value only when it is not empty. */
    public static void a(JSONObject json, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            json.put(key, value);
        }
    }
}
