// Stand-in for the CSJ ad SDK's TTAdSdk: keeps the config given to init; the ad manager serves
// ads only once init has had an app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static volatile TTAdConfig config;

    public static void init(Context context, TTAdConfig ttAdConfig) {
        config = ttAdConfig;
        Log.i("TTAdSdk", "init appId=" + ttAdConfig.getAppId() + " appName=" + ttAdConfig.getAppName()
                + " debug=" + ttAdConfig.isDebug());
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    /** The config of the last init, or null before it. */
    static TTAdConfig getConfig() {
        return config;
    }
}
