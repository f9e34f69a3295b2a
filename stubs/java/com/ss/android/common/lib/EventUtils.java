// Stand-in for ByteDance AppLog's EventUtils: keeps and logs every event reported, so a test can
// see what was sent; nothing leaves the device.
package com.ss.android.common.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventUtils {

    /** Every event reported, oldest first, e.g. "register method=wechat success=true". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void setRegister(String method, boolean isSuccess) {
        String event = "register method=" + method + " success=" + isSuccess;
        EVENTS.add(event);
        Log.i("EventUtils", event);
    }
}
