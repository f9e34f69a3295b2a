/*
 * Single shared entry point that sends ad load and show requests to the manager picked by the
 * entity's adunion_id: 1 and 2 go to the two network managers, and 3 goes to the in-house video or
 * float managers. init reads a switch for each network and creates the managers and the BnAdModel
 * cache, so it must run before any load or show. Loaded ads are kept in that cache, keyed by ad
 * position or loading id. showAdFromCache reads the cache, and on a miss getAdData fetches ad
 * parameters from the server and re-enters showAd or loadingAd. Splash and video shows are guarded
 * by splashState and moveState so that only one of each runs at a time.
 */
package com.jaltano.bnsmallsdk.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.ad.bnad.BnFloatAdManager;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

public class BnAdSDK {

    /**
     * Created lazily by getInstance; showAd also uses it as the lock around video shows.
     */
    private static BnAdSDK bnAdSDK;

    /**
     * Double-checked creation: only a caller that still finds the field null inside the class lock
     * constructs the instance.
     */
    public static BnAdSDK getInstance() {
        if (bnAdSDK == null) {
            synchronized (BnAdSDK.class) {
                if (bnAdSDK == null) {
                    bnAdSDK = new BnAdSDK();
                }
            }
        }
        return bnAdSDK;
    }

    /**
     * Created in init only when its switch is on and stays null otherwise, so every use checks the
     * matching switch first.
     */
    private CsjAdManager mCsjAdManager;
    private GdtAdManager gdtAdManager;
    /**
     * Cache of loaded ads shared by the load and show paths; every init call replaces it with a
     * new model, discarding earlier entries.
     */
    private BnAdModel bnAdModel;
    /**
     * Callback of the splash in progress, set in showAd before the activity starts so that results
     * reported later through getSplashResult reach that caller.
     */
    private BnShowAdCallBack splashShowAdCallBack;
    // 当前的开屏是否完成，完成后才可以进行下次
    private int splashState = 0;
    // 当前的激励视频是否完成，完成后才可以进行下次
    private int moveState = 0;

    /**
     * Read in init with a default of true; false leaves the matching manager unset and turns its
     * requests into a code 0 result.
     */
    private boolean switchCsj = false;
    private boolean switchGdt = false;

    public void init() {
        // Both switches are re-read on every init call, so turning a network off later stops
        // routing to it while its manager object remains.
        switchCsj = SdkUtils.functionSwitch("BN_SWITCH_CSJ_SDK", true);
        switchGdt = SdkUtils.functionSwitch("BN_SWITCH_GDT_SDK", true);

        if (switchCsj) {
            SmallLog.show("BnAdSDK", "will init csj function");
            if (mCsjAdManager == null) {
                mCsjAdManager = new CsjAdManager();
            }
            // Only this manager gets an init call with the app context; the other manager is only
            // constructed.
            mCsjAdManager.init(BnSmallManager.getInstance().getContext());
        }
        if (switchGdt) {
            SmallLog.show("BnAdSDK", "will init gdt function");
            if (gdtAdManager == null) {
                gdtAdManager = new GdtAdManager();
            }
        }

        bnAdModel = new BnAdModel();
    }


    /**
     * 加载广告
     *
     * @param bnAdEntity
     * @param bnShowAdCallBack
     */
    public void loadingAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {

        // Every branch below reads the ad type and network from getAdObtainEntity, so a request
        // without it ends with code 0 and an error upload of code 11.
        if (bnAdEntity == null || bnAdEntity.getAdObtainEntity() == null) {
            StatisticsSdk.getInstance().uploadAdError(11, "获取广告类型失败", bnAdEntity.getUploadParams());
            bnShowAdCallBack.result(bnAdEntity, 0, "获取广告数据失败");
            return;
        }

        SmallLog.show("BnAdSDK", "loading ad , the type is " + bnAdEntity.getAdObtainEntity().getType() + " ,and movestate is " + moveState);
        // Only video (1) and float (5) can be preloaded; banner, splash and any other type fall to
        // the default and are reported as unsupported for loading.
        switch (bnAdEntity.getAdObtainEntity().getType()) {
            case 1: // 视频
                loadingVideoAd(bnAdEntity, bnShowAdCallBack);
                break;
            case 5: // 漂浮
                loadingFloatAd(bnAdEntity, bnShowAdCallBack);
                break;
            default:
                StatisticsSdk.getInstance().uploadAdError(11, "不存在需要加载的广告类型", bnAdEntity.getUploadParams());
                bnShowAdCallBack.result(bnAdEntity, 0, "不存在需要加载的广告类型");
                break;
        }
    }

    /**
     * 加载视频广告
     *
     * @param bnAdEntity
     * @param bnShowAdCallBack
     */
    private void loadingVideoAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {
        // With no callback there is no one to report to, so the load is dropped without any
        // result.
        if (bnShowAdCallBack == null) {
            return;
        }

        // Wraps the caller's callback: a code 5 result with non-empty data is first stored in
        // bnAdModel under this entity, so showAdFromCache can find it later; every other result is
        // passed through unchanged.
        OnMoveLoadingResult resultCallBack = new OnMoveLoadingResult() {
            @Override
            public void result(int code, String msg, String data) {
                SmallLog.show("BnAdSDK", "the loading ad result on OnMoveResult " + code + "  " + msg);
                if (code == 5 && !TextUtils.isEmpty(data)) {
                    bnAdModel.setData(data, bnAdEntity);
                    bnShowAdCallBack.result(bnAdEntity, code, msg);
                } else {
                    bnShowAdCallBack.result(bnAdEntity, code, msg);
                }
            }
        };

        // Loading has branches only for networks 1 and 2, so in-house video (3) is never preloaded
        // and ends in the error branch with code 0.
        if (bnAdEntity.getAdObtainEntity().getAdunion_id() == 1) {
            if (switchCsj) {
                SmallLog.show("BnAdSDK", "will show csj move ad");
                mCsjAdManager.loadingMoveAd(bnAdEntity, resultCallBack);
            } else {
                resultCallBack.result(0, "不存在广告功能", null);
            }
        } else if (bnAdEntity.getAdObtainEntity().getAdunion_id() == 2) {
            if (switchGdt) {
                SmallLog.show("BnAdSDK", "will show gdt move ad");
                gdtAdManager.loadingMoveAd(bnAdEntity, resultCallBack);
            } else {
                resultCallBack.result(0, "不存在广告功能", null);
            }
        } else {
            SmallLog.show("BnAdSDK", "the adObtainEntity.getAdunion_id() is not 1 or 2");
            StatisticsSdk.getInstance().uploadAdError(11, "加载广告搜索不到该广告商", bnAdEntity.getUploadParams());
            resultCallBack.result(0, "加载广告搜索不到该广告商", null);
        }
    }

    /**
     * 加载漂浮广告
     *
     * @param bnAdEntity
     * @param bnShowAdCallBack
     */
    public void loadingFloatAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {

        if (bnShowAdCallBack == null) {
            return;
        }

        // Float images load through BnFloatAdManager whatever the adunion_id, and the returned
        // data is cached under the returned entity before the caller hears the code, even when
        // that code reports a failure.
        BnFloatAdManager.getInstance().loadingImg(bnAdEntity, new BnFloatAdManager.OnLoadCallBack() {
            @Override
            public void result(int code, String msg, String data, BnAdEntity bnAdEntity) {
                bnAdModel.setFloatAd(data, bnAdEntity);
                bnShowAdCallBack.result(bnAdEntity, code, msg);
            }
        });
    }

    /**
     * 显示缓存的广告
     *
     * @param bnAdEntity
     * @param bnShowAdCallBack
     */
    public void showAdFromCache(BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {
        // Without an adpos_id the ad can be neither looked up in the cache nor requested from the
        // server, so it fails at once with code 0.
        if (bnAdEntity == null || TextUtils.isEmpty(bnAdEntity.getAdpos_id())) {
            bnShowAdCallBack.result(bnAdEntity, 0, "获取广告数据失败");
            return;
        }

        BnAdEntity bnAdEntityCache = null;
        if (bnAdModel != null) {
            // A show that carries a loading_id (a float ad loaded before) is looked up in the float
            // cache by it. Every other show is looked up by adpos_id. With no usable loading_id the
            // cache lookup is skipped and the ad is fetched from the server.
            if (bnAdEntity.getParams() != null && bnAdEntity.getParams().containsKey("loading_id")) {
                // 漂浮
                if (bnAdEntity.getParams() == null || !bnAdEntity.getParams().containsKey("loading_id")) {
                    // 不存在
                } else {
                    // The param value is cast to String; an empty id leaves the cache result null,
                    // which leads to a server fetch below.
                    String loadingId = ((String) bnAdEntity.getParams().get("loading_id"));
                    if (!TextUtils.isEmpty(loadingId)) {
                        bnAdEntityCache = bnAdModel.getFloatAd(loadingId);
                    }
                }
            } else {
                bnAdEntityCache = bnAdModel.getData(bnAdEntity.getAdpos_id());
            }
        }

        // A cache hit is shown directly and skips the server request.
        if (bnAdEntityCache != null) {
            showAd(bnAdEntityCache, bnShowAdCallBack);
            return;
        }

        // Business type 1 makes getAdData call showAd once the parameters arrive.
        getAdData(1, bnAdEntity, bnShowAdCallBack);
    }

    /**
     * 显示广告
     *
     * @param bnAdEntity
     * @param bnShowAdCallBack
     */
    public void showAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {
        if (bnAdEntity == null || bnAdEntity.getAdObtainEntity() == null) {
            bnShowAdCallBack.result(bnAdEntity, 0, "获取广告数据失败");
            return;
        }

        SmallLog.show("BnAdSDK", "show ad , the type is " + bnAdEntity.getAdObtainEntity().getType() + " ,and movestate is " + moveState);
        switch (bnAdEntity.getAdObtainEntity().getType()) {
            case 1: // 视频
                // startMove sets moveState to 1. A second video is then refused with code 0 until
                // a show result of 0, 2 or 4 calls endMove.
                if (startMove()) {
                    synchronized (bnAdSDK) {
                        showVideoAd(bnAdEntity, bnShowAdCallBack);
                    }
                } else {
                    SmallLog.show("BnAdSDK", "show move now , can not repeat");
                    StatisticsSdk.getInstance().uploadAdError(11, "当前视频广告正在展示，请勿重复展示", bnAdEntity.getUploadParams());
                    bnShowAdCallBack.result(bnAdEntity, 0, "当前视频广告正在展示，请勿重复展示");
                }
                break;
            case 2: // banner
                showBannerAd(bnAdEntity, bnShowAdCallBack);
                break;
            case 3: // 开屏
                // The callback is stored before the activity starts because the splash result
                // arrives later through getSplashResult, not from showSplashAd.
                if (startSplash()) {
                    this.splashShowAdCallBack = bnShowAdCallBack;
                    showSplashAd(bnAdEntity);
                } else {
                    SmallLog.show("BnAdSDK", "show splash now , can not repeat");
                    StatisticsSdk.getInstance().uploadAdError(11, "当前开屏广告正在展示，请勿重复展示", bnAdEntity.getUploadParams());
                    bnShowAdCallBack.result(bnAdEntity, 0, "当前开屏广告正在展示，请勿重复展示");
                }
                break;
            case 5: //漂浮
                String loadingId = null;
                try {
                    // Any exception while reading the loading result is printed and leaves
                    // loadingId null, which the next check turns into a code 0 result asking for a
                    // load first.
                    loadingId = bnAdEntity.getAdLoadingResult().getLoadingId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(loadingId)) {
                    SmallLog.show("BnAdSDK", "loadingId is null, can not show float");
                    bnShowAdCallBack.result(bnAdEntity, 0, "悬浮广告在加载前需要先加载");
                    // Returns from the whole method rather than breaking out of the switch; there
                    // is nothing after the switch, so the effect is the same.
                    return;
                }
                showFloatAd(loadingId, bnAdEntity, bnShowAdCallBack);
                break;
            default:
                if (bnShowAdCallBack != null) {
                    StatisticsSdk.getInstance().uploadAdError(11, "不存在广告类型", bnAdEntity.getUploadParams());
                    bnShowAdCallBack.result(bnAdEntity, 0, "不存在广告类型");
                }
                break;
        }
    }

    /**
     * 显示开屏广告
     *
     * @param bnAdEntity
     */
    private void showSplashAd(BnAdEntity bnAdEntity) {
        // Without a context no activity can start, so the stored callback gets code 0 and
        // endSplash frees the slot for a later splash.
        if (BnSmallManager.getInstance().getContext() != null) {
            SmallLog.show("BnAdSDK", "intent splashActivity");
            Context context = BnSmallManager.getInstance().getContext();
            Intent intent = new Intent(context, BnSplashActivity.class);
            Bundle bundle = new Bundle();
            // The activity must read the entity back under the same keys, "ad_data" inside the
            // "bn_bundle" extra.
            bundle.putSerializable("ad_data", bnAdEntity);
            intent.putExtra("bn_bundle", bundle);
            context.startActivity(intent);
        } else {
            if (splashShowAdCallBack != null) {
                splashShowAdCallBack.result(bnAdEntity, 0, "获取开屏页面失败");
            }
            endSplash();
        }
    }

    /**
     * 显示开屏广告
     */
    public void openSplashAd(BnAdEntity bnAdEntity, ViewGroup viewGroup, OnSplashResult onSplashResult) {

        // Puts the splash into the given container through network 1 or 2 only; any other id,
        // including 3, reports code 0 and uploads error 11.
        int unionId = bnAdEntity.getAdObtainEntity().getAdunion_id();
        if (unionId == 1) { // 穿山甲
            if (switchCsj) {
                mCsjAdManager.showSplashAd(bnAdEntity, viewGroup, onSplashResult);
            } else {
                onSplashResult.result(0, "不存在广告功能");
            }
        } else if (unionId == 2) { // 优量汇
            if (switchGdt) {
                gdtAdManager.showSplashAd(bnAdEntity, viewGroup, onSplashResult);
            } else {
                onSplashResult.result(0, "不存在广告功能");
            }
        } else { // 未找到合适广告渠道
            StatisticsSdk.getInstance().uploadAdError(11, "不存在该广告类型", bnAdEntity.getUploadParams());
            onSplashResult.result(0, "不存在该广告类型");
        }
    }

    /**
     * 获取开屏广告展示后的反馈，在开屏activity中反馈
     */
    public void getSplashResult(BnAdEntity bnAdEntity, int resultCode, String msg) {
        SmallLog.show("BnAdSDK", "get splash result form Activity " + resultCode);
        if (splashShowAdCallBack != null) {
            splashShowAdCallBack.result(bnAdEntity, resultCode, msg);
        }
        // Only codes 2 and 0 free the splash slot; any other code, such as 1, is forwarded but
        // keeps splashState at 1, so no new splash can start yet.
        if (resultCode == 2 || resultCode == 0) {
            endSplash();
        }
    }

    /**
     * 显示视频广告
     *
     * @param bnAdEntity
     * @param bnShowAdCallBack
     */
    private void showVideoAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {

        // endMove runs before the caller is told, so a caller that starts another video from
        // inside its callback on code 0, 2 or 4 is not refused.
        OnMoveResult resultCallBack = new OnMoveResult() {
            @Override
            public void result(int code, String msg) {
                SmallLog.show("BnAdSDK", "the ad result on OnMoveResult " + code + "  " + msg);
                if (code == 0 || code == 2 || code == 4) {
                    endMove();
                }
                if (bnShowAdCallBack != null) {
                    bnShowAdCallBack.result(bnAdEntity, code, msg);
                }
            }
        };

        // Unlike loading, showing has a branch for adunion_id 3, the in-house BnVideoManager,
        // which needs no switch.
        if (bnAdEntity.getAdObtainEntity().getAdunion_id() == 1) {
            if (switchCsj) {
                SmallLog.show("BnAdSDK", "will show csj move ad");
                mCsjAdManager.showMoveAd(bnAdEntity, resultCallBack);
            } else {
                resultCallBack.result(0, "不存在广告功能");
            }
        } else if (bnAdEntity.getAdObtainEntity().getAdunion_id() == 2) {
            if (switchGdt) {
                SmallLog.show("BnAdSDK", "will show gdt move ad");
                gdtAdManager.showMoveAd(bnAdEntity, resultCallBack);
            } else {
                resultCallBack.result(0, "不存在广告功能");
            }
        } else if (bnAdEntity.getAdObtainEntity().getAdunion_id() == 3) {
            SmallLog.show("BnAdSDK", "will show bn move ad");
            BnVideoManager.getInstance().showMoveAd(bnAdEntity, resultCallBack);
        } else {
            SmallLog.show("BnAdSDK", "the adObtainEntity.getAdunion_id() is not 1 or 2");
            StatisticsSdk.getInstance().uploadAdError(11, "搜索不到该广告商", bnAdEntity.getUploadParams());
            resultCallBack.result(0, "搜索不到该广告商");
        }
    }

    /**
     * 展示banner广告
     *
     * @param bnAdEntity
     * @param bnShowAdCallBack
     */
    private void showBannerAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {
        // Results are forwarded unchanged; banners take neither the splash slot nor the video
        // slot.
        OnBannerAdResult resultCallBack = new OnBannerAdResult() {
            @Override
            public void result(int code, String msg) {
                if (bnShowAdCallBack != null) {
                    bnShowAdCallBack.result(bnAdEntity, code, msg);
                }
            }
        };

        // As for video, a network switched off at init has no manager and reports the missing
        // feature.
        if (bnAdEntity.getAdObtainEntity().getAdunion_id() == 1) {
            if (switchCsj) {
                SmallLog.show("BnAdSDK", "will show csj banner ad");
                mCsjAdManager.showBannerAd(bnAdEntity, resultCallBack);
            } else {
                resultCallBack.result(0, "不存在广告功能");
            }
        } else if (bnAdEntity.getAdObtainEntity().getAdunion_id() == 2) {
            if (switchGdt) {
                SmallLog.show("BnAdSDK", "will show gdt banner ad");
                gdtAdManager.showBannerAd(bnAdEntity, resultCallBack);
            } else {
                resultCallBack.result(0, "不存在广告功能");
            }
        } else {
            SmallLog.show("BnAdSDK", "the adObtainEntity.getAdunion_id() is not 1 or 2");
            StatisticsSdk.getInstance().uploadAdError(11, "获取广告渠道失败", bnAdEntity.getUploadParams());
            resultCallBack.result(0, "获取广告渠道失败");
        }
    }


    /**
     * Fetches parameters for the entity's adpos_id through MainModel, stores them with
     * setObtainData and uploads a "req" statistic, then calls showAd for type 1 or loadingAd for
     * type 0; any other type stops after the upload and never calls the callback.
     */
    public void getAdData(final int bussinessType, final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {
        MainModel mainModel = new MainModel();
        mainModel.showAd(bnAdEntity.getAdpos_id(),
                new MainModel.ShowAdCallBack() {
                    @Override
                    public void result(int code, String checkMsg, AdObtainEntity adObtainEntity) { // 获取广告参数

                        if (code == 1) { // 获取成功

                            if (adObtainEntity == null) {
                                SmallLog.show("BnSmallController", "get ad data is null");
                                if (bnShowAdCallBack != null) {
                                    StatisticsSdk.getInstance().uploadAdError(12, "获取服务器数据为空", bnAdEntity.getUploadParams());
                                    bnShowAdCallBack.result(bnAdEntity, 0, "获取广告失败");
                                }
                                return;
                            }

                            SmallLog.show("BnSmallController", "request ad data success");
                            bnAdEntity.setObtainData(adObtainEntity);
                            StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "req", null);

                            // 1：展示，0：加载
                            if (bussinessType == 1) {
                                showAd(bnAdEntity, bnShowAdCallBack);
                            } else if (bussinessType == 0) {
                                loadingAd(bnAdEntity, bnShowAdCallBack);
                            }

                        } else { // 获取失败

                            int errorCode = code;
                            // A code of -1 is uploaded as 12, the same code used for an empty
                            // server response, while the message for the caller is still built
                            // from the original code.
                            if (errorCode == -1) {
                                errorCode = 12;
                            }

                            StatisticsSdk.getInstance().uploadAdError(errorCode, checkMsg, bnAdEntity.getUploadParams());
                            // On failure the caller always gets code 0, with the server code
                            // folded only into the message.
                            bnShowAdCallBack.result(bnAdEntity, 0, BaseModel.getHttpErrorMsg(code, "获取广告失败，" + checkMsg));
                        }
                    }
                });
    }

    /**
     * 显示漂浮广告
     *
     * @param bnAdEntity
     * @param bnShowAdCallBack
     */
    private void showFloatAd(final String loadingId, final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {

        // Only in-house float ads (adunion_id 3) can be shown; any other id is reported with code
        // 0 and error upload 11.
        if (bnAdEntity.getAdObtainEntity().getAdunion_id() == 3) {
            SmallLog.show("BnAdSDK", "will show bn float ad");
            BnFloatAdManager.getInstance().showFloatAd(bnAdEntity, new BnFloatAdManager.OnShowAdCallBack() {
                @Override
                public void result(int code, String msg, BnAdEntity bnAdEntity) {
                    bnShowAdCallBack.result(bnAdEntity, code, msg);
                }
            });
        } else {
            SmallLog.show("BnAdSDK", "showFloatAd error, the adObtainEntity.getAdunion_id() is not 5");
            StatisticsSdk.getInstance().uploadAdError(11, "搜索不到该广告商", bnAdEntity.getUploadParams());
            bnShowAdCallBack.result(bnAdEntity, 0, "搜索不到该广告商");
        }
    }

    /**
     * 开始开屏广告，如果开屏广告正在展示，需要等待上次开屏广告展示完毕才可以继续展示
     *
     * @return
     */
    public boolean startSplash() {
        // Claims the slot only when no splash is running (state 0); after a true result, endSplash
        // must be called when the splash ends, or every later splash is refused.
        if (splashState != 0) {
            return false;
        }
        splashState = 1;
        return true;
    }

    /**
     * 结束开屏广告的展示，再次可以进行下一个开屏广告的展示
     */
    public void endSplash() {
        // Called from getSplashResult on codes 0 and 2, and from the path where no context is
        // available.
        this.splashState = 0;
    }

    /**
     * 开始激励广告，如果激励广告正在展示，需要等待上次激励广告展示完毕才可以继续展示
     *
     * @return
     */
    public boolean startMove() {
        // Same claim rule for videos; a true result must be paired with a later endMove.
        if (moveState != 0) {
            return false;
        }
        moveState = 1;
        return true;
    }

    /**
     * 结束激励广告展示，再次可以下一个激励广告的展示
     */
    public void endMove() {
        // Called by the show result wrapper in showVideoAd on codes 0, 2 and 4.
        this.moveState = 0;
    }
}
