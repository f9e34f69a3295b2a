package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取 AndroidManifest 中的 meta-data
 */
public class ManifestUtils {

    /**
     * Stays null when init was not called or failed. get then returns "".
     */
    private static ApplicationInfo applicationInfo;

    /**
     * Caches the app's ApplicationInfo with its meta-data; call once from Application.onCreate.
     */
    public static void init(Context context) {
        try {
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            // A failure is only logged, and the cached info stays as it was.
            e.printStackTrace();
        }
    }

    public static ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    /**
     * aapt stores values such as "true" or numbers typed, so the value is read as an Object and
     * turned into text. Returns "" when the key is absent.
     */
    public static String get(String key) {
        if (applicationInfo == null || applicationInfo.metaData == null) {
            return "";
        }
        Object value = applicationInfo.metaData.get(key);
        // Example: meta-data 10001, stored as an Integer, comes back as "10001".
        return value == null ? "" : String.valueOf(value);
    }
}
