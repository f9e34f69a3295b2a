/*
 * Finds an optional channel SDK at runtime. init loads com.jaltano.channel.ChannelSdkManager and
 * calls its static getChannelApI. On success it keeps the returned QDChannelApI and marks the
 * channel as present. If the class is absent or the call fails, the error is logged and isChannel
 * stays false, so BnChannelAdapter behaves as if there were no channel.
 */
package com.jaltano.bnsmallsdk.channel;

import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.sdk.QDChannelApI;

import java.lang.reflect.Method;

/**
 * @desc 渠道SDK管理
 */
public class BnChannelSdkManager {

    /**
     * Set to 1 once a non-null channel API is obtained; isChannel tests for exactly 1.
     */
    private int hasChannel = 0;
    private String channelVersion = "1.0.0.0";
    private String channelName;
    private QDChannelApI qdChannelApI;
    private static BnChannelSdkManager bnChannelSdkManager;

    public static BnChannelSdkManager getInstance() {
        if (bnChannelSdkManager == null) {
            synchronized (BnChannelSdkManager.class) {
                if (bnChannelSdkManager == null) {
                    bnChannelSdkManager = new BnChannelSdkManager();
                }
            }
        }
        return bnChannelSdkManager;
    }

    /**
     * Skipped once qdChannelApI is set, so a successful lookup happens only once, while a failed
     * or null lookup is retried on the next call.
     */
    public synchronized void init()  {
        if (qdChannelApI == null) {
            try {
                Class mChannelClass = Class.forName("com.jaltano.channel.ChannelSdkManager");
                Method getChannelApI = mChannelClass.getMethod("getChannelApI");
                // invoke(null) because getChannelApI is static; a null return leaves hasChannel at
                // 0.
                qdChannelApI = (QDChannelApI) getChannelApI.invoke(null);

                if (qdChannelApI != null) {
                    SmallLog.show("BnChannelSdkManager", "get channelAPI success");
                    hasChannel = 1;
                }
            } catch (Exception e) {
                SmallLog.show("BnChannelSdkManager", "get channelAPI error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public QDChannelApI getQdChannelApI() {
        return qdChannelApI;
    }

    public boolean isChannel() {
        return hasChannel == 1;
    }
}
