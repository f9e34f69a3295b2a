package com.tencent.open.a;

import android.util.Log;

/**
 * Stand-in for the QQ SDK's logcat sink (com.tencent.open.a.e): every entry of the logger f goes
 * to the Android log.
 */
public class e {

    public static final e a = new e();

    /** Writes one entry; levels 1/2/4/8/16/32 map to verbose/debug/info/warn/error/assert. */
    public void b(int level, Thread thread, long time, String tag, String message, Throwable throwable) {
        int priority;
        switch (level) {
            case 1:
                priority = Log.VERBOSE;
                break;
            case 2:
                priority = Log.DEBUG;
                break;
            case 4:
                priority = Log.INFO;
                break;
            case 8:
                priority = Log.WARN;
                break;
            case 16:
                priority = Log.ERROR;
                break;
            default:
                priority = Log.ASSERT;
                break;
        }
        String text = message;
        if (throwable != null) {
            text = message + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, text == null ? "" : text);
    }
}
