// Stand-in for ByteDance AppLog's TeaAgent: keeps and logs the config, the user id and the
// session calls it is given, so a test can see them; nothing leaves the device.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {

    private static final String TAG = "TeaAgent";

    /** The config of the last init, null before it. */
    public static volatile TeaConfig config;
    /** The id of the last setUserUniqueID. */
    public static volatile String userUniqueId;
    /** How often onResume and onPause were called. */
    public static volatile int resumeCount;
    public static volatile int pauseCount;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        Log.i(TAG, "init appName=" + teaConfig.getAppName() + " channel=" + teaConfig.getChannel()
                + " aid=" + teaConfig.getAid());
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        Log.i(TAG, "setUserUniqueID " + id);
    }

    public static synchronized void onResume(Context context) {
        resumeCount++;
        Log.i(TAG, "onResume " + context);
    }

    public static synchronized void onPause(Context context) {
        pauseCount++;
        Log.i(TAG, "onPause " + context);
    }
}
