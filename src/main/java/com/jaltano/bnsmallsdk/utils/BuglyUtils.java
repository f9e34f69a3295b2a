/*
 * Sets up Bugly crash reporting once per process and wraps a few of its calls: setting the user
 * id, logging the configured app id and reporting caught exceptions. init builds a UserStrategy
 * from manifest values and BnSmallManager data, registers a crash callback that logs the message,
 * then starts reporting with the id from getBuglyId.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class BuglyUtils {
    /**
     * Set only after initCrashReport returns, so an init that throws can be retried by a later
     * call.
     */
    private static boolean isInit = false;

    public static void init(Context context) {
        SmallLog.show("BuglyUtils", "init bugly");
        if (isInit) {
            return;
        }

        try {
            // bugly 接入 获取内容
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            // This channel is overwritten by the next line, so only the second channel value takes
            // effect. Read from the manifest: BnSmallManager has not read it yet on create.
            strategy.setAppChannel(BnSmallManager.getInstance().getAppId());
            strategy.setAppChannel(ManifestUtils.get("JUNHAI Channel"));
            strategy.setAppVersion(BnSmallManager.getInstance().getSdkVersion());
            strategy.setAppPackageName(context.getPackageName());
            strategy.setEnableUserInfo(true);
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                    SmallLog.show("BuglyUtils", "buglu crash " + errorMessage);
                    // Logs the crash message, then defers to the default callback for the extra
                    // data attached to the report.
                    return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                }
            });

            CrashReport.initCrashReport(context, getBuglyId(), true, strategy);

            isInit = true;
        } catch (Exception ex) {
            SmallLog.show("BuglyUtils", "init bugly error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * 获取bugly 的id
     */
    private static String getBuglyId(){
        String buglyId = "YOUR_BUGLY_APP_ID";
        try {
            // Manifest meta-data is read on each call; an absent key returns the placeholder
            // default, and a missing metaData bundle throws, is caught and also leaves the
            // default.
            if (ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_BUGLY_ID") == null) {
                return buglyId;
            }

            // Concatenating with "" turns any stored type into text; meta-data values that look
            // numeric are stored as numbers, which a string getter would not return.
            buglyId = "" + ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_BUGLY_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buglyId;
    }

    /**
     * 设置bugly 登录标示
     */
    public static void setUid() {
        SmallLog.show("BuglyUtils", "setuid to bugly");
        try {
            String uid = BnSmallManager.getInstance().getUid();
            // Empty or null uids are not sent, so calling this before a uid exists leaves the
            // Bugly user id unchanged.
            if (!TextUtils.isEmpty(uid)) {
                CrashReport.setUserId(uid);
            }
        } catch(Exception ex) {
            SmallLog.show("BuglyUtils", "login bugly error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * 获取BUGLY的appId
     */
    public static void queryId() {
        String buglyId = "";
        try {
            buglyId = CrashReport.getAppID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SmallLog.show("BuglyUtils", "the bugly id is:" + buglyId);
    }

    /**
     * 触发bugly 异常协助定位代码
     */
    public static void crash(Throwable ex) {
        try {
            // Reports a caught throwable without crashing; any failure inside Bugly is swallowed
            // so reporting never throws back to the caller.
            CrashReport.postCatchedException(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
