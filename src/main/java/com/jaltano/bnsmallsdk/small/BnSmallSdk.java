/*
 * Serves as the single entry point a game calls into, covering init, ad loading and showing,
 * sharing, exit, vibration, network state, server time, statistics upload and game data save or
 * load, and it also receives the host Activity's lifecycle callbacks. onCreate runs sdkCreate and
 * then startSdk, and init runs startSdk again before it stores the game params and reads the
 * global switch. init then either fails at once with a message or asks the controller for init
 * data. When that data returns, smallState becomes 1 and the component SDKs start. smallState and
 * allSdkSwitch are the shared flags that gate the later ad, share, shake and lifecycle handling.
 * Most results reach the caller as a code plus a JSONObject built here.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.cache.BnPerCacheManager;
import com.jaltano.bnsmallsdk.channel.BnChannelAdapter;
import com.jaltano.bnsmallsdk.channel.BnChannelSdkManager;
import com.jaltano.bnsmallsdk.share.BnShareCallBack;
import com.jaltano.bnsmallsdk.share.BnShareSdk;
import com.jaltano.bnsmallsdk.share.WxShareHelper;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.BuglyUtils;
import com.jaltano.bnsmallsdk.utils.PermissionManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.sdk.QDCallBack;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the game-facing SmallSdk calls and the BaseSdk.Lifecycle hooks on one instance. Most
 * work is passed on to BnSmallController or to component singletons.
 */
public class BnSmallSdk implements SmallSdk, BaseSdk.Lifecycle {

    private static final String TAG = "BnSmallSdk";
    /**
     * Lazily created in getInstance and then reused for every call.
     */
    private static BnSmallSdk bnSmallSdk;
    /**
     * Created in startSdk. exitGame, sdkGetServiceTime and onDestroy check it for null. loadingAd,
     * showAd, share, shake, uploadGame, saveGameData, getGameData and the onResume/onStop branches
     * use it directly, so startSdk must have run first, through onCreate or init.
     */
    private BnSmallController mBnSmallController;
    /**
     * init sets it to 0, and it becomes 1 when init data returns or when init fails early with a
     * callback. loadingAd, showAd and share reject calls while it is 0, and onResume/onStop skip
     * the controller while it is 0.
     */
    private int smallState = 0;// 0-未初始化，1-初始化结束

    /**
     * Starts true and is overwritten from SdkUtils.getAllSwitch during init. When false, showAd
     * and share answer code 0 with null JSON and shake does nothing.
     */
    private boolean allSdkSwitch = true;
    private volatile boolean isStart = false;

    /**
     * 获取实例
     *
     * @return
     */
    public static BnSmallSdk getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops a thread that waited on the lock from creating another instance.
        if (bnSmallSdk == null) {
            synchronized (BnSmallSdk.class) {
                if (bnSmallSdk == null) {
                    bnSmallSdk = new BnSmallSdk();
                }
            }
        }
        return bnSmallSdk;
    }

    /**
     * sdk create
     *
     * @param context
     */
    private void sdkCreate(Context context) {
        SmallLog.show(TAG, "sdk create");
        BnSdkManager.sdkCreate(context);
    }

    /**
     * start init
     *
     * @param context
     */
    private synchronized void startSdk(Context context) {
        // Synchronized and reached from both onCreate and init, so it can run twice per launch.
        // Each step here must therefore tolerate being repeated.
        SmallLog.show(TAG, "start sdk");

        BnChannelSdkManager.getInstance().init();

        //set some data from Manifest
        if (!BnSmallManager.getInstance().setDataFromManifest()) {
            // A failure to read manifest data is only logged, and startup continues with whatever
            // values were set.
            SmallLog.show(TAG, "get manifest data error ");
        }

        //init
        BnSmallManager.getInstance().init(context);

        // bugly
        BuglyUtils.setUid();
        // The null check keeps the existing controller when startSdk runs a second time, so
        // controller state from onCreate survives init.
        if (mBnSmallController == null) {
            mBnSmallController = new BnSmallController();
        }

        // The queue file manager and the cache manager are initialized after the controller
        // exists.
        BnQueueFileManager.getInstance().init();
        BnPerCacheManager.getInstance().init();
    }

    /**
     * sdk init
     *
     * @param context
     * @param hashMap params
     * @param iCallBack 回调(code, msg)
     */
    @Override
    public void init(Context context, HashMap<String, Object> hashMap, ICallBack iCallBack) {

        SmallLog.show(TAG, "sdk init");
        // Reset at the start so ad and share calls are refused until this init produces a result,
        // even after an earlier init.
        smallState = 0;

        // go start sdk
        startSdk(context);

        //game params
        BnSmallManager.getInstance().setGameParams(hashMap);
        // Read after the game params are stored, and it decides every branch below.
        allSdkSwitch = SdkUtils.getAllSwitch();

        //init result state
        if (!allSdkSwitch) {
            //禁用了全部
            getInitErrorFromOther(iCallBack, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_prohibit_all)));
        } else {
            // The app id is checked only when the switch is on. An empty or null app id fails init
            // without requesting init data.
            if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())) {
                getInitErrorFromOther(iCallBack, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_appid_null)));
            } else {
                // data init
                initData(iCallBack);
            }
        }
    }

    /**
     * other reason false result ICallBack
     *
     * @param iCallBack
     */
    private void getInitErrorFromOther(ICallBack iCallBack, String msg) {
        // Reports failure with code 0 and {"msg": msg}, or with null JSON if building the object
        // throws. smallState becomes 1 only when a callback was given, so with a null callback the
        // SDK stays uninitialized.
        SmallLog.show(TAG, "init other error " + msg);
        if (iCallBack != null) {
            // other reason, ban all sdk handle
            smallState = 1;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", msg);
                iCallBack.result(0, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                iCallBack.result(0, null);
            }
        }
    }

    /**
     * data init
     *
     * @param callBack
     */
    private void initData(final ICallBack callBack) {

        // The controller fetches init data and answers with a code and message. Everything below
        // runs inside that answer.
        mBnSmallController.initData(new BnSmallController.InitCallBack() {
            @Override
            public void result(int code, String msg) {

                // Set to 1 and initSDK runs whatever the code is. After a failed data fetch, ad
                // and share calls still pass the init gate.
                smallState = 1;
                initSDK();

                // On code 1 the result is held back until the channel adapter's callback fires.
                // The caller receives the init code, not channelCode, so code 1 with any
                // channelCode gives callBack.result(1, {...}).
                if (code == 1) {
                    SmallLog.show(TAG, "get init data success");

                    // channel init
                    BnChannelAdapter.getInstance().init(new QDCallBack() {
                        @Override
                        public void cannelResult(int channelCode, JSONObject jsonObject) {

                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject();
                                jsonObj.put("msg", msg);

                                // Time away is measured by StatisticsSdk.getLeaveTime from the
                                // init entity's time, or from null when no init entity exists. It
                                // is stored as a string, so 120 becomes "120".
                                long offline_time = 0;
                                if (BnSmallManager.getInstance().getInitEntity() != null) {
                                    offline_time = StatisticsSdk.getInstance().getLeaveTime(BnSmallManager.getInstance().getInitEntity().getTime());
                                } else {
                                    offline_time = StatisticsSdk.getInstance().getLeaveTime(null);
                                }

                                jsonObj.put("offline_time", offline_time + "");
                                jsonObj.put("uid", BnSmallManager.getInstance().getUid());
                                jsonObj.put("is_pad", BnSmallManager.getInstance().getIsPad());
                                jsonObj.put("app_id", BnSmallManager.getInstance().getAppId());

                            } catch (Exception e) {
                                SmallLog.show(TAG, "setting init result jsonObj error " + e.getMessage());
                                e.printStackTrace();
                            }
                            // callBack is used without a null check on this path, so init needs a
                            // non-null callback once initData is reached. If a put threw, the
                            // object holds only the keys added before the error.
                            callBack.result(code, jsonObj);
                        }
                    });

                } else {
                    // Any code other than 1 is returned unchanged with just {"msg": msg}, and the
                    // channel adapter is not initialized.
                    SmallLog.show(TAG, "get init data error " + code);

                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject();
                        jsonObj.put("msg", msg);
                    } catch (Exception e) {
                        SmallLog.show(TAG, "setting init result jsonObj error " + e.getMessage());
                        e.printStackTrace();
                    }
                    callBack.result(code, jsonObj);
                }

                // Runs at the end of either branch. On the success path it does not wait for the
                // channel callback to fire.
                StatisticsSdk.getInstance().leaveStart();
            }
        });
    }

    /**
     * 初始化 各个组件sdk
     */
    private void initSDK() {
        // 数据统计
        StatisticsSdk.getInstance().init(TimeUtil.unixTime());
        // 广告
        BnAdSDK.getInstance().init();
        // 分享
        BnShareSdk.getInstance().init();
        // ad init
        BnStatisticsAdSDK.getInstance().init(BnSmallManager.getInstance().getContext());
    }

    /**
     * 请求运行时权限
     *
     * @param activity
     * @param permission
     * @param callBack 回调
     */
    @Override
    public void onRequestRunPermission(Activity activity, List<String> permission, ICallBack callBack) {
        SmallLog.show(TAG, "sdk onRequestRunPermission");
        // Permission requests and their result callback are handled entirely by PermissionManager.
        PermissionManager.getInstance().onRequestRunPermission(activity, permission, callBack);
    }

    /**
     * 广告预加载
     *
     * @param adposId
     * @param params
     * @param callBack 回调
     */
    @Override
    public void loadingAd(String adposId, HashMap<String, Object> params, final ICallBack callBack) {

        // The context is fetched first because the rejection messages below are resource strings.
        Context context = BnSmallManager.getInstance().getContext();
        SmallLog.show(TAG, "sdk loadingAd");

        // loadingAd checks only init state and the adpos id, not allSdkSwitch. Rejections go
        // through getErrorResutFromShowAd, which calls callBack without a null check, while the
        // success path does check it.
        if (smallState == 0) {
            SmallLog.show(TAG, "loading AD error, no init ");
            String tips = context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_no_init));
            getErrorResutFromShowAd(tips, callBack);
            return;
        }

        if (TextUtils.isEmpty(adposId)) {
            SmallLog.show(TAG, "loading AD error, adpos_id is null");
            String tips = context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_adid_cannot_null));
            getErrorResutFromShowAd(tips, callBack);
            return;
        }

        // The adpos id and the caller's params travel together in one entity through the
        // controller and back into the result.
        BnAdEntity bnAdEntity = new BnAdEntity(adposId, params);
        mBnSmallController.loadingAd(bnAdEntity, new BnShowAdCallBack() {
            @Override
            public void result(BnAdEntity bnAdEntity, int code, String msg) {
                if (callBack != null) {
                    getSuccessResutFromLoadingAd(bnAdEntity, code, msg, callBack);
                }
            }
        });
    }

    /**
     * get success result from loadingAD result
     * @param bnAdEntity
     * @param code
     * @param msg
     * @param callBack
     */
    private void getSuccessResutFromLoadingAd(BnAdEntity bnAdEntity, int code, String msg, ICallBack callBack) {

        // Each field starts as null. If reading the entity throws, for example because
        // getAdObtainEntity returns null, the fields not yet read stay null. ad_type is the type
        // turned into a string, so a type of 2 gives "2".
        String ad_type = null;
        String ad_id = null;
        String extra = null;
        String loading_id = null;
        String float_pic = null;
        try {
            ad_type = bnAdEntity.getAdObtainEntity().getType() + "";
            // "extra" carries the adpos id, "ad_id" carries the entity's extra
            extra = bnAdEntity.getAdpos_id();
            ad_id = bnAdEntity.getExtra();
            // loading_id and float_pic are filled only when the entity carries a loading result,
            // and otherwise stay null.
            if (bnAdEntity.getAdLoadingResult() != null) {
                loading_id = bnAdEntity.getAdLoadingResult().getLoadingId();
                float_pic = bnAdEntity.getAdLoadingResult().getFloatPic();
            }
        } catch (Exception e) {
            SmallLog.show(TAG, "get bnAdEntity data to result error " + e.getMessage());
            e.printStackTrace();
            loading_id = null;
            float_pic = null;
        }

        // org.json's put removes a key when the value is null, so any field left null is absent
        // from the result rather than stored as JSON null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject .put("msg", msg);
            jsonObject .put("ad_type", ad_type);
            jsonObject .put("ad_id", ad_id);
            jsonObject .put("extra", extra);
            jsonObject .put("loading_id", loading_id);
            jsonObject .put("float_pic", float_pic);
        } catch (Exception e) {
            SmallLog.show(TAG, "get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }
        // The controller's code passes through unchanged, and msg is whatever the controller
        // reported.
        callBack.result(code, jsonObject);
    }

    /**
     * 广告展示
     *
     * @param adposId
     * @param params
     * @param callBack 回调
     */
    @Override
    public void showAd(String adposId, HashMap<String, Object> params, final ICallBack callBack) {

        // Unlike loadingAd, showAd checks the global switch first and answers code 0 with null
        // JSON, without a null check on callBack.
        if (!allSdkSwitch) {
            SmallLog.show(TAG, "show AD error, do not open switch");
            callBack.result(0, null);
            return;
        }

        Context context = BnSmallManager.getInstance().getContext();
        SmallLog.show(TAG, "sdk showAd");

        // With the switch on, an uninitialized SDK or an empty adpos id is answered through
        // getErrorResutFromShowAd with a localized message.
        if (smallState == 0) {
            SmallLog.show(TAG, "show AD error, no init ");
            String tips = context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_no_init));
            getErrorResutFromShowAd(tips, callBack);
            return;
        }

        if (TextUtils.isEmpty(adposId)) {
            SmallLog.show(TAG, "show AD error, adpos_id is null");
            String tips = context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_adid_cannot_null));
            getErrorResutFromShowAd(tips, callBack);
            return;
        }

        BnAdEntity bnAdEntity = new BnAdEntity(adposId, params);
        // The controller's answer is mapped by getSuccessResutFromShowAd, which gives the same
        // shape as loadingAd's result without loading_id and float_pic.
        mBnSmallController.showAd(bnAdEntity, new BnShowAdCallBack() {
            @Override
            public void result(BnAdEntity bnAdEntity, int code, String msg) {
                if (callBack != null) {
                    getSuccessResutFromShowAd(bnAdEntity, code, msg, callBack);
                }
            }
        });
    }

    /**
     * get error result from showAd result
     * @param msg
     * @param callBack
     */
    private void getErrorResutFromShowAd(String msg, ICallBack callBack) {

        // Always answers code 0. Because put with a null value removes the key, ad_type and ad_id
        // never appear, so the result is only {"msg": msg}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject .put("msg", msg);
            jsonObject .put("ad_type", null);
            jsonObject .put("ad_id", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callBack.result(0, jsonObject);
    }

    /**
     * get success result from showAd result
     * @param bnAdEntity
     * @param code
     * @param msg
     * @param callBack
     */
    private void getSuccessResutFromShowAd(BnAdEntity bnAdEntity, int code, String msg, ICallBack callBack) {

        // Any field left null by a failed read drops out of the JSON, as org.json's put removes
        // null values.
        String ad_type = null;
        String ad_id = null;
        String extra = null;
        try {
            ad_type = bnAdEntity.getAdObtainEntity().getType() + "";
            // "extra" carries the adpos id, "ad_id" carries the entity's extra
            extra = bnAdEntity.getAdpos_id();
            ad_id = bnAdEntity.getExtra();
        } catch (Exception e) {
            SmallLog.show(TAG, "get bnAdEntity data to result error " + e.getMessage());
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject .put("msg", msg);
            jsonObject .put("ad_type", ad_type);
            jsonObject .put("ad_id", ad_id);
            jsonObject .put("extra", extra);
        } catch (Exception e) {
            SmallLog.show(TAG, "get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }
        callBack.result(code, jsonObject);
    }

    /**
     * 分享
     *
     * @param shareType 分享类型
     * @param callBack  回调 iCallBack
     */
    @Override
    public synchronized void share(String shareType, final ICallBack callBack) {

        // Synchronized, so share calls run one at a time. With the switch off or init not finished
        // it answers code 0 with null JSON, not with a message as the ad calls do.
        if (!allSdkSwitch) {
            callBack.result(0, null);
            return;
        }

        SmallLog.show(TAG, "sdk share");

        if (smallState == 0) {
            SmallLog.show(TAG, "no finish init, can not share");
            callBack.result(0, null);
            return;
        }

        // Type, msg and extra come from the controller's share result, and the share code passes
        // through unchanged.
        mBnSmallController.share(shareType, new BnShareCallBack() {
            @Override
            public void result(String type, int code, String extra, String msg) {
                if (callBack != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject .put("type", type);
                        jsonObject .put("msg", msg);
                        jsonObject .put("extra", extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callBack.result(code, jsonObject);
                }
            }
        });
    }

    /**
     * 退出游戏
     *
     * @param context
     * @param iCallBack
     */
    @Override
    public void exit(Context context, final ICallBack iCallBack) {

        SmallLog.show(TAG, "sdk exit");
        try {
            // Asks the player to confirm. The positive button runs exitGame and the negative
            // button only closes the dialog. If building or showing the dialog throws, the catch
            // exits at once without asking.
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                    .setTitle(context.getResources().getString(UIManager.getString(context, BnR.string.bn_system_hint)))
                    .setMessage(context.getResources().getString(UIManager.getString(context, BnR.string.bn_sure_exit_game)))
                    .setPositiveButton(context.getResources().getString(UIManager.getString(context, BnR.string.bn_exit_game)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    exitGame(iCallBack);
                                }
                            }).setNegativeButton(context.getResources().getString(UIManager.getString(context, BnR.string.bn_continue_game)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
        } catch (Exception e) {
            SmallLog.show(TAG, "exitgame error: " + e.getMessage());
            e.printStackTrace();
            exitGame(iCallBack);
        }
    }

    /**
     * 真正的退出游戏
     *
     * @param iCallBack
     */
    private void exitGame(ICallBack iCallBack) {
        // The controller's exit runs only when a controller exists. The callback then always gets
        // code 1 with null JSON, and iCallBack must be non-null.
        if (mBnSmallController != null) {
            mBnSmallController.exit();
        }
        iCallBack.result(1, null);
    }


    /**
     * 震动反馈
     *
     * @param time 震动时长
     * @param level
     */
    @Override
    public void shake(int time, String level) {
        // Does nothing when the switch is off. There is no init check, so it relies on the
        // controller created by startSdk.
        if (!allSdkSwitch) {
            return;
        }
        SmallLog.show(TAG, "sdk shake");
        mBnSmallController.shake(time, level);
    }

    /**
     * 返回网络状态
     *
     * @param context
     * @param iCallBack
     */
    @Override
    public void sdkNetworkState(Context context, ICallBack iCallBack) {
        // The state key holds "1" when DeviceInfoManager reports a network and "0" otherwise, and
        // the result code is always 1.
        boolean have_network = DeviceInfoManager.getInstance().isHaveNetwork();
        int network = have_network ? 1 : 0;
        if (iCallBack != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject .put("state", String.valueOf(network));
            } catch (Exception e) {
                e.printStackTrace();
            }
            iCallBack.result(1, jsonObject);
        }
    }

    /**
     * 获取服务时间
     *
     * @param callBack
     */
    @Override
    public void sdkGetServiceTime(final ICallBack callBack) {

        // If no controller exists yet, the callback is never called. Otherwise the controller's
        // code is returned with the server time under "time".
        if (mBnSmallController != null) {
            mBnSmallController.getServiceTime(new BnSmallController.GetServiceTimeCallBack() {
                @Override
                public void result(int code, String msg, String serviceTime) {
                    if (callBack != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject .put("time", serviceTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callBack.result(code, jsonObject);
                    }
                }
            });
        }
    }

    /**
     * 统计 - 上报
     *
     * @param hashMap
     */
    @Override
    public void uploadGame(HashMap<String, Object> hashMap) {
        SmallLog.show(TAG, "sdk uploadGame");
        // The map is logged only when present, but it is always passed to the controller, null
        // included.
        if (hashMap != null) {
            SmallLog.show(TAG, "sdk uploadGame " + hashMap.toString());
        }
        mBnSmallController.uploadGame(hashMap);
    }

    /**
     * 保存游戏数据
     *
     * @param data 游戏数据
     * @param callBack 回调
     */
    @Override
    public void saveGameData(String data, final ICallBack callBack) {

        SmallLog.show(TAG, "sdk saveGameData");
        // The controller's code and msg are returned as {"msg": msg}. callBack is used without a
        // null check.
        mBnSmallController.saveGameData(data, new BnSmallController.SaveDataCallBack() {
            @Override
            public void result(int code, String msg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject .put("msg", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.result(code, jsonObject);
            }
        });
    }

    /**
     * 获取游戏数据
     *
     * @param callBack 回调
     */
    @Override
    public void getGameData(final ICallBack callBack) {

        SmallLog.show(TAG, "sdk getGameData");
        // The controller's code is returned with msg and the stored data. A null data value leaves
        // the "data" key out.
        mBnSmallController.getGameData(new BnSmallController.GetDataCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject .put("msg", msg);
                    jsonObject .put("data", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.result(code, jsonObject);
            }
        });
    }

    /**
     * 支付
     */
    @Override
    public void pay() {

    }

    /**
     * 获取回调ICallBackResult 的 JsonObject对象
     *
     * @param msg
     * @return
     */
    private JSONObject getResultJsonObject(String msg) {
        // Builds the same {"msg": msg} shape that the init failure and saveGameData results use.
        JSONObject resultObj = new JSONObject();
        try {
            resultObj .put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    /************************************************************* LifeCycle ************************************************************/
    @Override
    public void onCreate(Activity activity) {
        // sdkCreate runs before startSdk, and the channel adapter's onCreate runs after both, with
        // the activity serving as the context.
        SmallLog.show(TAG, "onCreate");
        sdkCreate(activity);
        startSdk(activity);
        BnChannelAdapter.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        SmallLog.show(TAG, "onStart");

        // The channel adapter is notified first, then the ad statistics SDK.
        BnChannelAdapter.getInstance().onStart(activity);
        BnStatisticsAdSDK.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        SmallLog.show(TAG, "onRestart");
        BnChannelAdapter.getInstance().onRestart(activity);
    }

    /**
     * 动态权限处理
     * @param activity
     */
    public void permissionResume(Activity activity) {
        // Exceptions from the permission check are swallowed so the rest of onResume still runs.
        try {
            PermissionManager.getInstance().onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {

        SmallLog.show(TAG, "onResume");

        // The pending permission check runs on every resume, before the init-dependent handling.
        permissionResume(activity);

        // The controller is used only after init produced a result. Returning from WeChat sharing
        // is reported through backWxsendMessage on every such resume.
        if (smallState > 0) {

            // 返回应用
            if (mBnSmallController.isBackground() && SdkUtils.isAppOnForeground(activity)) {
                // The flag is cleared before backAppFromHome, so a later resume does not restart.
                // Example: onStop while not in the foreground sets it true and calls goAppToHome,
                // then the next foreground onResume clears it and calls backAppFromHome.
                mBnSmallController.setBackground(false);
                mBnSmallController.backAppFromHome();
            }

            // from weixin home page
            mBnSmallController.backWxsendMessage();
        }

        // channel resume
        BnChannelAdapter.getInstance().onResume(activity);
        // ad resume
        BnStatisticsAdSDK.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        SmallLog.show(TAG, "onPause");

        // Pause only forwards to the channel adapter and the ad statistics SDK, and the controller
        // is not involved.
        BnChannelAdapter.getInstance().onPause(activity);
        // ad pause
        BnStatisticsAdSDK.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        SmallLog.show(TAG, "onStop");

        // Only after init. If the app has left the foreground, the controller is marked as in the
        // background for onResume to detect.
        if (smallState > 0) {
            if (!SdkUtils.isAppOnForeground(activity)) {
                // 切换到了后台 或者 个人中间界面
                mBnSmallController.setBackground(true);
                mBnSmallController.goAppToHome();
            }
            // When WxShareHelper reports a trip to WeChat, the controller is told through
            // toWxsendMessage, and onResume pairs this with backWxsendMessage.
            if (WxShareHelper.getInstance().getIsToWx()) {
                mBnSmallController.toWxsendMessage();
            }
        }

        BnChannelAdapter.getInstance().onStop(activity);
        // ad stop
        BnStatisticsAdSDK.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        SmallLog.show(TAG, "onDestroy");
        // The controller is torn down only if it was created. The channel and ad statistics SDKs
        // are notified afterwards.
        if (mBnSmallController != null) {
            mBnSmallController.onDestroy();
        }

        BnChannelAdapter.getInstance().onDestroy(activity);
        // ad destroy
        BnStatisticsAdSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        SmallLog.show(TAG, "onNewIntent");

        // New intents go only to the channel adapter.
        BnChannelAdapter.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        SmallLog.show(TAG, "onWindowFocusChanged");

        // Window focus changes go only to the channel adapter.
        BnChannelAdapter.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SmallLog.show(TAG, "onActivityResult");

        // The share SDK sees the activity result before the channel adapter does.
        BnShareSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        BnChannelAdapter.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SmallLog.show(TAG, "onRequestPermissionsResult");

        // PermissionManager handles the grant results first, then the same arrays are forwarded to
        // the channel adapter.
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        BnChannelAdapter.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
