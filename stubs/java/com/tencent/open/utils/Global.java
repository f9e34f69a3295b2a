package com.tencent.open.utils;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the QQ SDK's Global: holds the application context set by Tencent.createInstance.
 */
public class Global {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The host package name, or null before a context is set.
     */
    public static String getPackageName() {
        return context == null ? null : context.getPackageName();
    }

    /**
     * The app's private files directory, or null before a context is set.
     */
    public static File getFilesDir() {
        return context == null ? null : context.getFilesDir();
    }
}
