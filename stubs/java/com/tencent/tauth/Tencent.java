package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's Tencent: shareToQQ / shareToQzone start the QQ app for a result with the
 * share Bundle as extras, and onActivityResultData turns that result into IUiListener calls.
 * The QQ side answers with RESULT_OK (shared), RESULT_CANCELED (cancelled) or an error carried in
 * the extras {@link #KEY_ERROR_CODE} / {@link #KEY_ERROR_MSG}.
 */
public class Tencent {

    /** Package of the QQ app the share intent goes to. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** Request codes of a QQ share and a QZone share. */
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    /** Extras: the app id on the request; an error (int code, String message) on the result. */
    public static final String KEY_APP_ID = "appid";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MSG = "error_msg";

    private static IUiListener pendingListener;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Global.setContext(context);
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        pendingListener = listener;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.putExtra(KEY_APP_ID, appId);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            pendingListener = null;
            if (listener != null) {
                listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
            }
        }
    }

    /**
     * Delivers the QQ app's result of a 10103 / 10104 request to the listener (the one given to the
     * share call when null). Returns false for any other request code.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) {
            listener = pendingListener;
        }
        pendingListener = null;
        if (listener == null) {
            return true;
        }
        if (data != null && data.hasExtra(KEY_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -1),
                    data.getStringExtra(KEY_ERROR_MSG), null));
        } else if (resultCode == Activity.RESULT_OK) {
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
            } catch (JSONException ignored) {
            }
            listener.onComplete(response);
        } else {
            listener.onCancel();
        }
        return true;
    }
}
