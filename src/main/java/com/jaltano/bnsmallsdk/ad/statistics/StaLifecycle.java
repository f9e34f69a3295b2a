/*
 * Activity lifecycle callbacks forwarded to reporting SDKs; `BnStatisticsAdSDK` acts only on
 * resume and pause.
 */
package com.jaltano.bnsmallsdk.ad.statistics;

import android.app.Activity;

/**
 * 遵循广告sdk生命周期的回调
 */
public interface StaLifecycle {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
