/*
 * Writes SDK log lines at verbose level under one fixed tag, prefixing each message with its own
 * tag in brackets.
 */
package com.jaltano.bnsmallsdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

public class SmallLog {

    public static final String LogTag = "BN_SMALL";

    private static void showLog(String msg) {
        Log.v(LogTag, msg);
    }

    public static void show(String tag,String msg) {
        showLog("[" + tag + "] " + msg);
    }

    public static void show(int level, String tag,String msg) {
        try {
            String levelStr = BnSmallManager.getInstance().getLogLevel();
            if (!TextUtils.isEmpty(levelStr)) {
                // Logs only when level is below the configured number, e.g. a setting of 3 lets
                // levels 0 to 2 through. An empty or non-numeric setting logs nothing.
                if (level < Integer.parseInt(levelStr)) {
                    show(tag,msg);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
