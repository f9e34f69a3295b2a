/*
 * Main controller for the mini-game side of the SDK, built on BnStatisticsController. It loads
 * init data, shows the share and update dialogs and drives vibration. It forwards ad, game-data
 * storage and server-time requests to their managers. Results come back through the small callback
 * interfaces declared here, often asynchronously from MainModel or the cache manager. The vibrator
 * from the latest shake is kept so that goAppToHome, exit and onDestroy can stop it before handing
 * on to the superclass; exit and onDestroy also record leaving the game.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.cache.BnPerCacheManager;
import com.jaltano.bnsmallsdk.share.BnShareCallBack;
import com.jaltano.bnsmallsdk.share.BnShareDialogFragment;
import com.jaltano.bnsmallsdk.share.BnShareSdk;
import com.jaltano.bnsmallsdk.share.OnShareLitsener;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.small.download.OnUpdateListener;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 小游戏的主要功能控制器
 */
public class BnSmallController extends BnStatisticsController {

    /**
     * Vibrator used by the latest shake; stopShake cancels it and sets it back to null.
     */
    private Vibrator vibrator;

    /**
     * 获取初始化数据, 为空时使用缓存的数据
     * <p>1.判断init数据,为空时使用缓存的数据</p>
     * <p>2.保存初始化数据</p>
     * <p>3.需要时提示更新</p>
     */
    public void initData(final InitCallBack initCallBack) {
        // Without a callback there is nowhere to report, so no request is made.
        if (initCallBack == null) {
            return;
        }
        MainModel mainModel = new MainModel();
        mainModel.init(new MainModel.InitCallBack() {
            @Override
            public void result(final int code, final String msg, InitEntity initEntity) {
                SmallLog.show("BnSmallController", "init data result " + code + " " + msg);
                //判断数据是否为空
                InitEntity resultData = BnDataManager.judgeInitData(initEntity);
                if (resultData == null) {
                    SmallLog.show("BnSmallController", "reultData is null");
                    Context context = BnSmallManager.getInstance().getContext();
                    // With neither fresh nor cached data, the caller gets code 0 and the localized
                    // init-failure text.
                    initCallBack.result(0, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_init_fail_data_error)));
                    return;
                }
                //数据赋值
                BnDataManager.saveInitData(resultData);
                //判断是否需要更新
                if (resultData != null) {
                    try {
                        if (resultData.getUpdate() != null) {
                            InitEntity.Update update = resultData.getUpdate();
                            // State "1" means an update prompt: the callback, carrying the network
                            // code and message, waits until the dialog closes, or runs at once if
                            // the dialog cannot be shown.
                            if ("1".equals(update.getState())) {
                                //需要更新
                                BnSdkManager.update(update.getUpdate_type(), update.getMsg(), update.getLink(), new OnUpdateListener() {
                                    @Override
                                    public void result() {
                                        initCallBack.result(code, msg);
                                    }
                                });
                                return;
                            }
                        }
                    } catch (Exception e) {
                        SmallLog.show("BnSmallController", "show update dialog error, " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Reached when there is no update, the state is not "1", or an error occurs while
                // preparing the prompt.
                initCallBack.result(code, msg);
            }
        });
    }

    /**
     * 加载广告
     *
     * @param bnAdEntity 广告信息
     * @param callBack   广告加载回调
     */
    public void loadingAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack callBack) {
        SmallLog.show("BnSmallController", "loading ad");
        BnAdSDK.getInstance().getAdData(0, bnAdEntity, callBack);
    }

    /**
     * 显示广告
     *
     * @param bnAdEntity 广告信息
     * @param callBack   广告加载回调
     */
    public void showAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack callBack) {
        BnAdSDK.getInstance().showAdFromCache(bnAdEntity, callBack);
    }

    /**
     * 显示分享页
     */
    public synchronized void share(final String type, final BnShareCallBack bnShareCallBack) {
        // Each failure is reported with a null platform type, code 0, the requested type in the
        // extra slot and a localized message. The same form covers missing init data, no
        // configured platform and a dialog that fails to open.
        Context context = BnSmallManager.getInstance().getContext();
        SmallLog.show("BnSmallController", "share");
        InitEntity initEntity = BnSmallManager.getInstance().getInitEntity();
        if (initEntity == null) {
            SmallLog.show("BnSmallController", "will open share view error, the initdata is null ");
            bnShareCallBack.result(null, 0, type, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_share_fail_data_error)));
            return;
        }
        // Entries use the ShareViewEntity codes: 0 and 1 for WeChat when a WeChat app id is set, 2
        // and 3 for QQ when a QQ app id is set; with both ids, all four are offered in that order.
        List<ShareViewEntity> list = new ArrayList<>();
        //仅仅展现有对应平台的分享
        if (!TextUtils.isEmpty(initEntity.getWxshare_appid())) {
            ShareViewEntity shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "微信";
            shareViewEntity.type = 0;
            list.add(shareViewEntity);
            shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "微信朋友圈";
            shareViewEntity.type = 1;
            list.add(shareViewEntity);
        }
        if (!TextUtils.isEmpty(initEntity.getQqshare_appid())) {
            ShareViewEntity shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "QQ";
            shareViewEntity.type = 2;
            list.add(shareViewEntity);
            shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "QQZone";
            shareViewEntity.type = 3;
            list.add(shareViewEntity);
        }
        if (list.size() <= 0) {
            SmallLog.show("BnSmallController", "will open share view error, the share list size is 0 ");
            bnShareCallBack.result(null, 0, type, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_share_fail_data_error)));
            return;
        }

        SmallLog.show("BnSmallController", "will open share view");
        try {
            // The context must be an Activity; otherwise the cast throws and the catch below
            // reports the page error.
            FragmentManager manager = ((Activity) BnSmallManager.getInstance().getContext()).getFragmentManager();
            BnShareDialogFragment shareDialog = new BnShareDialogFragment();
            shareDialog.setData(type, list);
            shareDialog.setOnShareLitsener(new OnShareLitsener() {
                @Override
                public void result(String paramsType, int code, String extra, String msg) {
                    // Dialog results are passed through unchanged.
                    bnShareCallBack.result(paramsType, code, extra, msg);
                }
            });

            shareDialog.show(manager, "share");
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "will open share view error " + e.getMessage());
            e.printStackTrace();
            bnShareCallBack.result(null, 0, type, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_share_fail_page_error)));
        }
    }

    public void shake(int time, String level) {
        // -1 selects the default of 60 ms; any other value is used as the length in milliseconds.
        if (time == -1) {
            time = 60;
        }
        try {
            // From API 26 on, the level picks the amplitude: "1", "2" and "3" map to VIBRATE_WEAK,
            // VIBRATE_JUST and VIBRATE_STRONG, and anything else uses the platform default. For
            // example, shake(-1, "3") vibrates for 60 ms at VIBRATE_STRONG. A time of 0 or below,
            // other than -1, makes createOneShot throw, and the catch only logs it. Older versions
            // ignore the level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
                if ("1".equals(level)) {
                    amplitude = Constant.VIBRATE_WEAK;
                } else if ("2".equals(level)) {
                    amplitude = Constant.VIBRATE_JUST;
                } else if ("3".equals(level)) {
                    amplitude = Constant.VIBRATE_STRONG;
                }
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(time, amplitude);
                // Stored in the field so stopShake can cancel this vibration.
                vibrator = (Vibrator) BnSmallManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(vibrationEffect);
            } else {
                vibrator = (Vibrator) BnSmallManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(time);
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "shake error, " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void stopShake() {
        try {
            if (vibrator != null) {
                // Cleared so that a later stop with no new shake in between does nothing.
                vibrator.cancel();
                vibrator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveGameData(String data, final SaveDataCallBack saveDataCallBack) {
        BnPerCacheManager.getInstance().saveGameData(data, new BnPerCacheManager.EditDataCallBack() {
            @Override
            public void result(int code, String msg, String result) {
                // The result string from the cache manager is dropped; only the code and message
                // reach the caller.
                saveDataCallBack.result(code, msg);
            }
        });
    }

    public void getGameData(final GetDataCallBack getDataCallBack) {
        BnPerCacheManager.getInstance().getGameData(new BnPerCacheManager.EditDataCallBack() {
            @Override
            public void result(int code, String msg, String result) {
                // Code, message and the stored data string are passed through unchanged.
                getDataCallBack.result(code, msg, result);
            }
        });
    }

    @Override
    public void goAppToHome() {
        // Any vibration is stopped before delegating to the superclass.
        stopShake();
        super.goAppToHome();
    }

    public interface InitCallBack {
        /**
         * Receives MainModel's own code and message, or code 0 with a localized failure text when
         * no init data exists.
         */
        void result(int code, String msg);
    }

    public interface SaveDataCallBack {
        void result(int code, String msg);
    }

    public interface GetDataCallBack {
        void result(int code, String msg, String data);
    }

    public interface GetServiceTimeCallBack {
        void result(int code, String msg, String serviceTime);
    }

    /**
     * 获取服务器时间
     */
    public void getServiceTime(final GetServiceTimeCallBack getServiceTimeCallBack) {
        if (getServiceTimeCallBack == null) {
            return;
        }
        MainModel mainModel = new MainModel();
        mainModel.getServiceTime(new MainModel.GetServiceCaallBack() {
            @Override
            public void result(int code, String msg, ServiceTimeEntity entity) {
                SmallLog.show("BnSmallController", "getServiceTime result " + code + " " + msg);
                // Only code 1 with a non-empty time is decoded, Base64 first and then RC4 with the
                // SDK secret. An empty decryption, a decoding error or any other code gives a null
                // time with the original code and message.
                if (code == 1) {
                    if (!TextUtils.isEmpty(entity.getService_time())) {
                        String serviceTime = entity.getService_time();
                        try {
                            byte[] encrypted = Base64.decode(serviceTime, Base64.DEFAULT);
                            String rc4Result = RC4.decry_RC4(encrypted, BnSmallManager.getInstance().getSecret());
                            if (!TextUtils.isEmpty(rc4Result)) {
                                getServiceTimeCallBack.result(code, msg, rc4Result);
                                return;
                            }
                        } catch (Exception e) {
                            SmallLog.show("BnSmallController", "getServiceTime decode error " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    getServiceTimeCallBack.result(code, msg, null);
                } else {
                    getServiceTimeCallBack.result(code, msg, null);
                }
            }
        });
    }

    @Override
    public void exit() {
        SmallLog.show("BnSmallController", "exit");
        // Vibration stops and the leave event is recorded before the superclass exits; onDestroy
        // below does the same.
        stopShake();
        //统计离开游戏
        StatisticsSdk.getInstance().leaveEnd();
        super.exit();
    }

    @Override
    public void onDestroy() {
        SmallLog.show("BnSmallController", "onDestroy");
        stopShake();
        //统计离开游戏
        StatisticsSdk.getInstance().leaveEnd();
        super.onDestroy();
    }


    public void toWxsendMessage() {
        // Forwarded to the share SDK singleton; the controller keeps no share state of its own.
        BnShareSdk.getInstance().toWxsendMessage();
    }

    public void backWxsendMessage() {
        BnShareSdk.getInstance().backWxsendMessage();
    }
}
