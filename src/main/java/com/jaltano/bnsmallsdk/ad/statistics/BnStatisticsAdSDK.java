/*
 * Singleton that forwards game events and Activity lifecycle calls to two reporting SDKs,
 * `AppLogSDK` and `GdtLogSDK`. Each SDK is gated by a switch read through
 * `SdkUtils.functionSwitch`. `create` reads the GdtLogSDK switch and `init` reads the AppLogSDK
 * switch. Both switches start false, so calls made before these two methods reach neither SDK.
 * When AppLogSDK is on, `init` also schedules a one-time activation that reports a sign-up unless
 * a local file marks one as done, then sets the user id.
 */
package com.jaltano.bnsmallsdk.ad.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.bnsmallsdk.ad.statistics.gdt.GdtLogSDK;
import com.jaltano.bnsmallsdk.ad.statistics.toutiao.AppLogSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import org.json.JSONObject;

public class BnStatisticsAdSDK implements StatisticsAdSDK, StaTouTiaoAdSDK, StaLifecycle {
    /**
     * Set only in `init` and `create`. Every forwarding method checks these flags before calling
     * into an SDK.
     */
    private boolean IS_TOU_TIAO_SDK = false; //是否开启头条SDK
    private boolean IS_XIAO_MI_SDK = false;
    private boolean IS_GDT_SDK = false; //是否开启广点通SDK初始化

    private static BnStatisticsAdSDK bnStatisticsAdSDK;

    /**
     * Created on first call. The lock makes concurrent first calls share a single instance.
     */
    public static BnStatisticsAdSDK getInstance() {
        if (bnStatisticsAdSDK == null) {
            synchronized (BnStatisticsAdSDK.class) {
                if (bnStatisticsAdSDK == null) {
                    bnStatisticsAdSDK = new BnStatisticsAdSDK();
                }
            }
        }
        return bnStatisticsAdSDK;
    }

    @Override
    public void startGame(Context context) {

    }

    @Override
    public void create(Context context) {
        // Defaults to false when the switch is absent. `onResume` forwards to GdtLogSDK only when
        // this is true.
        IS_GDT_SDK = SdkUtils.functionSwitch("BN_IS_GDT_SDK", false);
        if (IS_GDT_SDK) {
            GdtLogSDK.getInstance().init(context);
        }
    }

    @Override
    public void init(Context context) {
        // When this is true, AppLogSDK is initialized before activation is scheduled, so the
        // delayed activation always runs against an initialized SDK.
        IS_TOU_TIAO_SDK = SdkUtils.functionSwitch("BN_IS_TOU_TIAO_SDK", false);
        IS_XIAO_MI_SDK = SdkUtils.functionSwitch("BN_IS_TOU_TIAO_SDK", false);
        if (IS_TOU_TIAO_SDK) {
            AppLogSDK.getInstance().init(context);
            lazyActivation(context);
        }
    }

    /**
     * Runs the activation on the main thread 3000 ms later. `run` casts the context to `Activity`,
     * so `init` must be given an Activity. The try covers only creating the handler and posting
     * the task.
     */
    private void lazyActivation(final Context context) {
        try {
            SmallLog.show("BnStatisticsAdSDK", "lazy activation toutiao");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    smallToutiaoActivation((Activity) context);
                    handler.removeCallbacks(this);
                }
            }, 3000);
        } catch (Exception e) {
            SmallLog.show("BnStatisticsAdSDK", "lazy activation toutiao error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the uid is non-empty; a null or "" uid only logs. The order is
     * `startActivation`, sign-up check, `endActivation`, then `login`, and each step is gated by
     * IS_TOU_TIAO_SDK.
     */
    public void smallToutiaoActivation(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "activation toutiao");
        String uid = BnSmallManager.getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            startActivation(activity);
            registerAdvertResult();
            endActivation(activity);
            login(uid, true);
        } else {
            SmallLog.show("BnStatisticsAdSDK", "activation toutiao fail, uid is null");
        }
    }

    /**
     * Reads the `toutiaoAd` JSON file from the `jaltano/Ad` folder on the SD card. The sign-up is
     * skipped only when that file holds `"isSignUp": true`. A missing or empty file, malformed
     * JSON, an absent key, or a non-boolean value leaves isSignUp false, so the sign-up is
     * reported.
     */
    private void registerAdvertResult() {
        try {
            String file = BnFileUtils.getSDCardPath("jaltano") + "/Ad";
            String result = BnFileUtils.getJsonFormFile(file, "toutiaoAd");
            SmallLog.show("BnStatisticsAdSDK", "get file result to adver " + result);
            boolean isSignUp = false;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("isSignUp")) {
                        // A non-Boolean value makes this cast throw, which the inner catch
                        // absorbs.
                        isSignUp = (boolean) jsonObject.get("isSignUp");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isSignUp) {
                SmallLog.show("BnStatisticsAdSDK", "will upload signup");
                // The sign-up is always reported with type "normal" and success true.
                StatisticsAdEntity entity = new StatisticsAdEntity();
                StatisticsAdEntity.TTRegister ttRegister = new StatisticsAdEntity.TTRegister();
                ttRegister.type = "normal";
                ttRegister.isSuccess = true;
                entity.ttRegister = ttRegister;
                register(entity);
            }
        } catch (Exception e) {
            SmallLog.show("BnStatisticsAdSDK", "will upload signup error " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void login(String uid, boolean isSuccess) {
        SmallLog.show("BnStatisticsAdSDK", "BnStatisticsAdSDK setUid");
        if (IS_TOU_TIAO_SDK) {
            AppLogSDK.getInstance().setUserID(uid);
        }
    }

    @Override
    public void logout(boolean isSuccess) {

    }

    @Override
    public void updateRole(StatisticsAdEntity param) {

    }

    @Override
    public void createRole(StatisticsAdEntity param) {

    }

    @Override
    public void register(StatisticsAdEntity param) {
        SmallLog.show("BnStatisticsAdSDK", "BnStatisticsAdSDK register");
        if (IS_TOU_TIAO_SDK) {
            AppLogSDK.getInstance().signUp(param.ttRegister.type, param.ttRegister.isSuccess);
        }
    }

    @Override
    public void exitGame(Context context) {
        SmallLog.show("BnStatisticsAdSDK", "BnStatisticsAdSDK exitGame");
        if (IS_TOU_TIAO_SDK) {
            AppLogSDK.getInstance().exitGame((Activity) context);
        }
    }

    @Override
    public void enterHome() {

    }

    @Override
    public void startActivation(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "BnStatisticsAdSDK startActivation");
        if (IS_TOU_TIAO_SDK) {
            AppLogSDK.getInstance().stop(activity);
        }
    }

    @Override
    public void endActivation(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "BnStatisticsAdSDK endActivation");
        if (IS_TOU_TIAO_SDK) {
            AppLogSDK.getInstance().start(activity);
        }
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "BnStatisticsAdSDK onResume");
        if (IS_TOU_TIAO_SDK) {
            AppLogSDK.getInstance().onResume(activity);

        }
        if (IS_GDT_SDK) {
            GdtLogSDK.getInstance().onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        SmallLog.show("BnStatisticsAdSDK", "BnStatisticsAdSDK onPause");
        if (IS_TOU_TIAO_SDK) {
            AppLogSDK.getInstance().onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
