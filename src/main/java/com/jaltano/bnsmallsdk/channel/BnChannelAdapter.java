/*
 * Implements QDChannelApI as a pass-through to the channel SDK that BnChannelSdkManager loaded by
 * reflection. Every method first checks BnChannelSdkManager.isChannel(). When a channel is
 * present, the call is forwarded with its arguments unchanged. Otherwise lifecycle and result
 * hooks return silently, init reports Constant.Channel.NO_CHANNEL, and getVersion returns null.
 * BnChannelSdkManager.init therefore has to run before these methods for any forwarding to happen.
 */
package com.jaltano.bnsmallsdk.channel;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.sdk.QDCallBack;
import com.jaltano.sdk.QDChannelApI;

import org.json.JSONObject;

/**
 * @desc 渠道SDK适配
 */
public class BnChannelAdapter implements QDChannelApI {

    /**
     * Last code delivered by the channel init callback; it stays 0 until that callback fires.
     */
    private int initResult;// sdk初始化结果
    private static volatile BnChannelAdapter bnChannelAdapter;

    /**
     * Double-checked locking on a volatile field, so one adapter serves the whole process.
     */
    public static BnChannelAdapter getInstance() {
        if (bnChannelAdapter == null) {
            synchronized (BnChannelAdapter.class) {
                if (bnChannelAdapter == null) {
                    bnChannelAdapter = new BnChannelAdapter();
                }
            }
        }
        return bnChannelAdapter;
    }

    @Override
    public void init(final QDCallBack qdCallBack) {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            // Wraps the caller's callback so the code can be logged and stored before it is handed
            // back with the same JSON object.
            BnChannelSdkManager.getInstance().getQdChannelApI().init(new QDCallBack() {
                @Override
                public void cannelResult(int code, JSONObject jsonObject) {
                    SmallLog.show("BnChannelAdapter", "channel init result: "+code);
                    if (jsonObject != null) {// 这里仅作为打印调试
                        SmallLog.show("BnChannelAdapter", "channel init result data: "+jsonObject.toString());
                    }
                    // 记录错误码
                    initResult = code;
                    // 返回内容(原样返回)
                    qdCallBack.cannelResult(code, jsonObject);
                }
            });
        } else {
            // With no channel the callback fires synchronously, with NO_CHANNEL and a null JSON
            // object.
            qdCallBack.cannelResult(Constant.Channel.NO_CHANNEL, null);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // This and each hook below follow one pattern: forward the same activity and arguments
        // when a channel is loaded, otherwise do nothing.
        if (BnChannelSdkManager.getInstance().isChannel()) {
            BnChannelSdkManager.getInstance().getQdChannelApI().onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            BnChannelSdkManager.getInstance().getQdChannelApI().onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            BnChannelSdkManager.getInstance().getQdChannelApI().onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            BnChannelSdkManager.getInstance().getQdChannelApI().onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            BnChannelSdkManager.getInstance().getQdChannelApI().onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            BnChannelSdkManager.getInstance().getQdChannelApI().onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            BnChannelSdkManager.getInstance().getQdChannelApI().onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            BnChannelSdkManager.getInstance().getQdChannelApI().onNewIntent(activity, intent);
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            BnChannelSdkManager.getInstance().getQdChannelApI().onWindowFocusChanged(activity, hasFocus);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            // Request and result codes reach the channel SDK exactly as the activity received
            // them.
            BnChannelSdkManager.getInstance().getQdChannelApI().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            BnChannelSdkManager.getInstance().getQdChannelApI().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public String getVersion() {
        if (BnChannelSdkManager.getInstance().isChannel()) {
            // Callers get null when no channel is loaded, so they must handle a missing version.
            return BnChannelSdkManager.getInstance().getQdChannelApI().getVersion();
        }
        return null;
    }
}
