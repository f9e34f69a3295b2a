package com.tencent.stat;

import android.content.Context;

/**
 * Stand-in for the QQ SDK's StatConfig: the statistics settings read by events (none are set in
 * this project, so all are null).
 */
public class StatConfig {

    private static String installChannel;
    private static String appKey;
    private static String customUserId;
    private static String localMid;

    public static String getInstallChannel(Context context) {
        return installChannel;
    }

    public static String getAppKey(Context context) {
        return appKey;
    }

    public static String getCustomUserId(Context context) {
        return customUserId;
    }

    /** The mid stored on the device, without asking a server; null when there is none. */
    public static String getLocalMidOnly(Context context) {
        return localMid;
    }
}
