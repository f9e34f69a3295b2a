/*
 * Static helpers for the SDK. They check whether the app's process is in the foreground, read a
 * boolean feature switch through ManifestUtils with a default, and find the root content view of
 * the activity held by BnSmallManager. These three catch their own exceptions and fall back to
 * false, the computed value or null instead of throwing.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.List;

public class SdkUtils {

    /**
     * 当前应用是否在前台
     */
    public static boolean isAppOnForeground(Activity activity) {
        try {
            ActivityManager activityManager = (ActivityManager) activity.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = activity.getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
            if(activityManager != null)
                appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null)
                return false;
            // True only if some running process is named exactly the package name and has
            // foreground importance. A missing service, a null list or any exception gives false.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean functionSwitch(String name, boolean defaultResult) {
        boolean result = defaultResult;
        try {
            String mResult = ManifestUtils.get(name);
            SmallLog.show("SdkUtils", "get manifest result " + mResult);
            // An empty or missing value keeps the default. Otherwise Boolean.valueOf is true only
            // for the word true in any letter case, so a value such as yes or 1 gives false.
            if(!TextUtils.isEmpty(mResult)) {
                result = Boolean.valueOf(mResult);
            }
        } catch (Exception e) {
            SmallLog.show("SdkUtils", "function swich  error " + e.getMessage());
            e.printStackTrace();
            // A failed lookup gives false even when the default was true.
            result = false;
        }
        SmallLog.show("SdkUtils", "function swich " + name + " result " + result);
        return result;
    }

    /**
     * 获取顶层ContentView
     * @return
     */
    public static ViewGroup getMainContentView() {
        ViewGroup contentView = null;
        try {
            // Needs the manager's context to be an Activity. Otherwise the cast throws and is
            // logged, and the fallback below is tried, which casts the same way.
            contentView = (ViewGroup) ((Activity) BnSmallManager.getInstance().getContext())
                    .findViewById(android.R.id.content);
        } catch (Exception e) {
            SmallLog.show("SdkUtils", "get content view get android.R.id.content error " + e.getMessage());
            e.printStackTrace();
        }

        if(contentView == null) {
            try {
                ViewGroup decorView = (ViewGroup) ((Activity) BnSmallManager.getInstance().getContext()).getWindow().getDecorView();
                // The fallback walks the decor view's first child. With two children the content
                // is at index 0; with three, where an action bar is present, it is at index 1. Any
                // other count, or a child that is not a ViewGroup, leaves null.
                if(decorView != null && decorView.getChildCount() > 0) {
                    ViewGroup linearLayout = (ViewGroup) decorView.getChildAt(0);
                    if(linearLayout != null) {
                        if(linearLayout.getChildCount() == 2) {//没有ActionBar
                            contentView = (ViewGroup) linearLayout.getChildAt(0);
                        } else if(linearLayout.getChildCount() == 3) {//有ActionBar的
                            contentView = (ViewGroup) linearLayout.getChildAt(1);
                        }
                    }
                }
            } catch (Exception e) {
                SmallLog.show("SdkUtils", "get content view get DecorView error " + e.getMessage());
                e.printStackTrace();
            }
        }

        // May be null, so callers must check.
        return contentView;
    }
    
    /**
     * @return 总开关
     */
    public static boolean getAllSwitch() {
        // Always true; no setting is read.
        return true;
    }
}
