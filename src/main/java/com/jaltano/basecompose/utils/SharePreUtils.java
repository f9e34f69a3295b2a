package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，使用一个私有文件
 */
public class SharePreUtils {

    private static final String FILE_NAME = "bn_small_sdk";
    /**
     * Null until init runs. putString and getString throw a NullPointerException before that.
     */
    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the value can be read from memory at once.
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Returns "" when the key has not been saved.
     */
    public static String getString(String key) {
        return sharedPreferences.getString(key, "");
    }
}
