/*
 * A single shared instance is the app-facing entry point of the ad SDK. It starts the SDK, loads
 * and shows ads, handles runtime permissions and exit, and receives activity lifecycle callbacks.
 * init resets smallState, runs startSdk and applies the caller's params. If an app id is present,
 * it asks BnAdController for init data, and that answer sets smallState to 1, starts the
 * statistics and ad modules, and goes back to the caller as a JSONObject. loadingAd and showAd
 * reject calls while smallState is 0 or the ad position id is empty. Otherwise they wrap the
 * request in a BnAdEntity for the controller and turn its result into a JSONObject. onStop and
 * onResume drive the controller's background flag.
 */
package com.jaltano.bnsmallsdk.ad.bnad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.small.BnSdkManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.BuglyUtils;
import com.jaltano.bnsmallsdk.utils.PermissionManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 广告sdk初始化
 */

public class BN_AdSDK implements BnAdSdk, BaseSdk.Lifecycle {

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static BN_AdSDK bN_AdSDK;
    /**
     * init resets this to 0. It becomes 1 once initialisation has produced a result, including
     * failed init data, so the ad and lifecycle checks test that init has finished, not that it
     * succeeded.
     */
    private int smallState = 0;//sdk状态 1：开启，0：关闭
    /**
     * Created on the first startSdk and kept after that. It stays null until onCreate or init
     * runs, which is why exitGame and the lifecycle hooks check it before use.
     */
    private BnAdController bnAdController;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static BN_AdSDK getInstance() {
        if (bN_AdSDK == null) {
            synchronized (BN_AdSDK.class) {
                if (bN_AdSDK == null) {
                    bN_AdSDK = new BN_AdSDK();
                }
            }
        }
        return bN_AdSDK;
    }

    /**
     * Called only from onCreate, and there it runs before startSdk.
     */
    private void sdkCreate(Context context) {
        SmallLog.show("BN_AdSDK", "sdk create");
        BnSdkManager.sdkCreate(context);
    }

    /**
     * 初始化sdk数据
     */
    private synchronized void startSdk(Context context) {
        // Runs from both onCreate and init, so these steps repeat when init is called. The
        // controller is still created only once, and synchronized keeps two concurrent callers
        // from creating two controllers.
        SmallLog.show("BN_AdSDK", "start sdk");
        // A failure to read the manifest values is only logged; startup continues with whatever
        // the manager already holds.
        if (!BnSmallManager.getInstance().setDataFromManifest()) {
            SmallLog.show("BN_AdSDK", "get manifest data error ");
        }
        BnSmallManager.getInstance().init(context);
        BuglyUtils.setUid();
        if (bnAdController == null) bnAdController = new BnAdController();
        BnQueueFileManager.getInstance().init();
    }

    /**
     * If the app id is empty once the params are applied, init ends through getInitErrorFromOther
     * with code 0 and never contacts the controller.
     */
    @Override
    public void init(Context context, HashMap<String, Object> params, ICallBack callBack) {
        SmallLog.show("BN_AdSDK", "sdk init");
        smallState = 0;
        startSdk(context);
        //设置外面传来的参数
        BnSmallManager.getInstance().setGameParams(params);
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())) {
            getInitErrorFromOther(callBack, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_appid_null)));
            return;
        }
        initData(callBack);
    }

    /**
     * 获取项目配置信息
     */
    private void initData(final ICallBack callBack) {
        // The answer arrives after the controller has fetched and saved the data and any update
        // prompt has finished. initSDK runs for every code, so the statistics and ad modules start
        // even when init data could not be obtained.
        bnAdController.initData(new BnAdController.InitCallBack() {
            @Override
            public void result(int code, String msg) {
                smallState = 1;
                initSDK();
                JSONObject jsobj = null;
                // Code 1 yields msg, uid, is_pad and app_id; any other code yields only msg. For
                // example, the controller's code 0 for unusable data produces {"msg": that text}.
                if (code == 1) {
                    SmallLog.show("BN_AdSDK", "get init data success");
                    try {
                        jsobj = new JSONObject();
                        jsobj.put("msg", msg);
                        jsobj.put("uid", BnSmallManager.getInstance().getUid());
                        jsobj.put("is_pad", BnSmallManager.getInstance().getIsPad());
                        jsobj.put("app_id", BnSmallManager.getInstance().getAppId());
                    } catch (Exception e) {
                        SmallLog.show("BN_AdSDK", "setting init result jsonObj error " + e.getMessage());
                        e.printStackTrace();
                    }
                    // If a put threw, the object still holds the keys added before the failure.
                    callBack.result(code, jsobj);
                    return;
                }
                SmallLog.show("BN_AdSDK", "get init data error "+code);
                try {
                    jsobj = new JSONObject();
                    jsobj.put("msg", msg);
                } catch (Exception e) {
                    SmallLog.show("BN_AdSDK", "setting init result jsonObj error " + e.getMessage());
                    e.printStackTrace();
                }
                // On failure the caller gets the object just built with msg.
                callBack.result(code, jsobj);
            }
        });
    }

    /**
     * Order: the statistics SDK is seeded with the current unix time first, then the ad module
     * starts, then ad statistics start with the manager's stored context.
     */
    private void initSDK() {
        StatisticsSdk.getInstance().init(TimeUtil.unixTime());
        BnAdSDK.getInstance().init();
        BnStatisticsAdSDK.getInstance().init(BnSmallManager.getInstance().getContext());
    }

    /**
     * 外部的错误初始化回调
     */
    private void getInitErrorFromOther(ICallBack callBack, String msg) {
        // smallState becomes 1 only when a callback exists. With a null callback the SDK stays at
        // 0, and later ad calls are rejected as not initialised. If building the JSON fails, the
        // callback gets code 0 with null data.
        SmallLog.show("BN_AdSDK", "init other error " + msg);
        if (callBack != null) {
            smallState = 1;
            try {
                JSONObject jsobj = new JSONObject();
                jsobj.put("msg", msg);
                callBack.result(0, jsobj);
            } catch (Exception e) {
                e.printStackTrace();
                callBack.result(0, null);
            }
        }
    }

    /**
     * 获取服务器配置信息广告
     *
     * @param adpos_id  广告id
     * @param params  参数
     * @param callback  监听回调
     */
    @Override
    public void loadingAd(String adpos_id, final HashMap<String, Object> params, final ICallBack callback) {
        SmallLog.show("BnSmallSdk", "sdk loadingAd");
        // Both early rejections answer through getErrorResutFromShowAd with code 0 and a localized
        // message read with the manager's context.
        if (smallState == 0) {
            SmallLog.show("BnSmallSdk", "loading AD error, no init ");
            getErrorResutFromShowAd(BnSmallManager.getInstance().getContext().getResources().getString(UIManager.getString(BnSmallManager.getInstance().getContext(), BnR.string.bn_tips_no_init)), callback);
            return;
        }
        if (TextUtils.isEmpty(adpos_id)) {
            SmallLog.show("BnSmallSdk", "loading AD error, adpos_id is null");
            getErrorResutFromShowAd(BnSmallManager.getInstance().getContext().getResources().getString(UIManager.getString(BnSmallManager.getInstance().getContext(), BnR.string.bn_tips_adid_cannot_null)), callback);
            return;
        }
        BnAdEntity bnAdEntity = new BnAdEntity(adpos_id, params);
        // getSuccessResutFromLoadingAd receives every result type from the controller, failures
        // included; resultType passes through unchanged.
        bnAdController.loadingAd(bnAdEntity, new BnShowAdCallBack() {
            @Override
            public void result(BnAdEntity bnAdEntity, int resultType, String resultMsg) {
                if (callback != null) {
                    getSuccessResutFromLoadingAd(bnAdEntity, resultType, resultMsg, callback);
                }
            }
        });
    }

    /**
     * 流程结束回调
     *
     * @param resultType 0 失败，1成功
     */
    private void getSuccessResutFromLoadingAd(BnAdEntity bnAdEntity, int resultType, String resultMsg, ICallBack callBack) {
        // Each value starts as null so that a partial entity still produces a reply. type is read
        // first, so if getAdObtainEntity() returns null the thrown exception is caught and
        // adpos_id, extra, loading_id and float_pic all stay null.
        String extra = null;
        String adpos_id = null;
        String loadingId = null;
        String floatPic = null;
        String type = null;
        try {
            // Appending "" turns the numeric type into text; for example, 2 becomes "2".
            type = bnAdEntity.getAdObtainEntity().getType() + "";
            adpos_id = bnAdEntity.getAdpos_id();
            extra = bnAdEntity.getExtra();
            // loading_id and float_pic exist only when a loading result is present. A later showAd
            // that passes this loading_id in its params makes BnAdController show the cached ad
            // instead of fetching again.
            if (bnAdEntity.getAdLoadingResult() != null) {
                loadingId = bnAdEntity.getAdLoadingResult().getLoadingId();
                floatPic = bnAdEntity.getAdLoadingResult().getFloatPic();
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallSdk", "get bnAdEntity data to result error " + e.getMessage());
            e.printStackTrace();
        }
        // With Android's JSONObject, putting a null value removes the key, so fields left null
        // above are simply absent from the reply.
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("msg", resultMsg);
            jsobj.put("ad_type", type);
            jsobj.put("ad_id", extra);
            jsobj.put("extra", adpos_id);
            jsobj.put("loading_id", loadingId);
            jsobj.put("float_pic", floatPic);
        } catch (Exception e) {
            SmallLog.show("BnSmallSdk", "get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }
        callBack.result(resultType, jsobj);
    }

    /**
     * 展示广告
     *
     * @param adpos_id  广告id
     * @param params  参数
     * @param callback  监听回调
     */
    @Override
    public void showAd(String adpos_id, final HashMap<String, Object> params, final ICallBack callback) {
        SmallLog.show("BnSmallSdk", "sdk showAd");
        // Same gating as loadingAd: not initialised or no ad position id gives code 0 without
        // reaching the controller.
        if (smallState == 0) {
            SmallLog.show("BnSmallSdk", "show AD error, no init ");
            getErrorResutFromShowAd(BnSmallManager.getInstance().getContext().getResources().getString(UIManager.getString(BnSmallManager.getInstance().getContext(), BnR.string.bn_tips_no_init)), callback);
            return;
        }
        if (TextUtils.isEmpty(adpos_id)) {
            SmallLog.show("BnSmallSdk", "show AD error, adpos_id is null");
            getErrorResutFromShowAd(BnSmallManager.getInstance().getContext().getResources().getString(UIManager.getString(BnSmallManager.getInstance().getContext(), BnR.string.bn_tips_adid_cannot_null)), callback);
            return;
        }
        BnAdEntity bnAdEntity = new BnAdEntity(adpos_id, params);
        // The controller chooses between the cache and a fresh fetch based on loading_id in
        // params.
        bnAdController.showAd(bnAdEntity, new BnShowAdCallBack() {
            @Override
            public void result(BnAdEntity bnAdEntity, int resultType, String resultMsg) {
                if (callback != null) {
                    getSuccessResutFromShowAd(bnAdEntity, resultType, resultMsg, callback);
                }
            }
        });
    }

    /**
     * 流程结束回调
     *
     * @param resultType 0 失败，1成功
     */
    private void getSuccessResutFromShowAd(BnAdEntity bnAdEntity, int resultType, String resultMsg, ICallBack callBack) {
        // Built the same way as the loading result, but without loading_id and float_pic.
        JSONObject jsobj = new JSONObject();
        String extra = null;
        String adpos_id = null;
        String type = null;
        try {
            type = bnAdEntity.getAdObtainEntity().getType() + "";
            adpos_id = bnAdEntity.getAdpos_id();
            extra = bnAdEntity.getExtra();
        } catch (Exception e) {
            SmallLog.show("BnSmallSdk", "get bnAdEntity data to result error " + e.getMessage());
            e.printStackTrace();
        }
        try {
            jsobj.put("msg", resultMsg);
            jsobj.put("ad_type", type);
            jsobj.put("ad_id", extra);
            jsobj.put("extra", adpos_id);
        } catch (Exception e) {
            SmallLog.show("BnSmallSdk", "get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }
        callBack.result(resultType, jsobj);
    }

    /**
     * Every call reports code 0. It is used for the not-initialised and empty-id rejections of
     * both loadingAd and showAd.
     */
    private void getErrorResutFromShowAd(String resultMsg, ICallBack callback) {
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("msg", resultMsg);
            jsobj.put("ad_type", null);
            jsobj.put("ad_id", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.result(0, jsobj);
    }

    @Override
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack callBack) {
        SmallLog.show("BN_AdSDK", "sdk onRequestRunPermission");
        // Fully delegated. The outcome arrives later through onRequestPermissionsResult, which is
        // forwarded to the same manager.
        PermissionManager.getInstance().onRequestRunPermission(activity, permissions, callBack);
    }

    @Override
    public void exit(final Context context, final ICallBack callback) {
        SmallLog.show("BN_AdSDK", "sdk exit");
        try {
            BnSmallManager.getInstance().getContext();
            // Only the positive button leads to exitGame; the negative button just closes the
            // dialog, and the callback is never called.
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                    .setTitle(context.getResources().getString(UIManager.getString(context, BnR.string.bn_system_hint)))
                    .setMessage(context.getResources().getString(UIManager.getString(context, BnR.string.bn_sure_exit_game)))
                    .setPositiveButton(context.getResources().getString(UIManager.getString(context, BnR.string.bn_exit_game)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitGame(callback);
                        }
                    }).setNegativeButton(context.getResources().getString(UIManager.getString(context, BnR.string.bn_continue_game)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 取消退出
                }
            }).show();
        } catch (Exception e) {
            SmallLog.show("BN_AdSDK", "exitgame error: " + e.getMessage());
            e.printStackTrace();
            // If the dialog cannot be built or shown, for example when the context cannot host a
            // window, the app exits at once without asking.
            exitGame(callback);
        }
    }

    /**
     * The controller is told to exit only if it exists, but the callback always receives code 1
     * with null data.
     */
    private void exitGame(ICallBack callback) {
        if (bnAdController != null) {
            bnAdController.exit();
        }
        callback.result(1, null);
    }

    @Override
    public void onCreate(Activity activity) {
        SmallLog.show("BN_AdSDK", "onCreate");
        sdkCreate(activity);
        // Running sdkCreate and startSdk here means the manager and controller exist before the
        // host calls init.
        startSdk(activity);
    }

    @Override
    public void onStart(Activity activity) {
        SmallLog.show("BN_AdSDK", "onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        SmallLog.show("BN_AdSDK", "onRestart");

    }

    @Override
    public void onResume(Activity activity) {
        SmallLog.show("BN_AdSDK", "onResume");

        try {
            // Errors from the permission manager are swallowed so the background check below still
            // runs.
            PermissionManager.getInstance().onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs only when the controller flagged the app as backgrounded and it is now in the
        // foreground again. The flag is cleared here, so this runs once per return.
        if ((smallState > 0 && bnAdController != null) && bnAdController.isBackground() && SdkUtils.isAppOnForeground(activity)) {
            bnAdController.setBackground(false);
            bnAdController.backAppFromHome();
        }
    }

    @Override
    public void onPause(Activity activity) {
        SmallLog.show("BN_AdSDK", "onPause");

    }

    @Override
    public void onStop(Activity activity) {
        SmallLog.show("BN_AdSDK", "onStop");
        // This requires init to have finished and SdkUtils to report the app is not in the
        // foreground. It sets the flag that onResume later tests before calling backAppFromHome.
        if ((smallState > 0 && bnAdController != null) && !SdkUtils.isAppOnForeground(activity)) {
            bnAdController.setBackground(true);
            bnAdController.goAppToHome();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        SmallLog.show("BN_AdSDK", "onDestroy");
        // Forwarded for every destroyed activity, whether or not init has finished.
        if (bnAdController != null) {
            bnAdController.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        SmallLog.show("BN_AdSDK", "onNewIntent");
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        SmallLog.show("BN_AdSDK", "onWindowFocusChanged");

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SmallLog.show("BN_AdSDK", "onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SmallLog.show("BN_AdSDK", "onRequestPermissionsResult");

        // Needed so PermissionManager can complete requests started through
        // onRequestRunPermission.
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

}
