/*
 * Fetches the share content for one request type and reports it through ShareCallBack. It first
 * reads the uid and app id from BnSmallManager and fails at once with code -1 and a localized
 * message if either is empty. Otherwise it builds device and version parameters, signs them and
 * issues a GET. Server successes pass the server's code and message through, while request errors
 * report code 0.
 */
package com.jaltano.bnsmallsdk.share;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;

public class BnShareModel extends BaseModel {

    /**
     * BnShareSdk treats resultCode 1 as success; -1 marks a missing uid or app id, and 0 marks a
     * failed request.
     */
    public interface ShareCallBack{
        void result(int resultCode, String msg, BnShareInfoEntity entity);
    }

    public void getShareInfo(int type,final ShareCallBack shareCallBack) {
        SmallLog.show("BnShareModel", "request share data");
        final String uid= BnSmallManager.getInstance().getUid();
        final Context context=BnSmallManager.getInstance().getContext();
        // No request is made without a uid; the callback receives -1 and a null entity.
        if(TextUtils.isEmpty(uid)){
            SmallLog.show("BnShareModel", "the uid is " + uid);
            shareCallBack.result(-1,context.getResources().getString(UIManager.getString(context,BnR.string.bn_tips_cannot_get_uid)),null);
            return;
        }
        final String appId=BnSmallManager.getInstance().getAppId();
        if(TextUtils.isEmpty(appId)){
            SmallLog.show("BnShareModel", "the appId is " + appId);
            shareCallBack.result(-1,context.getResources().getString(UIManager.getString(context,BnR.string.bn_tips_cannot_get_appid)),null);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("app_id", appId);
        params.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        params.put("os", DeviceInfoManager.getInstance().getOS());
        params.put("osv", Build.VERSION.RELEASE);
        params.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
        params.put("gv", BnSmallManager.getInstance().getGameVersion());
        params.put("dn", DeviceInfoManager.getInstance().getDeviceName());
        // The type here is the already mapped request type, which is 2 or 3 when called from
        // BnShareSdk.share.
        params.put("type", type);
        params.put("time", TimeUtil.unixTimeString());
        // The signature covers every parameter put so far and is computed before sign itself is
        // added, so any parameter added later is left out of it.
        String sign = getSign(params);
        params.put("sign", sign);
        new BnHttpHelper.Builder().setRequestTime(2, true)
                .setTime(10).build()
                .doGet("https://share.example/light-game-api/share/info", params, new BnHttpCallBack<BnShareInfoEntity>() {
                    @Override
                    public void onSuccess(BnShareInfoEntity data, int code, String msg) {
                        if (shareCallBack != null) {
                            shareCallBack.result(code, msg, data);
                        }
                    }

                    @Override
                    public void onError(BnShareInfoEntity data, int code, String msg) {
                        super.onError(data, code, msg);
                        if (shareCallBack != null) {
                            // getHttpErrorMsg folds the HTTP code into the message, and the result
                            // code is forced to 0, so this path never yields 1.
                            shareCallBack.result(0, getHttpErrorMsg(code, msg), data);
                        }
                    }
                });

    }

}
