package com.jaltano.bnsmallsdk.ad.statistics;

import android.app.Activity;

/**
 * 需要有头条sdk才有的一些api方法
 */
public interface StaTouTiaoAdSDK {
    /**
     * Called as a pair around the signup check during activation.
     */
    void startActivation(Activity activity);  //激活 start
    void endActivation(Activity activity);  //激活 end
}
