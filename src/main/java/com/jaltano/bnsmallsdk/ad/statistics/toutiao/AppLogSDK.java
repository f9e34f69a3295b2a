/*
 * Reads analytics settings from a bundled JSON asset, starts the TeaAgent analytics library with
 * them, then forwards the user id, registration and activity lifecycle events to it. One lazily
 * created singleton holds an isInit flag, and every public method except init returns at once
 * while that flag is false, so init must succeed first. Each library call sits in its own
 * try/catch, so failures are printed and never reach the caller. A forwarded sign-up also writes a
 * small JSON marker file to external storage.
 */
package com.jaltano.bnsmallsdk.ad.statistics.toutiao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.AssetUtils;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;

public class AppLogSDK {


    /**
     * Shared instance built on the first getInstance call; the second null check inside the class
     * lock stops two racing threads from both constructing one.
     */
    private static AppLogSDK instance;
    /**
     * Set only after TeaAgent.init returns without throwing; until then every forwarding method is
     * a no-op.
     */
    private boolean isInit = false;


    public static AppLogSDK getInstance() {
        if (instance == null) {
            synchronized (AppLogSDK.class) {
                if (instance == null) {
                    instance = new AppLogSDK();
                }
            }
        }
        return instance;
    }

    public void init(final Context context) {
        try {
            // If the asset content is empty or null, getConfig yields "" for every key and the
            // guard below returns without initialising.
            String config = AssetUtils.getAssetContent(context, "bnsdk/config/app_log_config.json");

            String appName = getConfig(context, config, "AppName");
            String channel = BnSmallManager.getInstance().getJunhaiChannel();

            String appID = getConfig(context, config,"AppID");
            // aid stays 0 when AppID is absent, which the guard treats as not configured; a
            // non-numeric AppID makes Integer.valueOf throw NumberFormatException, which the outer
            // catch logs.
            int aid = 0;
            if (!TextUtils.isEmpty(appID)) {
                aid = Integer.valueOf(appID);
            }
            SmallLog.show("AppLogSDK","init toutiao data:appName:" + appName + "   channel:" + channel + "    appID" + aid);

            // All three values are required; e.g. appName "x" and channel "y" with AppID "0" give
            // aid 0, so init is skipped and isInit stays false.
            if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(channel) || aid <= 0) {
                return;
            }

            TeaAgent.init(TeaConfigBuilder.create(context)
                    .setAppName(appName)
                    .setChannel(channel)
                    .setAid(aid)
                    .createTeaConfig());
            isInit = true;
        } catch (Exception e) {
            SmallLog.show("AppLogSDK","init advert from toutiao error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setUserID(String openId) {
        if (!isInit) {
            return;
        }
        SmallLog.show("AppLogSDK","setUserID , advert from toutiao, uid: " + openId);
        try {
            TeaAgent.setUserUniqueID(openId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void signUp(String method, boolean success) {
        if (!isInit) {
            return;
        }
        SmallLog.show("AppLogSDK","signUp advert from toutiao, the result type:" + method + "   isSuccess:" + success);
        try {
            EventUtils.setRegister(method, success);
            // Shares the try block with setRegister, so the marker is written only if that call
            // did not throw, and it is written whether success is true or false.
            saveSignUpState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSignUpState() {
        try {
            // The JSON text {"isSignUp":true} goes to a file named toutiaoAd under the SD-card
            // "jaltano" path plus "/Ad"; any exception is logged, not rethrown.
            String adPath = BnFileUtils.getSDCardPath("jaltano") + "/Ad";
            if (!TextUtils.isEmpty(adPath)) {
                JSONObject json = new JSONObject();
                json.put("isSignUp", true);
                BnFileUtils.saveJsonToFile(adPath, "toutiaoAd", json.toString());
            }else{
                SmallLog.show("AppLogSDK","save small signup state to native error, path is null");
            }
        } catch (Exception e) {
            SmallLog.show("AppLogSDK","save small signup state to native error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * onResume and start both forward TeaAgent.onResume, while onPause, stop and exitGame all
     * forward TeaAgent.onPause.
     */
    public void onResume(Activity activity) {
        if (!isInit) {
            return;
        }
        SmallLog.show("AppLogSDK","onResume ");
        try {
            TeaAgent.onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause(Activity activity) {
        if (!isInit) {
            return;
        }
        SmallLog.show("AppLogSDK","onPause ");
        try {
            TeaAgent.onPause(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getConfig(Context context, String config, String key) {
        if (!TextUtils.isEmpty(config)) {
            // Returns "" for an empty config, otherwise whatever JsonUtils gives for the key,
            // which the callers then check with TextUtils.isEmpty.
            return JsonUtils.getJsonDataValue(config, key);
        }
        return "";
    }

    public void stop(Activity activity) {
        if (!isInit) {
            return;
        }
        SmallLog.show("AppLogSDK","stop ");
        try {
            TeaAgent.onPause(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(Activity activity) {
        if (!isInit) {
            return;
        }
        SmallLog.show("AppLogSDK","start( ");
        try {
            TeaAgent.onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login(Activity activity) {
        if (!isInit) {
            return;
        }
        SmallLog.show("AppLogSDK","login ");
        try {
            // Sends a pause and then a resume for the same activity in one call; if onPause
            // throws, onResume is skipped.
            TeaAgent.onPause(activity);
            TeaAgent.onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitGame(Activity activity) {
        if (!isInit) {
            return;
        }
        SmallLog.show("AppLogSDK","exitgamne ");
        try {
            TeaAgent.onPause(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
