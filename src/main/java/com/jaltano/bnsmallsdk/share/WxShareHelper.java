/*
 * A lazily created singleton holds a process-wide flag telling whether a WeChat share has been
 * launched. ToWx sets it when WxManager sends a request, sendMessage clears it, and getIsToWx
 * reads it, each under the instance lock.
 */
package com.jaltano.bnsmallsdk.share;

/**
 * 微信拉起状态管理类
 */
public class WxShareHelper {

    private volatile static boolean isToWx;

    private static WxShareHelper wxShareHelper;

    public static WxShareHelper getInstance() {
        if (wxShareHelper == null) {
            synchronized (WxShareHelper.class) {
                if (wxShareHelper == null) {
                    wxShareHelper = new WxShareHelper();
                }
            }
        }
        return wxShareHelper;
    }

    public synchronized void ToWx() {
        isToWx = true;
    }

    public synchronized void sendMessage() {
        isToWx = false;
    }

    public synchronized boolean getIsToWx() {
        return isToWx;
    }

}
