/*
 * Loads and shows ads from the TTAdSdk library for three formats: reward videos, banners and
 * splash screens. Each result is reported to the caller through small integer result codes and to
 * StatisticsSdk as upload events. init must run first: it builds the shared TTAdNative and the
 * CsjAdModel cache, and every load method refuses to run without them. A reward video is loaded by
 * loadingMoveAd under a 5-second main-thread timeout and cached by ad-position id. showMoveAd
 * plays a cached ad, or loads one and then plays it, through playMove. showSplashAd wraps
 * getSplashAd, which adds the splash view to a caller-supplied ViewGroup.
 */
package com.jaltano.bnsmallsdk.ad.csjad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.OnSplashResult;
import com.jaltano.bnsmallsdk.ad.entity.BnAdEntity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Map;

public class CsjAdManager extends BaseAdManager {

    // 当前SDK对象；
    private TTAdManager ttAdManager;
    /**
     * Created in init from the application-level TTAdManager. Every load checks isInit and null
     * before it uses it.
     */
    private TTAdNative mTTAdNative;
    /**
     * Cache of loaded reward videos. loadingMoveAd stores each ad under its adpos id, and
     * showMoveAd reads it back by that id. It stays null until init gets past the app-id check.
     */
    private CsjAdModel csjAdModel;

    // 倒计时
    private Handler handler;
    /**
     * The pending 5-second timeout of the latest reward-video load. Each load captures its own
     * copy. Its callbacks compare this field with that copy to tell whether they still belong to
     * the current load.
     */
    private Runnable runnable;
    /**
     * Set to true once a load has an outcome. The timeout reads it and reports a timeout only
     * while it is still false.
     */
    private boolean isMoveLoadingFinish;

    // SDK初始化标识
    private boolean isInit = false;

    // 当前视频播放中的状态
    private int moveState = 0;
    /**
     * Is 1 while a reward-video load is in flight and 0 otherwise. Every outcome (success, error,
     * timeout, exception) resets it to 0. loadingMoveAd rejects a new load while it is non-zero.
     */
    private int moveLoadState = 0;

    /**
     * Clears isInit first, so a context that is null or an app id that is empty leaves the manager
     * unusable instead of keeping an earlier state. The app id comes from BnSmallManager's init
     * entity.
     */
    public void init(Context context) {
        isInit = false;

        if (context == null) {
            SmallLog.show("CsjAdManager", "the context is null , can`t user AATd");
            return ;
        }

        String csjAppId = "";

        try {
            if (BnSmallManager.getInstance().getInitEntity() != null && !TextUtils.isEmpty(BnSmallManager.getInstance().getInitEntity().getAdcsj_appid())) {
                csjAppId = BnSmallManager.getInstance().getInitEntity().getAdcsj_appid();
            }

            if (TextUtils.isEmpty(csjAppId)) {
                SmallLog.show("CsjAdManager", "the csjAppId is null , can`t user AATd");
                return ;
            }
        } catch (Exception e) {
            SmallLog.show("CsjAdManager", "get ttAdAppId error, " + e.getMessage());
            e.printStackTrace();
        }

        try {
            TTAdConfig ttAdConfig = new TTAdConfig.Builder().appId(csjAppId).appName("示例SDK").debug(true).build();
            // TTAdSdk.init has to come before getAdManager and createAdNative, which read the
            // configured SDK.
            TTAdSdk.init(context, ttAdConfig);
            ttAdManager = TTAdSdk.getAdManager();
            mTTAdNative = ttAdManager.createAdNative(context);
        } catch (Exception e) {
            SmallLog.show("CsjAdManager", "create ttAdConfig/ttAdManager/ mTTAdNative error, " + e.getMessage());
            e.printStackTrace();
        }

        // Loads check both this flag and mTTAdNative, so a TTAdNative that was never created still
        // blocks loading.
        isInit = true;

        SmallLog.show("CsjAdManager", "csj init finish");

        // The cache is rebuilt on every init that reaches this point, so ads loaded before a
        // re-init are no longer found by showMoveAd.
        csjAdModel = new CsjAdModel();
        csjAdModel.init();
    }

    /**
     * 缓存激励视频
     * @param bnAdEntity
     * @param onMoveLoadingResult
     */
    public synchronized void loadingMoveAd(final BnAdEntity bnAdEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        // With no callback there is nowhere to report, so the method returns without logging or
        // uploading.
        if (onMoveLoadingResult == null) {
            return ;
        }

        SmallLog.show("CsjAdManager", "start loading csj move ad");

        // 未初始化成功
        if (!isInit || mTTAdNative == null) {
            SmallLog.show("CsjAdManager", "don`t init csj");
            // Code 11 marks failures detected here. Errors from the SDK upload its own code
            // instead, in onError below.
            StatisticsSdk.getInstance().uploadAdError(11, "广告未进行初始化或者初始化失败，无法加载", bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(0, "广告未进行初始化或者初始化失败，无法加载", null);
            return ;
        }

        // 已经有加载了
        if (moveLoadState != 0) {
            SmallLog.show("CsjAdManager", "the moveLoadState is not 0");
            StatisticsSdk.getInstance().uploadAdError(11, "视频正在播放，请勿重复加载", bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(0, "视频正在播放，请勿重复加载", null);
            return ;
        }

        String codeId = null;
        try {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(codeId)) {
            SmallLog.show("CsjAdManager", "the codeId is null");
            StatisticsSdk.getInstance().uploadAdError(11, "获取广告位ID为空，请传入有效的广告位ID", bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(0, "获取广告位ID为空，请传入有效的广告位ID", null);
            return ;
        }

        // 重置加载的状态
        moveLoadState = 0;
        // Cleared before the timeout is posted, so the timeout reports unless a load callback sets
        // it first.
        isMoveLoadingFinish = false;

        // 我的倒计时
        try {
            // Each load creates a new main-looper Handler and Runnable and overwrites both fields.
            // A callback from an earlier load then sees a different runnable and returns early.
            handler = new Handler(Looper.getMainLooper());
            runnable = new Runnable() {
                @Override
                public void run() {
                    SmallLog.show("CsjAdManager", "move my loading end");

                    // If neither load callback has arrived, this reports failure and frees
                    // moveLoadState so another load can start.
                    if (!isMoveLoadingFinish) {
                        SmallLog.show("CsjAdManager", "move loading timeout");
                        moveLoadState = 0;
                        StatisticsSdk.getInstance().uploadAdError(11, "激励视频加载超时", bnAdEntity.getUploadParams());
                        onMoveLoadingResult.result(0, "视频加载超时", null);
                    }
                    isMoveLoadingFinish = false;

                    // 移除handler
                    if (handler != null) {
                        // Clearing handler and runnable to null also marks this load as stale. A
                        // load callback that arrives after the timeout fails its runnable check
                        // and stays silent, so the caller gets exactly one result.
                        handler.removeCallbacks(this);
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                        runnable = null;
                    }
                }
            };
            // 5 * 1000 = 5000 ms, measured from when the load starts on the main looper.
            handler.postDelayed(runnable, 5 * 1000);    // 5s超时
        } catch (Exception e) {
            SmallLog.show("CsjAdManager", "move my loading time error " + e.getMessage());
            e.printStackTrace();
        }
        // This load's timeout: once it has fired, or a newer load has posted its own, this load's
        // late callbacks are not reported.
        final Runnable loadTimeout = runnable;

        // Set only after every early return above. A rejected request therefore never blocks later
        // loads.
        moveLoadState = 1;

        AdSlot adSlot = null;
        try {
            // A 1080x1920 image size is requested for the reward video.
            adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build();
        } catch (Exception e) {
            SmallLog.show("CsjAdManager", "move create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            moveLoadState = 0;
            isMoveLoadingFinish = true;
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            StatisticsSdk.getInstance().uploadAdError(11, "激励视频创建失败", bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(0, "激励视频创建失败", null);
            return ;
        }

        try {
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    SmallLog.show("CsjAdManager", "move error, " + code + "  " + message);
                    // The captured timeout differs from the field when the timeout has already
                    // fired (field null) or a newer load has replaced it. In both cases this
                    // load's outcome was already reported or superseded.
                    if (runnable != loadTimeout) {
                        return;
                    }
                    StatisticsSdk.getInstance().uploadAdError(code, message, bnAdEntity.getUploadParams());
                    // Both failure and success reset the load state, set the finish flag and
                    // remove this load's timeout, so the timeout runnable stays silent for it.
                    moveLoadState = 0;
                    isMoveLoadingFinish = true;
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    // BaseModel.getHttpErrorMsg builds the caller-facing message from the SDK code
                    // and message.
                    onMoveLoadingResult.result(0, BaseModel.getHttpErrorMsg(code, message), null);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    SmallLog.show("CsjAdManager", "move onRewardVideoAdLoad");
                    if (runnable != loadTimeout) {
                        return;
                    }
                    moveLoadState = 0;
                    isMoveLoadingFinish = true;
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }

                    // The ad is stored under the entity's adpos id, and that same id is returned
                    // with code 5. showMoveAd uses it to fetch the ad back from csjAdModel.
                    String adposId = bnAdEntity.getAdpos_id();
                    csjAdModel.loading(adposId, ttRewardVideoAd);
                    StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                    onMoveLoadingResult.result(5, "广告加载成功", adposId);
                }

                @Override
                public void onRewardVideoCached() {
                    SmallLog.show("CsjAdManager", "move onRewardVideoCached");
                }
            });
        } catch (Exception e) {
            // Covers a synchronous throw from loadRewardVideoAd. It does the same cleanup as
            // onError, so the timeout will not report a second failure.
            e.printStackTrace();
            SmallLog.show("CsjAdManager", "load move catch " + e.getMessage());
            moveLoadState = 0;
            isMoveLoadingFinish = true;
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            StatisticsSdk.getInstance().uploadAdError(11, "激励视频加载失败 " + e.getMessage(), bnAdEntity.getUploadParams());
            onMoveLoadingResult.result(0, "视频加载失败", null);
        }
    }

    /**
     * 展示激励广告
     * @param bnAdEntity
     * @param onMoveResult
     */
    public void showMoveAd(final BnAdEntity bnAdEntity, final OnMoveResult onMoveResult) {
        // The cache is checked first, and a hit plays at once without a network load. With no
        // model yet or no cached ad, the flow falls through to a load.
        TTRewardVideoAd ttRewardVideoAd = csjAdModel != null ? csjAdModel.getAd(bnAdEntity.getAdpos_id()) : null;
        if (ttRewardVideoAd != null) {
            playMove(bnAdEntity, ttRewardVideoAd, onMoveResult);
            return ;
        }

        loadingMoveAd(bnAdEntity, new OnMoveLoadingResult() {
            @Override
            public void result(int code, String msg, String adposId) {
                SmallLog.show("CsjAdManager", "the loading ad result on OnMoveResult " + code + "  " + msg);
                // Only code 5 with a non-empty id means an ad was stored. Any other code and
                // message from the load, including the timeout, are passed straight to
                // onMoveResult.
                if (code == 5 && !TextUtils.isEmpty(adposId)) {

                    // 获取成功之后就播放
                    TTRewardVideoAd ttRewardVideoAd = csjAdModel.getAd(adposId);
                    if (ttRewardVideoAd != null) {
                        playMove(bnAdEntity, ttRewardVideoAd, onMoveResult);
                        return;
                    }

                    // Reached when the load reported success but the id no longer finds an ad in
                    // csjAdModel.
                    onMoveResult.result(0, "播放广告错误");
                    return;
                }

                // 获取失败，直接返回
                onMoveResult.result(code, msg);
            }
        });
    }

    /**
     * 播放激励
     * @param bnAdEntity
     * @param ttRewardVideoAd
     * @param onMoveResult
     */
    public void playMove(final BnAdEntity bnAdEntity, TTRewardVideoAd ttRewardVideoAd, final OnMoveResult onMoveResult) {

        // moveState is 2 only between onAdShow and one of close, complete, error or skip. A second
        // play while a video is on screen is refused with code 0.
        if (moveState == 2) {
            SmallLog.show("CsjAdManager", "move onVideoError the state is 2");
            StatisticsSdk.getInstance().uploadAdError(11, "当前视频正在播放，请勿重复播放", bnAdEntity.getUploadParams());
            onMoveResult.result(0, "当前视频正在播放，请勿重复播放");
            return ;
        }

        // Result codes sent to the caller: 1 shown, 3 clicked, 2 closed, 4 reward verified, 0
        // error, skip or failed reward. Each also uploads a view, click or reward event, or an
        // error.
        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                SmallLog.show("CsjAdManager", "move onAdShow");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onMoveResult.result(1, "展示激励视频");
                // Set only once the SDK reports the ad on screen. Between calling
                // showRewardVideoAd and onAdShow, the guard above does not yet block.
                moveState = 2;
            }

            @Override
            public void onAdVideoBarClick() {
                SmallLog.show("CsjAdManager", "move onAdVideoBarClick");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onMoveResult.result(3, "点击视频广告");
            }

            @Override
            public void onAdClose() {
                SmallLog.show("CsjAdManager", "move onAdClose");
                onMoveResult.result(2, "关闭视频广告");
                moveState = 0;
            }

            @Override
            public void onVideoComplete() {
                SmallLog.show("CsjAdManager", "move onVideoComplete");
                moveState = 0;
            }

            @Override
            public void onVideoError() {
                SmallLog.show("CsjAdManager", "move onVideoError");
                StatisticsSdk.getInstance().uploadAdError(11, "激励视频播放错误", bnAdEntity.getUploadParams());
                onMoveResult.result(0, "视频播放错误");
                moveState = 0;
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                SmallLog.show("CsjAdManager", "move onRewardVerify, " + rewardVerify + " " + rewardAmount + " " + rewardName);
                Map<String, String> params = new HashMap<>();
                // The verify flag is sent as "1" or "0" and the amount as text, under the keys as
                // written, with the "reward" event.
                params.put("verify", rewardVerify ? "1" : "0");
                params.put("namd", rewardName);
                params.put("amount", "" + rewardAmount);
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "reward", params);
                // The reward event is uploaded whether or not the SDK verified the reward. The
                // caller gets 4 only for a verified reward.
                if (rewardVerify) {
                    onMoveResult.result(4, "视频观看成功");
                } else {
                    onMoveResult.result(0, "视频激励失败");
                }
            }

            @Override
            public void onSkippedVideo() {
                SmallLog.show("CsjAdManager", "move onSkippedVideo");
                StatisticsSdk.getInstance().uploadAdError(11, "跳过激励视频广告", bnAdEntity.getUploadParams());
                onMoveResult.result(0, "跳过激励视频");
                moveState = 0;
            }
        });

        // The download callbacks only log progress. They send nothing to the caller or
        // StatisticsSdk.
        ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                SmallLog.show("CsjAdManager", "move onIdle");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                SmallLog.show("CsjAdManager", "move onDownloadActive, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                SmallLog.show("CsjAdManager", "move onDownloadPaused, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                SmallLog.show("CsjAdManager", "move onDownloadFailed, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                SmallLog.show("CsjAdManager", "move onDownloadFinished, " + totalBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                SmallLog.show("CsjAdManager", "move onInstalled, " + fileName + "  " + appName);
            }
        });

        // The video can be shown only from an Activity. If the context held by BnSmallManager is
        // any other Context, the play fails with code 0 and moveState is reset.
        Context activity = BnSmallManager.getInstance().getContext();
        if (activity instanceof Activity) {
            ttRewardVideoAd.showRewardVideoAd((Activity) activity);
        } else {
            SmallLog.show("CsjAdManager", "move onVideoError");
            StatisticsSdk.getInstance().uploadAdError(11, "激励视频播放错误，获取页面失败", bnAdEntity.getUploadParams());
            onMoveResult.result(0, "视频播放错误，获取页面失败");
            moveState = 0;
        }
    }

    /**
     * Loads a banner and adds it to the main content view, placed from the entity's string params.
     * The caller gets 0 on failure, 1 on show, 3 on click and 2 when the user dismisses it through
     * the dislike dialog.
     */
    public void showBannerAd(final BnAdEntity bnAdEntity, final OnBannerAdResult onBannerAdResult) {
        if (onBannerAdResult == null) {
            return ;
        }

        String codeId = null;
        try {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(codeId)) {
            onBannerAdResult.result(0, "获取广告位ID为空，请传入有效的广告位ID");
            StatisticsSdk.getInstance().uploadAdError(11, "获取广告位ID为空，请传入有效的广告位ID", bnAdEntity.getUploadParams());
            return;
        }

        if (!isInit || mTTAdNative == null) {
            onBannerAdResult.result(0, "广告未进行初始化或者初始化失败，无法加载");
            StatisticsSdk.getInstance().uploadAdError(11, "广告未进行初始化或者初始化失败，无法加载", bnAdEntity.getUploadParams());
            return;
        }

        // A 600x90 image size is requested for the banner.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(600, 90).build();

        SmallLog.show("CsjAdManager", "banner 开始");
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                SmallLog.show("CsjAdManager", "bannner error " + code + "  " + message);
                StatisticsSdk.getInstance().uploadAdError(code, message, bnAdEntity.getUploadParams());
                onBannerAdResult.result(0, BaseModel.getHttpErrorMsg(code, message));
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                SmallLog.show("CsjAdManager", "bannner onBannerAdLoad ");

                final View bannerView = ttBannerAd.getBannerView();
                // A null view is reported with code 0 but not uploaded as an error. The "load"
                // event below is only uploaded once a view exists.
                if (bannerView == null) {
                    SmallLog.show("CsjAdManager", "the codeId is null");
                    onBannerAdResult.result(0, "获取banner控件失败");
                    return;
                }

                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);

                // 设置位置 -- 根据实际的业务逻辑 来调整；
                HashMap<String, Object> params = bnAdEntity.getParams();

                int screenWidth = DeviceInfoManager.getScreenWidth(BnSmallManager.getInstance().getContext());
                int screenHith = DeviceInfoManager.getScreenHeight(BnSmallManager.getInstance().getContext());

                // Defaults apply when params are absent or fail to parse: location "7", no offset,
                // full width, content height and a 3000 ms slide interval.
                String location = "7";
                int offsetX = 0;
                int offsetY = 0;
                int width = FrameLayout.LayoutParams.MATCH_PARENT;
                int hith = FrameLayout.LayoutParams.WRAP_CONTENT;
                int intervel = 3 * 1000;

                if (params != null) {
                    if (params.containsKey("location")) {
                        // 位置
                        location = (String) params.get("location");
                    }

                    if (params.containsKey("offsetX")) {
                        try {
                            int percent = Integer.parseInt((String) params.get("offsetX"));
                            // The screen size is divided by 100 before the percent is applied, so
                            // the integer result is rounded down first. For example, a 1080-pixel
                            // width with offsetX "10" gives (1080 / 100) * 10 = 10 * 10 = 100
                            // pixels of left margin.
                            offsetX =  (screenWidth / 100) * percent;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (params.containsKey("offsetY")) {
                        try {
                            int percent = Integer.parseInt((String) params.get("offsetY"));
                            // Same percent rule for the top margin. A 1920-pixel height with
                            // offsetY "5" gives 19 * 5 = 95 pixels.
                            offsetY =  (screenHith / 100) * percent;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (params.containsKey("width")) {
                        if (screenWidth != 0) {
                            try {
                                int percent = Integer.parseInt((String) params.get("width"));
                                // Only applied when the screen width is known (non-zero). For
                                // example, width "50" on a 1080-pixel screen gives 10 * 50 = 500
                                // pixels.
                                width =  (screenWidth / 100) * percent;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (params.containsKey("hight")) {
                        if (screenHith != 0) {
                            try {
                                int percent = Integer.parseInt((String) params.get("hight"));
                                // Read from the key "hight" as written. The value is a percent of
                                // the screen height, computed the same way as width.
                                hith =  (screenHith / 100) * percent;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (params.containsKey("interval")) {
                        try {
                            // Given in seconds and turned into milliseconds, so "5" becomes 5000.
                            intervel = Integer.parseInt((String) params.get("interval")) * 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // getBannerLocation turns the location string into the FrameLayout gravity. The
                // offsets are then applied as left and top margins.
                int gravityLocation = getBannerLocation(location);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, hith);
                layoutParams.gravity = gravityLocation;
                layoutParams.leftMargin = offsetX;
                layoutParams.topMargin = offsetY;
                bannerView.setLayoutParams(layoutParams);

                // The banner is added to the view returned by SdkUtils. Without that view the
                // loaded banner is dropped and code 0 is reported.
                ViewGroup finalVg = SdkUtils.getMainContentView();
                if (finalVg == null) {
                    SmallLog.show("CsjAdManager", "get viewgroup is null");
                    onBannerAdResult.result(0, "获取banner控件失败");
                    return;
                }
                ttBannerAd.setSlideIntervalTime(intervel);
                finalVg.addView(bannerView);

                //设置广告互动监听回调
                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int index) {
                        SmallLog.show("CsjAdManager", "bannner onAdClicked " + index);
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                        // The SDK's banner index starts at 0, so index 0 is reported to the caller
                        // as the 1st banner.
                        onBannerAdResult.result(3, "点击第" + (index + 1) + "个banner");
                    }

                    @Override
                    public void onAdShow(View view, int index) {
                        SmallLog.show("CsjAdManager", "bannner onAdShow " + index);
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                        onBannerAdResult.result(1, "Banner广告展示");
                    }
                });

                //设置广告的不喜欢，选择后移除banner
                ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        SmallLog.show("CsjAdManager", "bannner onSelected " + position + "  " + value);
                        // Choosing a dislike reason removes the banner from the same ViewGroup it
                        // was added to and reports code 2. Cancelling the dialog leaves it shown.
                        finalVg.removeView(bannerView);
                        onBannerAdResult.result(2, "Banner关闭");
                    }

                    @Override
                    public void onCancel() {
                        SmallLog.show("CsjAdManager", "bannner onCancel ");
                    }
                });
            }
        });
    }

    /**
     * 展示开屏广告
     * @param bnAdEntity
     * @param vg
     * @param onSplashResult
     */
    public void showSplashAd(final BnAdEntity bnAdEntity, final ViewGroup vg, final OnSplashResult onSplashResult) {
        SmallLog.show("CsjAdManager", "start csj splash Ad");
        if (onSplashResult == null) {
            return ;
        }

        // The splash view is added to vg, so without vg the ad is never requested.
        if (vg == null) {
            StatisticsSdk.getInstance().uploadAdError(11, "加载开屏页错误，无展示页面", bnAdEntity.getUploadParams());
            onSplashResult.result(0, "加载开屏页错误，无展示页面");
            return ;
        }

        String adId = null;
        try {
            adId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(adId)) {
            StatisticsSdk.getInstance().uploadAdError(11, "获取广告位ID为空，请传入有效的广告位ID", bnAdEntity.getUploadParams());
            onSplashResult.result(0, "获取广告位ID为空，请传入有效的广告位ID");
            return ;
        }

        // The show length defaults to 5 and is replaced only by a whole-number showTime param. A
        // value that fails to parse keeps the default.
        int showLength = 5;

        if (bnAdEntity.getParams() != null && bnAdEntity.getParams().containsKey("showTime")) {
            try {
                showLength = Integer.parseInt((String) bnAdEntity.getParams().get("showTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each splash event from getSplashAd becomes a caller result: 0 for error or timeout, 1
        // shown, 3 clicked, 2 for both skip and countdown end.
        getSplashAd(adId, showLength, vg, new OnSplashAdListener() {
            @Override
            public void onStart() {
                SmallLog.show("CsjAdManager", "splash onStart");
            }

            @Override
            public void onError(int code, String msg) {
                SmallLog.show("CsjAdManager", "splash onError, " + code + "  " + msg);
                StatisticsSdk.getInstance().uploadAdError(code, msg, bnAdEntity.getUploadParams());
                onSplashResult.result(0, BaseModel.getHttpErrorMsg(code, msg));
            }

            @Override
            public void onTimeOut() {
                SmallLog.show("CsjAdManager", "splash onTimeOut");
                StatisticsSdk.getInstance().uploadAdError(11, "开屏广告超时", bnAdEntity.getUploadParams());
                onSplashResult.result(0, "开屏广告超时");
            }

            @Override
            public void onClick(View view, int type) {
                SmallLog.show("CsjAdManager", "splash onClick");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onSplashResult.result(3, "开屏页点击");
            }

            @Override
            public void onShow(View view, int type) {
                SmallLog.show("CsjAdManager", "splash onShow");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onSplashResult.result(1, "展示开屏页");
            }

            @Override
            public void onSkip() {
                SmallLog.show("CsjAdManager", "splash onSkip");
                // Skip and countdown end both upload the "load" event and both report code 2.
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                onSplashResult.result(2, "跳过开屏页");
            }

            @Override
            public void onTimeEnd() {
                SmallLog.show("CsjAdManager", "splash onTimeEnd");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                onSplashResult.result(2, "开屏页关闭");
            }
        });
    }

    /**
     * 获取开屏页面，添加到vg中
     * @param adId
     * @param showLength
     * @param vg
     * @param onSplashAdListener
     */
    public void getSplashAd(String adId, int showLength, final ViewGroup vg, final OnSplashAdListener onSplashAdListener) {
        // Reports through the listener in a fixed order: onStart, then either onError or
        // onTimeOut, or, once the view is added, the interaction events.
        if (onSplashAdListener == null) {
            return ;
        }

        AdSlot adSlot = null;

        try {
            adSlot = new AdSlot.Builder().setCodeId(adId).setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1800).build();
        } catch (Exception e) {
            SmallLog.show("CsjAdManager", " create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            onSplashAdListener.onError(0, "创建广告内部错误");
            return ;
        }

        // onStart is sent before the init check, so a manager that is not initialized gives the
        // caller onStart followed by onError.
        onSplashAdListener.onStart();
        if (!isInit || mTTAdNative == null) {
            onSplashAdListener.onError(0, "广告未进行初始化或者初始化失败，无法加载");
            return ;
        }
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                onSplashAdListener.onError(code, message);
            }

            @Override
            public void onTimeout() {
                onSplashAdListener.onTimeOut();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad is reported as an error with code 0 rather than being passed on.
                if (ttSplashAd == null) {
                    onSplashAdListener.onError(0, "广告不存在");
                    return;
                }

                //获取SplashView
                try {
                    View view = ttSplashAd.getSplashView();
                    // The view is added before the interaction listener is set. If adding throws,
                    // the listener is never set and the caller gets onError instead.
                    vg.addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                    SmallLog.show("CsjAdManager", " csj splash add view error, " + e.getMessage());
                    onSplashAdListener.onError(0, "广告页面创建失败");
                    return ;
                }

                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        onSplashAdListener.onClick(view, type);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        onSplashAdListener.onShow(view, type);
                    }

                    @Override
                    public void onAdSkip() {
                        onSplashAdListener.onSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        onSplashAdListener.onTimeEnd();
                    }
                });
            }
        });
    }

    /**
     * Callback contract between getSplashAd and its callers. It turns the SDK's load callbacks and
     * the splash ad's interaction callbacks into one listener. showSplashAd maps each method to an
     * upload event and a result code.
     */
    public interface OnSplashAdListener {
        // 开始获取广告
        void onStart();

        // 获取广告失败
        void onError(int errCode, String errMsg);

        // 获取广告超时
        void onTimeOut();

        // 广告点击
        void onClick(View view, int type);

        // 展示广告
        void onShow(View view, int type);

        // 跳过开屏
        void onSkip();

        // 倒计时结束
        void onTimeEnd();
    }
}
