/*
 * Eager singleton wrapping `GDTAction`. `init` reads `UserActionSetID` and `AppSecretKey` from the
 * asset `yhsdk/config/gdt_sdk_config.json` and starts GDTAction only when both are non-empty.
 * `onResume` reports a START_APP action, but only after a successful `init`. It adds
 * `length_of_stay` 1 when the first-entry time from BnSmallManager is judged to be yesterday.
 * Every failure is caught and printed, and leaves the object uninitialized, with no error raised
 * to callers.
 */
package com.jaltano.bnsmallsdk.ad.statistics.gdt;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.qq.gdt.action.GDTAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class GdtLogSDK {
    private static final GdtLogSDK instance = new GdtLogSDK();

    private Context context;
    /**
     * Set to true only after `GDTAction.init` returns without throwing. It is never reset, and it
     * gates `onResume`.
     */
    private boolean isInit = false;

    public static GdtLogSDK getInstance() {
        return instance;
    }

    /**
     * The asset is read and parsed once per key, so twice per call. A missing asset, bad JSON or
     * an absent key gives "" and returns early with `isInit` still false.
     */
    public void init(Context context) {
        try {
            String userActionSetId = getConfig(context, "UserActionSetID");
            String appSecretKey = getConfig(context, "AppSecretKey");
            Log.v("BN_DEBUG", "[GdtLogSDK] GdtLogSDK UserActionSetID : " + userActionSetId);
            if (TextUtils.isEmpty(userActionSetId) || TextUtils.isEmpty(appSecretKey)) {
                return;
            }
            GDTAction.init(context, userActionSetId, appSecretKey);
            this.context = context;
            this.isInit = true;
            Log.v("BN_DEBUG", "[GdtLogSDK] GdtLogSDK Init Success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广点通：游戏界面显示启动
     */
    public void onResume(final Activity activity) {
        if (isInit) {
            try {
                //判断首次进入游戏是否在昨天（次日留存）
                boolean isSecondDay = TimeUtil.isYesterday(BnSmallManager.getInstance().getFirstTime(), true);
                if (!isSecondDay) {
                    GDTAction.logAction("START_APP");
                    SmallLog.show("GdtLogSDK", "GdtLogSDK onResume START_APP Success");
                } else {
                    JSONObject object = new JSONObject();
                    object.put("length_of_stay", 1);
                    GDTAction.logAction("START_APP", object);
                    SmallLog.show("GdtLogSDK", "GdtLogSDK onResume START_APP SecondDay Success");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getConfig(Context context, String key) {
        return getJsonDataValue(getJson(context, "yhsdk/config/gdt_sdk_config.json"), key);
    }

    /**
     * Returns "" for invalid JSON (including the "" returned when the asset could not be read) or
     * for an absent key. `optString` turns a non-string value into its text, so 123 becomes "123".
     */
    private static String getJsonDataValue(String data, String key) {
        String value = "";
        try {
            JSONObject object = new JSONObject(data);
            if (object.has(key)) {
                value = object.optString(key, "");
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Joins lines without separators and trims the ends. JSON parses the same either way, because
     * raw newlines can only fall between tokens. The reader is closed by try-with-resources, and
     * any IOException, such as a missing asset, returns "".
     */
    private String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            stringBuilder.delete(0, stringBuilder.length());
            return "";
        }
        return stringBuilder.toString().trim();
    }
}
