package com.tencent.stat.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the QQ SDK's statistics utils (com.tencent.stat.common.k): app version, event
 * index and the other values events carry.
 */
public class k {

    private static final AtomicInteger index = new AtomicInteger();

    /** The app's version name, or "" when unknown. */
    public static String j(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True when the string is not empty. */
    public static boolean c(String value) {
        return value != null && value.trim().length() > 0;
    }

    /** The next event index of this process. */
    public static Integer s(Context context) {
        return index.incrementAndGet();
    }

    /** 1 when the install is to be flagged on user type 0 events; never here. */
    public static int w(Context context) {
        return 0;
    }

    /** Difference between server and device time in seconds; 0 as no server time is known. */
    public static int a(Context context, boolean refresh) {
        return 0;
    }
}
