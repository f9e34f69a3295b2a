/*
 * Static start-up and update-prompt helpers. AppCreate sets up channel info and the ad SDK.
 * sdkCreate initialises the toast, device-info, preference and Bugly utilities, then checks for a
 * first launch. update shows the update dialog.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Context;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.small.download.OnUpdateListener;
import com.jaltano.bnsmallsdk.utils.BuglyUtils;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.widget.OnDismissListener;
import com.jaltano.bnsmallsdk.widget.UpdateDialogFragment;

public class BnSdkManager {

    public static void AppCreate(Context context) {
        SmallLog.show("BnSdkManager", "app create");
        //初始化渠道信息
        ManifestUtils.init(context);
        //广告sdk初始化
        BnStatisticsAdSDK.getInstance().create(context);
    }

    public static void sdkCreate(Context context) {
        SmallLog.show("BnSdkManager", "sdk create");
        //toast初始化
        ToastUtils.init(context.getApplicationContext());
        //设备信息初始化
        DeviceInfoManager.init(context);
        //shareperference初始化
        SharePreUtils.init(context.getApplicationContext());
        //bugly初始化
        BuglyUtils.init(context.getApplicationContext());
        //判断是否是第一次启动
        BnSmallManager.getInstance().getFirstTime();
    }

    /**
     * The listener is called once the dialog is dismissed, or straight away when the dialog cannot
     * be shown: no context, a context that is not an Activity (the cast throws), or any other
     * exception. A null listener makes the call do nothing.
     */
    public static void update(String updateType, String msg, String link, OnUpdateListener onUpdateListener) {
        SmallLog.show("BnSdkManager", "sdk update");
        if (onUpdateListener == null) {
            return;
        }
        try {
            UpdateDialogFragment updateDialog = UpdateDialogFragment.newInstance();
            if (!updateDialog.isAdded()) {
                updateDialog.setData(updateType, msg, link);
                updateDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void dismiss() {
                        onUpdateListener.result();
                    }
                });
                if (BnSmallManager.getInstance().getContext() != null) {
                    // Returning here leaves the callback to the dismiss listener, so it does not
                    // also fire at the end of the method.
                    updateDialog.show(((Activity) BnSmallManager.getInstance().getContext()).getFragmentManager(), "update");
                    return;
                }
                SmallLog.show("BnSmallController", "show update dialog error, context is null");

            }
        } catch (Exception e) {
            SmallLog.show("BnSdkManager", "sdk update , open update dialog error " + e.getMessage());
            e.printStackTrace();
        }
        onUpdateListener.result();
    }
}
