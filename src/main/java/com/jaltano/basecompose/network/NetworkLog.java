/*
 * Verbose logging under one "Network" tag, with the caller's tag in brackets.
 */
package com.jaltano.basecompose.network;

import android.util.Log;

public class NetworkLog {

    public static void v(String tag, String msg) {
        Log.v("Network", "[" + tag + "] " + msg);
    }

}
