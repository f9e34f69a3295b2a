/*
 * Builds signed HTTP requests for initialization, ad data, saving and loading a server archive,
 * and server time, then reports each outcome through a callback interface specific to that method.
 * Each method reads identity values such as uid and appId from the BnSmallManager singleton. When
 * one is empty, the method stops early with CODE_ERROR and a message taken from a string resource.
 * Otherwise it fills a parameter map, stamps it with a unix time, and adds a sign computed by the
 * inherited getSign. A fresh BnHttpHelper then sends the map, and its BnHttpCallBack is typed with
 * the entity the response is parsed into. Most failure paths report CODE_ERROR with text from
 * getHttpErrorMsg, while showAd passes the code through as it arrives.
 */
package com.jaltano.bnsmallsdk.small;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no instance state besides TAG. Every call reads fresh values from BnSmallManager, so one
 * instance can serve repeated requests.
 */
public class MainModel extends BaseModel {

    private static final String TAG = "MainModel";

    /**
     * Checks uid, appId and channel in that order and returns on the first empty one, so later
     * values are never read. For example, uid "u1" with an empty appId reports the appid message
     * and never asks for the channel. After an HTTP success the caller always gets CODE_SUCCESS
     * whatever the server code was, unlike the save, load and time calls, which test code == 1.
     */
    public void init(InitCallBack initCallBack) {
        Context context = BnSmallManager.getInstance().getContext();
        SmallLog.show(TAG, "start to get init data");
        String uid = BnSmallManager.getInstance().getUid();
        SmallLog.show(TAG, "the uid is " + uid);
        if (TextUtils.isEmpty(uid)) {
            // A validation failure is reported directly inside this call, before any request
            // starts. The text comes from a string resource resolved through UIManager and the
            // context's resources.
            initCallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_get_uid)),null);
            return;
        }

        String appId = BnSmallManager.getInstance().getAppId();
        SmallLog.show(TAG, "the appId is " + appId);
        if (TextUtils.isEmpty(appId)) {
            initCallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_get_appid)),null);
            return;
        }

        String junhaiChannel = BnSmallManager.getInstance().getJunhaiChannel();
        SmallLog.show(TAG, "the junhaiChannel is " + junhaiChannel);
        if (TextUtils.isEmpty(junhaiChannel)) {
            initCallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_get_channel)),null);
            return;
        }

        // Created as a HashMap, which is what lets the cast to HashMap for doPost succeed. Built
        // as another Map type, that cast would throw ClassCastException.
        Map<String, Object> params = new HashMap<>();
        params.put(Constant.UID, uid);
        params.put(Constant.APP_ID, appId);
        params.put(Constant.OS, DeviceInfoManager.getInstance().getOS());
        params.put(Constant.IMEI, DeviceInfoManager.getInstance().getIMEI());
        params.put(Constant.DEVICE_ID, DeviceInfoManager.getInstance().getDeviceUUID());
        params.put(Constant.GV, BnSmallManager.getInstance().getGameVersion());
        params.put(Constant.DN, DeviceInfoManager.getInstance().getDeviceName());
        params.put(Constant.CHANNEL, junhaiChannel);
        params.put(Constant.TIME, TimeUtil.unixTimeString());
        params.put(Constant.OSV, Build.VERSION.RELEASE);
        params.put(Constant.SKDV, BnSmallManager.getInstance().getSdkVersion());
        // SIGN must be put last, because getSign receives the map as it stands. Any entry added
        // afterwards would be sent without having been part of what getSign saw.
        params.put(Constant.SIGN, getSign(params));

        // Each call builds a new BnHttpHelper with setRequestTime(2, true) and setTime(10L). The
        // save and load calls use setTime(30L) instead, and getServiceTime leaves out
        // setRequestTime.
        new BnHttpHelper.Builder().setRequestTime(2, true).setTime(10L).build().doPost(Constant.URL_INIT, (HashMap<String, Object>) params, new BnHttpCallBack<InitEntity>() {
            @Override
            public void onSuccess(InitEntity entity, int code, String msg) {
                SmallLog.show(TAG, "request init result success " + code);
                if (initCallBack != null) {
                    initCallBack.result(Constant.CODE_SUCCESS, msg, entity);
                }
            }

            @Override
            public void onError(InitEntity entity, int code, String msg) {
                super.onError(entity, code, msg);
                SmallLog.show(TAG, "request init result error " + code);
                if (initCallBack != null) {
                    // Failure always reaches the caller as CODE_ERROR, with text built by
                    // getHttpErrorMsg from the HTTP code and message. The entity is forwarded as
                    // received.
                    initCallBack.result(Constant.CODE_ERROR, BaseModel.getHttpErrorMsg(code, msg), entity);
                }
            }
        });
    }

    public interface InitCallBack {
        /**
         * @param code Constant.CODE_SUCCESS 或者 Constant.CODE_ERROR
         * @param msg  服务返回的或者自定义的错误信息
         */
        void result(int code, String msg, InitEntity data);
    }


    /**
     * Validates uid, then appId, then adposId, so an empty adposId is only reported once both
     * identity values exist. Compared with init, the request leaves out IMEI and channel and adds
     * ADPOS_ID.
     */
    public void showAd(String adposId,ShowAdCallBack showAdCallBack){
        Context context = BnSmallManager.getInstance().getContext();
        SmallLog.show(TAG, "get show AD data start");
        String uid = BnSmallManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            SmallLog.show(TAG, "the uid is " + uid);
            showAdCallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_get_uid)),null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            SmallLog.show(TAG, "the appId is " + appId);
            showAdCallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_get_appid)),null);
            return;
        }
        if (TextUtils.isEmpty(adposId)) {
            SmallLog.show(TAG, "the adpos_id is " + adposId);
            showAdCallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_adid_cannot_null)),null);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put(Constant.UID, uid);//账号
        params.put(Constant.APP_ID, appId);// 游戏的appid
        params.put(Constant.DEVICE_ID, DeviceInfoManager.getInstance().getDeviceUUID());//设备ID
        params.put(Constant.OS, DeviceInfoManager.getInstance().getOS());//操作系统
        params.put(Constant.OSV, Build.VERSION.RELEASE);//操作系统版本
        params.put(Constant.SKDV, BnSmallManager.getInstance().getSdkVersion());
        params.put(Constant.GV, BnSmallManager.getInstance().getGameVersion());//游戏版本号
        params.put(Constant.DN, DeviceInfoManager.getInstance().getDeviceName());//设备名
        params.put(Constant.ADPOS_ID, adposId);//广告位id
        params.put(Constant.TIME, TimeUtil.unixTimeString());
        params.put(Constant.SIGN, getSign(params));

        new BnHttpHelper.Builder().setRequestTime(2, true).setTime(10L).build().doPost(Constant.URL_AD, (HashMap<String, Object>) params, new BnHttpCallBack<AdObtainEntity>() {
            @Override
            public void onSuccess(AdObtainEntity result, int code, String msg) {
                // As in init, success is reported as CODE_SUCCESS without looking at the server
                // code.
                if (showAdCallBack != null){
                    showAdCallBack.result(Constant.CODE_SUCCESS,msg,result);
                }
            }

            @Override
            public void onError(AdObtainEntity entity, int code, String msg) {
                super.onError(entity, code, msg);
                if (showAdCallBack != null){
                    // On failure the code from the HTTP layer is passed on unchanged instead of
                    // CODE_ERROR, and msg skips getHttpErrorMsg, so callers see whatever code and
                    // text the HTTP layer reported.
                    showAdCallBack.result(code,msg,entity);
                }
            }
        });
    }

    public interface ShowAdCallBack{
        void result(int code, String msg, AdObtainEntity data);
    }

    /**
     * Uploads the serialized archive string after checking uid, appId and the data itself. The
     * archive travels under the "data" key together with uid, appId and time.
     */
    public void saveDataTosService(String serialize, SaveCallBack saveCallBack){

        Context context = BnSmallManager.getInstance().getContext();
        String uid = BnSmallManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            SmallLog.show(TAG, "the uid is " + uid);
            saveCallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_get_uid)));
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            SmallLog.show(TAG, "the appId is " + appId);
            saveCallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_get_appid)));
            return;
        } if (TextUtils.isEmpty(serialize)) {
            SmallLog.show(TAG, "the data is null");
            saveCallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_data_null)));
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put(Constant.UID, uid);//账号
        params.put(Constant.APP_ID, appId);// 游戏的appid
        params.put(Constant.DATE, serialize);
        params.put(Constant.TIME, TimeUtil.unixTimeString());
        params.put(Constant.SIGN, getSign(params));
        // Posts to the shared archive path with setTime(30L) rather than the 10L used by init and
        // showAd. The response body is parsed as a plain Object and never handed to the caller.
        new BnHttpHelper.Builder().setRequestTime(2, true).setTime(30L).build().doPost(Constant.URL_SAVE_SERIALIZE, (HashMap<String, Object>) params, new BnHttpCallBack<Object>() {
            @Override
            public void onSuccess(Object result, int code, String msg) {
                // An HTTP success still counts as failure unless the server code is 1. For
                // example, code 0 with msg "x" reaches the caller as (CODE_ERROR, "x"), while code
                // 1 is forwarded as is, which equals CODE_SUCCESS.
                if (code == 1) {
                    if (saveCallBack != null) {
                        saveCallBack.result(code, msg);
                    }
                } else {
                    if (saveCallBack != null) {
                        saveCallBack.result(Constant.CODE_ERROR, msg);
                    }
                }
            }

            @Override
            public void onError(Object entity, int code, String msg) {
                super.onError(entity, code, msg);
                if (saveCallBack != null) {
                    saveCallBack.result(Constant.CODE_ERROR, BaseModel.getHttpErrorMsg(code, msg));
                }
            }
        });
    }

    public interface SaveCallBack {
        void result(int code, String msg);
    }

    /**
     * Reads the stored archive for this uid and appId with a GET on the same path the save call
     * posts to, and delivers the body as a String. Only uid and appId are checked, because the
     * request carries nothing else besides time and sign.
     */
    public void getDataFromService(PutCallBack putCallBack){

        Context context = BnSmallManager.getInstance().getContext();
        String uid = BnSmallManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            SmallLog.show(TAG, "the uid is " + uid);
            putCallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_get_uid)),null);
            return;
        }
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            SmallLog.show(TAG, "the appId is " + appId);
            putCallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_get_appid)),null);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put(Constant.UID, uid);//账号
        params.put(Constant.APP_ID, appId);// 游戏的appid
        params.put(Constant.TIME, TimeUtil.unixTimeString());
        params.put(Constant.SIGN, getSign(params));
        new BnHttpHelper.Builder().setRequestTime(2, true).setTime(30L).build().doGet(Constant.URL_SAVE_SERIALIZE, (HashMap<String, Object>) params, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String result, int code, String msg) {
                // Server code 1 passes through as CODE_SUCCESS, and any other code becomes
                // CODE_ERROR. In both cases the returned string is still forwarded to the caller.
                if (code == 1) {
                    if (putCallBack != null) {
                        putCallBack.result(code,msg,result);
                    }
                }else {
                    if (putCallBack != null) {
                        putCallBack.result(Constant.CODE_ERROR,msg,result);
                    }
                }
            }

            @Override
            public void onError(String entity, int code, String msg) {
                super.onError(entity, code, msg);
                if (putCallBack != null) {
                    // After a transport failure data is null, so a caller has to check code before
                    // it reads the archive.
                    putCallBack.result(Constant.CODE_ERROR,BaseModel.getHttpErrorMsg(code, msg),null);
                }
            }
        });

    }

    /**
     * Receives the archive string read by getDataFromService, or null after a transport error.
     */
    public interface PutCallBack{
        void result(int code, String msg, String data);
    }

    /**
     * Only appId is checked here, since the request carries just APP_ID, TIME and SIGN and no uid
     * at all.
     */
    public void getServiceTime(GetServiceCaallBack getServiceCaallBack){

        Context context = BnSmallManager.getInstance().getContext();
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            SmallLog.show(TAG, "the appId is " + appId);
            getServiceCaallBack.result(Constant.CODE_ERROR,context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_get_appid)),null);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put(Constant.APP_ID, appId);
        params.put(Constant.TIME, TimeUtil.unixTimeString());
        params.put(Constant.SIGN, getSign(params));

        // Unlike every other request in this class, the helper is built without setRequestTime,
        // and it uses setTime(10L).
        new BnHttpHelper.Builder().setTime(10L).build().doGet(Constant.URL_GET_SERVICETIME, (HashMap<String, Object>) params, new BnHttpCallBack<ServiceTimeEntity>() {
            @Override
            public void onSuccess(ServiceTimeEntity result, int code, String msg) {
                // Uses the same mapping as the save and load calls: code 1 is forwarded, and
                // anything else becomes CODE_ERROR while the parsed entity is still passed along.
                if (code == 1) {
                    if (getServiceCaallBack != null) {
                        getServiceCaallBack.result(code, msg, result);
                    }
                } else {
                    if (getServiceCaallBack != null) {
                        getServiceCaallBack.result(Constant.CODE_ERROR, msg, result);
                    }
                }
            }

            @Override
            public void onError(ServiceTimeEntity entity, int code, String msg) {
                super.onError(entity, code, msg);
                if (getServiceCaallBack != null) {
                    getServiceCaallBack.result(Constant.CODE_ERROR, BaseModel.getHttpErrorMsg(code, msg), null);
                }
            }
        });
    }

    /**
     * Receives the parsed ServiceTimeEntity, or null when the request failed at the transport
     * level.
     */
    public interface GetServiceCaallBack{
        void result(int code, String msg, ServiceTimeEntity data);
    }

}
