// Stand-in for GDT's user action SDK (GDTAction): keeps and logs the init values and every action
// reported, so a test can see what was sent; nothing leaves the device.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {

    private static final String TAG = "GDTAction";

    /** The values of the last init, null before it. */
    public static volatile String userActionSetId;
    public static volatile String appSecretKey;

    /** Every action reported, oldest first: the action type, then " " and its params if given. */
    public static final List<String> ACTIONS = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        GDTAction.userActionSetId = userActionSetId;
        GDTAction.appSecretKey = appSecretKey;
        Log.i(TAG, "init userActionSetId=" + userActionSetId);
    }

    public static void logAction(String actionType) {
        ACTIONS.add(actionType);
        Log.i(TAG, "logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        ACTIONS.add(actionType + " " + actionParam);
        Log.i(TAG, "logAction " + actionType + " " + actionParam);
    }
}
