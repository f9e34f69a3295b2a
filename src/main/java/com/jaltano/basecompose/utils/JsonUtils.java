package com.jaltano.basecompose.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * json 工具类
 */
public class JsonUtils {

    /**
     * Serialises by field name with Gson.
     */
    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * Returns "" when the key is absent or the data cannot be parsed.
     */
    public static String getJsonDataValue(String data, String key) {
        try {
            // Null or non-object data throws here and ends in "".
            JSONObject object = new JSONObject(data);
            if (object.has(key)) {
                // A nested object or array comes back as its JSON text.
                return object.optString(key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
