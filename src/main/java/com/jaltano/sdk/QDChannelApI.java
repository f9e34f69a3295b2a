package com.jaltano.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * 渠道SDK接口，由渠道插件 com.jaltano.channel.ChannelSdkManager 提供实现
 */
public interface QDChannelApI {

    void init(QDCallBack qdCallBack);

    /**
     * Each on* method mirrors the Activity callback of the same name and takes the calling
     * activity.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * The version is reported by the implementation.
     */
    String getVersion();
}
